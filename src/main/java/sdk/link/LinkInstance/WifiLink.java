/*
 * Picks a concrete Wi-Fi link from linktype in the constructor and forwards StartLinkOnly and
 * StopSendPacket to it. Every other field, including the flags that StopLink reads, stays on this
 * wrapper, so StopLink reaches the wrapped link through the overridden StopSendPacket.
 */
package sdk.link.LinkInstance;

import android.content.Context;

import sdk.link.LinkInstance.WIFILinkInstance.LeXinLink;
import sdk.link.LinkInstance.WIFILinkInstance.MarLink;
import sdk.link.LinkInstance.WIFILinkInstance.MixQinkeGuibei;
import sdk.link.LinkInstance.WIFILinkInstance.RunXinLink;

public class WifiLink extends BaseLink {
    private BaseLink realLink;

    public WifiLink(int linktype, Context ctx) {
        super(linktype, ctx);
        switch (linktype) {
            case 0:
            case 7:
                realLink = new MixQinkeGuibei(linktype, ctx);
                break;
            case 2:
                realLink = new RunXinLink(linktype, ctx);
                break;
            case 3:
                realLink = new LeXinLink(linktype, ctx);
                break;
            case 4:
                realLink = new MarLink(linktype, ctx);
                break;
            // Other values, such as 1, 5 or 6, leave realLink null, and the forwarding methods
            // below dereference it.
            default:
                break;
        }
    }

    @Override
    public void StartLinkOnly(final String ssid, final String pwd, final Context ctx) {
        // Only the wrapped link's own StartLinkOnly runs here; this wrapper's isSendPacket is
        // raised by StartLink_Discover, which is what lets StopLink reach StopSendPacket.
        realLink.StartLinkOnly(ssid, pwd, ctx);
    }

    @Override
    public void StopSendPacket() {
        realLink.StopSendPacket();
    }
}

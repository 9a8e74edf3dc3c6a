/*
 * Offers eleven device-type tiles for adding a remote and routes the one the user taps. The first
 * tile opens light learning. Tiles 2–5 and 7–10 put the matching type array under "types" and open
 * ActivityEOAddTeSortBrands, while the STB tile opens ActivityEOPptvChoose instead. The last tile
 * sends an add-device command. When the reply arrives with tag 1, cmdCallBack broadcasts data
 * change 21 and opens ActivityEOTCCustom for the new device.
 */
package com.ui.egateway.page;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ui.callback.RunActionSynch;
import com.ui.egateway.R;
import com.ui.egateway.helper.TiqiaaClass;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;

public class ActivityEOAddTelecontrolStep extends BaseActivityLearn {

  private FrameLayout type1;
  private FrameLayout type2;
  private FrameLayout type3;
  private FrameLayout type4;
  private FrameLayout type5;
  private FrameLayout type6;
  private FrameLayout type7;
  private FrameLayout type8;
  private FrameLayout type9;
  private FrameLayout type10;
  private FrameLayout type11;

  @Override
  public void initView() {
    setContentView(R.layout.activity_eo_add_telecontrol_step2);
    type1 = (FrameLayout) findViewById(R.id.add_type_1);
    type2 = (FrameLayout) findViewById(R.id.add_type_2);
    type3 = (FrameLayout) findViewById(R.id.add_type_3);
    type4 = (FrameLayout) findViewById(R.id.add_type_4);
    type5 = (FrameLayout) findViewById(R.id.add_type_5);
    type6 = (FrameLayout) findViewById(R.id.add_type_6);
    type7 = (FrameLayout) findViewById(R.id.add_type_7);
    type8 = (FrameLayout) findViewById(R.id.add_type_8);
    type9 = (FrameLayout) findViewById(R.id.add_type_9);
    type10 = (FrameLayout) findViewById(R.id.add_type_10);
    type11 = (FrameLayout) findViewById(R.id.add_type_11);
  }

  @Override
  public void initTitleBar() {
    setLeftButtonDefaultClick();
  }

  @Override
  public void initData() {
    super.initData();
  }

  @Override
  public void initEvent() {
    // Passing this works because the base activity acts as a View.OnClickListener, so every tile
    // ends up in onClick below.
    type1.setOnClickListener(this);
    type2.setOnClickListener(this);
    type3.setOnClickListener(this);
    type4.setOnClickListener(this);
    type5.setOnClickListener(this);
    type6.setOnClickListener(this);
    type7.setOnClickListener(this);
    type8.setOnClickListener(this);
    type9.setOnClickListener(this);
    type10.setOnClickListener(this);
    type11.setOnClickListener(this);
  }


  @Override
  protected void cmdCallBack(int tag) {

  }

  @Override
  public void onClick(View v) {
    // Every branch forwards this bundle, which carries the gateway mac.
    Bundle b = getMacBundle();
    if (v.getId() == R.id.add_type_1) {
      forward(ActivityEOTCLightLearn.class, b);
    } else{
      if ((v.getId() == R.id.add_type_2)) {
      b.putStringArray("types", TiqiaaClass.TiqiaaTypes.get(TiqiaaClass.TypeEnum.TV));
      } else if (v.getId() == R.id.add_type_3) {
        b.putStringArray("types", TiqiaaClass.TiqiaaTypes.get(TiqiaaClass.TypeEnum.AIR));
      } else if (v.getId() == R.id.add_type_4) {
        b.putStringArray("types", TiqiaaClass.TiqiaaTypes.get(TiqiaaClass.TypeEnum.BOX));
      } else if (v.getId() == R.id.add_type_5) {
        b.putStringArray("types", TiqiaaClass.TiqiaaTypes.get(TiqiaaClass.TypeEnum.PJT));
      } else if (v.getId() == R.id.add_type_6) {
        // The STB tile goes to ActivityEOPptvChoose rather than the brand list.
        b.putStringArray("types", TiqiaaClass.TiqiaaTypes.get(TiqiaaClass.TypeEnum.STB));
        forward(ActivityEOPptvChoose.class, b);
        return;
      } else if (v.getId() == R.id.add_type_7) {
        b.putStringArray("types", TiqiaaClass.TiqiaaTypes.get(TiqiaaClass.TypeEnum.FAN));
      } else if (v.getId() == R.id.add_type_8) {
        b.putStringArray("types", TiqiaaClass.TiqiaaTypes.get(TiqiaaClass.TypeEnum.AMP));
      } else if (v.getId() == R.id.add_type_9) {
        b.putStringArray("types", TiqiaaClass.TiqiaaTypes.get(TiqiaaClass.TypeEnum.DVD));
      } else if (v.getId() == R.id.add_type_10) {
        b.putStringArray("types", TiqiaaClass.TiqiaaTypes.get(TiqiaaClass.TypeEnum.CAM));
      } else if (v.getId() == R.id.add_type_11) {
        // The custom tile does not forward here. The next screen opens from cmdCallBack under tag
        // 1 once the gateway replies.
        sendSynchCmd(new RunActionSynch() {
          @Override
          public void run(IWifiMsgCallback callback) throws Exception {
            eGateWay.SEND_ADDDEVICE((short) 269, "自定义设备", "", callback);
          }
        }, 1, true);
        return;
      }
      // Only tiles 2–5 and 7–10 reach this line, and each has set "types", which
      // ActivityEOAddTeSortBrands needs.
      forward(ActivityEOAddTeSortBrands.class, b);
    }
  }

  @Override
  public void cmdCallBack(int tag, Bundle b) {
    super.cmdCallBack(tag, b);
    switch (tag) {
      case 1:
        // Broadcasts that the child list changed; ActivityEOAddTelecontrol reloads its list on tag
        // 21.
        sendDataChangeBroadcast(21, null);
        Bundle bundle = new Bundle();
        // The reply holds the new device's mac under "data", which is passed on under the key
        // "mac".
        byte[] mac = b.getByteArray("data");
        bundle.putByteArray("mac", mac);
        forward(ActivityEOTCCustom.class, bundle);
        break;
      default:
        break;
    }
  }
}

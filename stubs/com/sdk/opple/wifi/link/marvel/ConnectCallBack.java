/*
 * Stand-in for the callback of the Marvell smart-config library: told when a device answers.
 */
package com.sdk.opple.wifi.link.marvel;

public interface ConnectCallBack {

    void didConnect();
}

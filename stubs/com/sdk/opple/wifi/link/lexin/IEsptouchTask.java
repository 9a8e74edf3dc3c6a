/*
 * Stand-in for the interface of the Espressif ESP-TOUCH smart-config library: a task that sends
 * the Wi-Fi credentials to the network until it ends or is interrupted.
 */
package com.sdk.opple.wifi.link.lexin;

public interface IEsptouchTask {

    /** Sends the credentials; blocks until interrupt() or the task's time limit. */
    void executeForResult();

    /** Stops a running executeForResult(). */
    void interrupt();
}

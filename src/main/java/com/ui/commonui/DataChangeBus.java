/*
 * send packs the tag and bundle into an intent for the shared action, and each registered receiver
 * unpacks them and calls its listener. Every receiver hears every tag, so each listener must
 * filter by tag itself.
 */
package com.ui.commonui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The data-change bus of the screens: sendDataChangeBroadcast(tag, bundle) of any screen reaches
 * dataChangeHander(tag, bundle) of every live screen (the sender included), on the main thread.
 * Carried by a local broadcast, so it may be sent from any thread.
 */
public class DataChangeBus {

    /**
     * send and register both use this action, so it alone ties senders to receivers.
     */
    public static final String ACTION_DATA_CHANGE = "com.ui.commonui.ACTION_DATA_CHANGE";
    private static final String KEY_TAG = "tag";
    private static final String KEY_DATA = "data";

    /** Receiver side of a screen. */
    public interface Listener {
        void dataChangeHander(int tag, Bundle b);
    }

    public static void send(Context context, int tag, Bundle b) {
        Intent intent = new Intent(ACTION_DATA_CHANGE);
        intent.putExtra(KEY_TAG, tag);
        intent.putExtra(KEY_DATA, b);
        // The application context is used so the process-wide LocalBroadcastManager holds on to no
        // screen; delivery happens later, on the main thread.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /** Registers listener; pass the returned receiver to unregister(). */
    public static BroadcastReceiver register(Context context, final Listener listener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // A missing tag reads as 0, and b may be null, as it is when VerifyUser sends.
                listener.dataChangeHander(intent.getIntExtra(KEY_TAG, 0), intent.getBundleExtra(KEY_DATA));
            }
        };
        // Each call adds a separate receiver, so registering one listener twice delivers each
        // change twice.
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .registerReceiver(receiver, new IntentFilter(ACTION_DATA_CHANGE));
        return receiver;
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        // Null is accepted, so the caller needs no check for a receiver that was cleared or never
        // made.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
        }
    }
}

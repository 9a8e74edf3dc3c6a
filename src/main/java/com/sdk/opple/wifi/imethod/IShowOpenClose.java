package com.sdk.opple.wifi.imethod;

/** A device whose list entry shows an on/off switch. */
public interface IShowOpenClose {
}

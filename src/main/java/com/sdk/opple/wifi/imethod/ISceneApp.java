package com.sdk.opple.wifi.imethod;

/** A device that takes part in the app's scenes. */
public interface ISceneApp {
}

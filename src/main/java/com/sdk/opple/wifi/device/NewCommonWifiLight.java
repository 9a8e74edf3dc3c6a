/*
 * Holds three flags naming the controls a light offers, with plain accessors and no other logic.
 * Nothing here reads the SKU, so code that builds the light must set them; until it does, the
 * light offers colour temperature alone.
 */
package com.sdk.opple.wifi.device;

/**
 * Common light whose SKU tells which controls it has: colour temperature (on unless turned off),
 * colour and automatic colour (off unless turned on).
 */
public class NewCommonWifiLight extends CommonWifiLight {
	private boolean interface_cct = true;
	private boolean interface_rgb = false;
	private boolean interface_autocolor = false;

	public boolean getInterface_cct() {
		return interface_cct;
	}

	public void setInterface_cct(boolean interface_cct) {
		this.interface_cct = interface_cct;
	}

	public boolean getInterface_rgb() {
		return interface_rgb;
	}

	public void setInterface_rgb(boolean interface_rgb) {
		this.interface_rgb = interface_rgb;
	}

	public boolean getInterface_autocolor() {
		return interface_autocolor;
	}

	public void setInterface_autocolor(boolean interface_autocolor) {
		this.interface_autocolor = interface_autocolor;
	}
}

/*
 * Declares the light commands, with on/off and brightness as one byte each, colour temperature as
 * a short and colour as separate red, green and blue bytes.
 */
package com.sdk.opple.wifi.imethod;

/** A light that switches, dims and takes a colour temperature and a colour. */
public interface ILight {
	void SEND_DEVICEOPENCLOSE(byte openclose);

	void SEND_DEVICEADJUSTBRIGHT(byte bright);

	void SEND_DEVICEADJUSTCOLORTEMPERATURE(short cct);

	void SEND_ADJUSTDEVICECOLOR(byte red, byte green, byte blue);
}

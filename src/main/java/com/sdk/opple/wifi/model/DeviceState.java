/*
 * Holds one snapshot of a light's reported state as plain fields with getters and setters: switch,
 * brightness, control type, RGB, colour temperature, hue, saturation, chromaticity and the PWM
 * values. Every field starts at 0, so a field that is never set reads as 0.
 */
package com.sdk.opple.wifi.model;

/**
 * The light state a device reports (filled by PackageAnalyzeUtil from a query answer).
 */
public class DeviceState {
	/**
	 * The setters store values as given, with no range check. The colour fields are shorts here,
	 * while ILight sends colour as single bytes.
	 */
	private byte Switch = 0;
	private short Bright = 0;
	private byte CtrlType = 0;
	private short RedColor = 0;
	private short GreenColor = 0;
	private short BlueColor = 0;
	private short Cct = 0;
	private short Hue = 0;
	private short Sat = 0;
	private float Cx = 0;
	private float Cy = 0;
	private int PWM_FREQ = 0;
	private int PWM_R = 0;
	private int PWM_G = 0;
	private int PWM_B = 0;
	private int PWM_W = 0;

	public byte getSwitch() {
		return Switch;
	}

	public void setSwitch(byte s) {
		Switch = s;
	}

	public short getBright() {
		return Bright;
	}

	public void setBright(short bright) {
		Bright = bright;
	}

	public byte getCtrlType() {
		return CtrlType;
	}

	public void setCtrlType(byte ctrlType) {
		CtrlType = ctrlType;
	}

	public short getRedColor() {
		return RedColor;
	}

	public void setRedColor(short redColor) {
		RedColor = redColor;
	}

	public short getGreenColor() {
		return GreenColor;
	}

	public void setGreenColor(short greenColor) {
		GreenColor = greenColor;
	}

	public short getBlueColor() {
		return BlueColor;
	}

	public void setBlueColor(short blueColor) {
		BlueColor = blueColor;
	}

	public short getCct() {
		return Cct;
	}

	public void setCct(short cct) {
		Cct = cct;
	}

	public short getHue() {
		return Hue;
	}

	public void setHue(short hue) {
		Hue = hue;
	}

	public short getSat() {
		return Sat;
	}

	public void setSat(short sat) {
		Sat = sat;
	}

	public float getCx() {
		return Cx;
	}

	public void setCx(float cx) {
		Cx = cx;
	}

	public float getCy() {
		return Cy;
	}

	public void setCy(float cy) {
		Cy = cy;
	}

	public int getPWM_FREQ() {
		return PWM_FREQ;
	}

	public void setPWM_FREQ(int pwm_freq) {
		PWM_FREQ = pwm_freq;
	}

	public int getPWM_R() {
		return PWM_R;
	}

	public void setPWM_R(int pwm_r) {
		PWM_R = pwm_r;
	}

	public int getPWM_G() {
		return PWM_G;
	}

	public void setPWM_G(int pwm_g) {
		PWM_G = pwm_g;
	}

	public int getPWM_B() {
		return PWM_B;
	}

	public void setPWM_B(int pwm_b) {
		PWM_B = pwm_b;
	}

	public int getPWM_W() {
		return PWM_W;
	}

	public void setPWM_W(int pwm_w) {
		PWM_W = pwm_w;
	}
}

/*
 * Holds the sleep fade settings as a fixed value: the constructor sets every field once, and
 * afterwards the fields are only read.
 */
package com.sdk.opple.wifi.model;

/**
 * Sleep (fade) settings of a music sleep light: light fade from/to over a run time, a music file
 * (32 bytes) and a volume fade.
 */
public class SleepPara {
	private byte ucLumiFlag;
	private short ucLumiRunTime;
	private short ucLumiFrom;
	private short ucLumiTo;
	/**
	 * The array is stored and returned by reference, not copied, so later changes to the caller's
	 * array show here. The constructor accepts an array of any length.
	 */
	private byte[] ucMusicFile;
	private short ucVolumeRunTime;
	private byte ucVolumeFrom;
	private byte ucVolumeTo;

	/**
	 * Takes every value unchecked: the volumes as single bytes and the run times as shorts,
	 * exactly as given.
	 */
	public SleepPara(byte ucLumiFlag, short ucLumiRunTime, short ucLumiFrom, short ucLumiTo, byte[] ucMusicFile,
			short ucVolumeRunTime, byte ucVolumeFrom, byte ucVolumeTo) {
		this.ucLumiFlag = ucLumiFlag;
		this.ucLumiRunTime = ucLumiRunTime;
		this.ucLumiFrom = ucLumiFrom;
		this.ucLumiTo = ucLumiTo;
		this.ucMusicFile = ucMusicFile;
		this.ucVolumeRunTime = ucVolumeRunTime;
		this.ucVolumeFrom = ucVolumeFrom;
		this.ucVolumeTo = ucVolumeTo;
	}

	public byte getUcLumiFlag() {
		return ucLumiFlag;
	}

	public short getUcLumiRunTime() {
		return ucLumiRunTime;
	}

	public short getUcLumiFrom() {
		return ucLumiFrom;
	}

	public short getUcLumiTo() {
		return ucLumiTo;
	}

	public byte[] getUcMusicFile() {
		return ucMusicFile;
	}

	public short getUcVolumeRunTime() {
		return ucVolumeRunTime;
	}

	public byte getUcVolumeFrom() {
		return ucVolumeFrom;
	}

	public byte getUcVolumeTo() {
		return ucVolumeTo;
	}
}

package com.tiqiaa.remote.entity;

/**
 * Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService): what an air
 * conditioner is set to; an air conditioner's code carries all of it.
 */
public class AirRemoteState {
	public AirPower power = AirPower.POWER_ON;
	public AirTemp temp = AirTemp.T26;
	public AirMode mode = AirMode.AUTO;
	public AirWindAmount wind_amount = AirWindAmount.AUTO;
	public AirWindVer wind_ver = AirWindVer.VER_OFF;
	public AirWindHoz wind_hoz = AirWindHoz.HOZ_OFF;
	public AirSleep sleep = AirSleep.SLEEP_OFF;
	public AirTime time = AirTime.TIME_OFF;
	public int time_limit;

	public AirPower getPower() { return power; }
	public AirTemp getTemp() { return temp; }
	public AirMode getMode() { return mode; }
	public AirWindAmount getWind_amount() { return wind_amount; }
	public AirWindVer getWind_ver() { return wind_ver; }
	public AirWindHoz getWind_hoz() { return wind_hoz; }
	public AirSleep getSleep() { return sleep; }
	public AirTime getTime() { return time; }
	public int getTime_limit() { return time_limit; }
}

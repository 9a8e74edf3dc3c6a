package com.tiqiaa.ircode.impl;

import android.content.Context;

import com.tiqiaa.icontrol.util.TiqiaaService;
import com.tiqiaa.ircode.IInfraredFetcher;
import com.tiqiaa.remote.entity.AirMode;
import com.tiqiaa.remote.entity.AirPower;
import com.tiqiaa.remote.entity.AirRemoteState;
import com.tiqiaa.remote.entity.AirTemp;
import com.tiqiaa.remote.entity.AirTime;
import com.tiqiaa.remote.entity.Infrared;
import com.tiqiaa.remote.entity.Key;
import com.tiqiaa.remote.entity.Remote;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService): a key's
 * stored code, or for an air conditioner (type 2) the key's effect on the remote's state (power
 * 800, temperature 811/812, mode 832) and a code carrying that whole state.
 */
public class InfraredFetcher implements IInfraredFetcher {

	public InfraredFetcher(Context context) {
	}

	@Override
	public List<Infrared> fetchInfrareds(Remote remote, Key key) {
		if (remote == null || key == null) {
			return null;
		}
		if (remote.getType() != 2) {
			return key.getInfrareds();
		}
		AirRemoteState s = getAirRemoteStatus(remote);
		synchronized (s) {
			switch (key.getType()) {
			case 800:
				s.power = s.power == AirPower.POWER_ON ? AirPower.POWER_OFF : AirPower.POWER_ON;
				break;
			case 811:
				s.temp = AirTemp.values()[Math.min(s.temp.ordinal() + 1, AirTemp.values().length - 1)];
				break;
			case 812:
				s.temp = AirTemp.values()[Math.max(s.temp.ordinal() - 1, 0)];
				break;
			case 832:
				s.mode = AirMode.values()[(s.mode.ordinal() + 1) % AirMode.values().length];
				break;
			}
			return airCode(key, s);
		}
	}

	/** Sets the switch-off timer (0 minutes: off) and gives the code. */
	@Override
	public List<Infrared> fetchAirTimeInfrareds(Key key, int minutes, AirRemoteState state) {
		if (key == null || state == null) {
			return null;
		}
		synchronized (state) {
			state.time = minutes > 0 ? AirTime.TIME_ON : AirTime.TIME_OFF;
			state.time_limit = Math.max(minutes, 0);
			return airCode(key, state);
		}
	}

	/** The state of an air conditioner remote (made on first use), null for any other remote. */
	@Override
	public AirRemoteState getAirRemoteStatus(Remote remote) {
		if (remote == null || remote.getType() != 2) {
			return null;
		}
		synchronized (TiqiaaService.stored) {
			AirRemoteState s = TiqiaaService.airStates.get(remote.getId());
			if (s == null) {
				s = new AirRemoteState();
				TiqiaaService.airStates.put(remote.getId(), s);
			}
			return s;
		}
	}

	/** Address and command of the key's stored code, then the state. */
	private static List<Infrared> airCode(Key key, AirRemoteState s) {
		byte[] base = key.getInfrareds().get(0).getData();
		byte[] data = { base[0], base[1], base[2], (byte) s.power.ordinal(), (byte) (16 + s.temp.ordinal()),
				(byte) s.mode.ordinal(), (byte) s.wind_amount.ordinal(), (byte) s.wind_ver.ordinal(),
				(byte) s.wind_hoz.ordinal(), (byte) s.sleep.ordinal(), (byte) (s.time_limit >> 8), (byte) s.time_limit };
		List<Infrared> list = new ArrayList<Infrared>();
		list.add(new Infrared(TiqiaaService.FREQ, data, key.getInfrareds().get(0).getKey_type()));
		return list;
	}
}

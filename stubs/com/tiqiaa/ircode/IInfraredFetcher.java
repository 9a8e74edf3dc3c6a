package com.tiqiaa.ircode;

import com.tiqiaa.remote.entity.AirRemoteState;
import com.tiqiaa.remote.entity.Infrared;
import com.tiqiaa.remote.entity.Key;
import com.tiqiaa.remote.entity.Remote;

import java.util.List;

/** Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService): the IR codes of a key press. */
public interface IInfraredFetcher {
	List<Infrared> fetchInfrareds(Remote remote, Key key);

	List<Infrared> fetchAirTimeInfrareds(Key key, int minutes, AirRemoteState state);

	AirRemoteState getAirRemoteStatus(Remote remote);
}

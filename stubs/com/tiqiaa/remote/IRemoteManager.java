package com.tiqiaa.remote;

import com.tiqiaa.remote.entity.Remote;

/** Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService): the phone's store of remotes. */
public interface IRemoteManager {
	Remote getRemoteByID(String id);

	void addRemote(Remote remote);
}

package com.tiqiaa.remote.impl;

import com.tiqiaa.icontrol.util.TiqiaaService;
import com.tiqiaa.remote.IRemoteManager;
import com.tiqiaa.remote.entity.Remote;

/** Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService): the phone's store of remotes. */
public class RemoteManager implements IRemoteManager {

	@Override
	public Remote getRemoteByID(String id) {
		synchronized (TiqiaaService.stored) {
			return TiqiaaService.stored.get(id);
		}
	}

	@Override
	public void addRemote(Remote remote) {
		synchronized (TiqiaaService.stored) {
			TiqiaaService.stored.put(remote.getId(), remote);
		}
	}
}

package com.tiqiaa.client;

import com.tiqiaa.remote.entity.Brand;
import com.tiqiaa.remote.entity.IrMatchParam;
import com.tiqiaa.remote.entity.MatchPage;
import com.tiqiaa.remote.entity.Page;
import com.tiqiaa.remote.entity.Remote;

import java.util.List;

/** Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService): the code cloud's client. */
public interface IRemoteClient {

	interface CallbackOnBrandLoaded {
		void onBrandLoaded(int errcode, List<Brand> brands);
	}

	interface CallbackOnSearchDone {
		void onSearchDone(int errcode, List<Remote> remotes);
	}

	interface CallbackOnMatchDone {
		void onMatchDone(int errcode, List<Remote> remotes);
	}

	interface CallbackOnAutoMatchDone {
		void onAutoMatchDone(int errcode, List<Remote> remotes);
	}

	interface CallBackOnIrMatchDone {
		void onMatched(int errcode, int tag, List<String> remoteIds);
	}

	interface CallBackOnRemoteDownloaded {
		void onRemoteDownloaded(int errcode, Remote remote);
	}

	void load_brands(CallbackOnBrandLoaded callback);

	void searchOfficial(Page page, CallbackOnSearchDone callback);

	void searchDiy(Page page, CallbackOnSearchDone callback);

	void autoMatchRemotes(Page page, CallbackOnAutoMatchDone callback);

	void exactMatchReomtes(MatchPage page, CallbackOnMatchDone callback);

	void irmatch(IrMatchParam param, CallBackOnIrMatchDone callback);

	void download_reomte(String id, CallBackOnRemoteDownloaded callback);
}

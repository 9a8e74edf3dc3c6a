package com.tiqiaa.client.impl;

import android.content.Context;

import com.tiqiaa.client.ITvClient;
import com.tiqiaa.icontrol.util.TiqiaaService;
import com.tiqiaa.tv.entity.City;
import com.tiqiaa.tv.entity.CityProviderRemote;
import com.tiqiaa.tv.entity.Province;
import com.tiqiaa.tv.entity.TvProvider;

import java.util.ArrayList;
import java.util.List;

/** Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService): TV data from its code base. */
public class TvClient implements ITvClient {

	public TvClient(Context context) {
	}

	@Override
	public List<Province> getAllProvinces() {
		return new ArrayList<Province>(TiqiaaService.provinces);
	}

	@Override
	public List<City> getProvinceCities(int provinceId) {
		List<City> list = new ArrayList<City>();
		for (City c : TiqiaaService.cities) {
			if (c.getProvince_id() == provinceId) {
				list.add(c);
			}
		}
		return list;
	}

	@Override
	public List<TvProvider> getProvidersFromCity(int cityId) {
		List<TvProvider> list = new ArrayList<TvProvider>();
		for (TvProvider p : TiqiaaService.providers) {
			if (p.getCity_id() == cityId) {
				list.add(p);
			}
		}
		return list;
	}

	@Override
	public void load_provider_remotes(int cityId, int providerId, final CallBackOnCityProviderRemotesLoaded callback) {
		final List<CityProviderRemote> list = new ArrayList<CityProviderRemote>();
		for (CityProviderRemote r : TiqiaaService.cityRemotes) {
			if (r.getCity_id() == cityId && r.getProvider_id() == providerId) {
				list.add(r);
			}
		}
		final int err = TiqiaaService.isReady() ? 0 : TiqiaaService.ERR_FAIL;
		TiqiaaService.answer(new Runnable() {
			@Override
			public void run() {
				callback.onLoaded(err, err == 0 ? list : null);
			}
		});
	}
}

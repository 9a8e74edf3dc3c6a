package com.tiqiaa.client;

import com.tiqiaa.tv.entity.City;
import com.tiqiaa.tv.entity.CityProviderRemote;
import com.tiqiaa.tv.entity.Province;
import com.tiqiaa.tv.entity.TvProvider;

import java.util.List;

/** Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService): provinces, cities and their TV providers. */
public interface ITvClient {

	interface CallBackOnCityProviderRemotesLoaded {
		void onLoaded(int errcode, List<CityProviderRemote> remotes);
	}

	List<Province> getAllProvinces();

	List<City> getProvinceCities(int provinceId);

	List<TvProvider> getProvidersFromCity(int cityId);

	void load_provider_remotes(int cityId, int providerId, CallBackOnCityProviderRemotesLoaded callback);
}

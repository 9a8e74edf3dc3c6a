/*
 * Picks a set-top-box remote by location and adds it to the gateway as a new device. initData
 * loads all provinces and opens a province dialog. Picking a province opens a city dialog, and
 * picking a city runs initCurrChoose. initCurrChoose shows the place name, fills the list with
 * that city's TV providers followed by three fixed entries, and picks a matching stb brand.
 * Tapping a provider loads its remotes and adds the first one as a device under tag 1; cmdCallBack
 * then opens the panel page that fits the new device's SKU. A failed load or a fixed entry leads
 * to brand matching or brand-sorting pages instead.
 */
package com.ui.egateway.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tiqiaa.client.ITvClient;
import com.tiqiaa.client.impl.TvClient;
import com.tiqiaa.tv.entity.City;
import com.tiqiaa.tv.entity.CityProviderRemote;
import com.tiqiaa.tv.entity.Province;
import com.tiqiaa.tv.entity.TvProvider;
import com.ui.callback.RunActionSynch;
import com.ui.egateway.R;
import com.ui.egateway.helper.ESKUClass;
import com.ui.egateway.helper.TiqiaaBrand;
import com.ui.egateway.helper.TiqiaaClass;
import com.renvinix.znlib.base.BaseAdapterHelper;
import com.renvinix.znlib.base.QuickAdapter;
import com.renvinix.znlib.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.adapter.DeviceManger;

public class ActivityEOPptvChoose extends BaseActivityLearn {

    private ListView mPcListView;

    /**
     * Kept aligned with tvProNames: provider i sits at index i in both lists. tvProNames also
     * holds three fixed entries after the providers.
     */
    private List<TvProvider> tvPros = new ArrayList<TvProvider>();

    private List<String> tvProNames = new ArrayList<String>();

    private TextView mCurrCityTxt;

    /**
     * Until a city is picked this holds a blank City, so the match pages can still read a name and
     * id from it.
     */
    private City currCity = new City();

    /**
     * The adapter is bound to the tvProNames list object itself, so clearing and refilling that
     * list, followed by notifyDataSetChanged, refreshes the view.
     */
    private QuickAdapter<String> quickAdapter = new QuickAdapter<String>(this, R.layout.item_eo_choose_text, tvProNames) {
        @Override
        protected void convert(BaseAdapterHelper helper, String item) {
            helper.setText(R.id.title, item);
        }
    };

    private ITvClient client;

    private List<Province> pros;

    /**
     * Set as soon as a province is tapped, while currPro takes this value only once a city is
     * chosen. A dismissed city dialog therefore leaves currPro at the last confirmed province.
     */
    private Province mTcurrPro;

    private List<City> citys;

    private Province currPro;

    private TiqiaaBrand currCityBrand;

    /**
     * Set from the first remote of the tapped provider and read in cmdCallBack after the device
     * has been added.
     */
    private String selected_remote_id;

    @Override
    public void initView() {
        setContentView(R.layout.activity_eo_pptv_choose);
        mPcListView = (ListView) findViewById(R.id.country_lvcountry);
        mCurrCityTxt = (TextView) findViewById(R.id.location);
        client = new TvClient(this);
    }

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
    }

    @Override
    public void initData() {
        super.initData();
        // Provinces are loaded here, before the first dialog, and showProDialog indexes this list.
        pros = client.getAllProvinces();
        mPcListView.setAdapter(quickAdapter);
        showProDialog();
    }

    @Override
    public void initEvent() {
        mCurrCityTxt.setOnClickListener(this);
        mPcListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Rows below tvPros.size() are providers; the remaining rows are the three fixed
                // entries.
                if (position < tvPros.size()) {
                    if (tvPros.get(position) == null) {
                        downRemoteFail();
                    } else {
                        client.load_provider_remotes(currCity.getCity_id(), tvPros.get(position).getId(), new ITvClient.CallBackOnCityProviderRemotesLoaded() {

                            @Override
                            public void onLoaded(int errcode, List<CityProviderRemote> cpRemotes) {
                                // A failed load falls back to brand matching, as an empty list
                                // does.
                                if (errcode == 0) {
                                    if (cpRemotes == null || cpRemotes.isEmpty()) {
                                        downRemoteFail();
                                    } else {
                                        // Only the first remote of the provider is used.
                                        selected_remote_id = cpRemotes.get(0).getRemote_id();
                                        LogUtils.print("The first remote_id:" + selected_remote_id);
                                        LogUtils.print("The first remote_name:" + cpRemotes.get(0).getRemote_name());
                                        sendSynchCmd(new RunActionSynch() {
                                            @Override
                                            public void run(IWifiMsgCallback cb) throws Exception {
                                                // Only the low 16 bits of the SKU are kept. For
                                                // example, 0x00010105 becomes 0x0105 before it is
                                                // passed as a short.
                                                short sku = (short) (ESKUClass.searchSKU(5).getClassSKU() & 0xFFFF);
                                                // The new device is named after the tapped provider
                                                // and carries the chosen remote id.
                                                eGateWay.SEND_ADDDEVICE(sku, tvPros.get(position).getName(), selected_remote_id, cb);
                                            }
                                        }, 1, true);
                                    }
                                } else {
                                    downRemoteFail();
                                }
                            }
                        });
                    }
                } else {
                    // The fixed entries sit at size-3, size-2 and size-1. The first uses
                    // currCityBrand, which initCurrChoose sets only when a brand name matches.
                    if (position == tvProNames.size() - 3) {
                        Bundle b = getMacBundle();
                        b.putInt("type_id", 5);
                        b.putLong("brand_id", currCityBrand == null ? -1 : currCityBrand.getBrand_id());
                        b.putString("brand_name", currCityBrand == null ? currCity.getCity_name() : currCityBrand.getBrand_cn());
                        forward(ActivityEOAddTeMatch.class, b);
                    } else if (position == tvProNames.size() - 2) {
                        Bundle b = getMacBundle();
                        // IPTV brand types are passed to the brand-sorting page; the last entry
                        // does the same with STB types.
                        b.putStringArray("types", TiqiaaClass.TiqiaaTypes.get(TiqiaaClass.TypeEnum.IPTV));
                        forward(ActivityEOAddTeSortBrands.class, b);
                    } else if (position == tvProNames.size() - 1) {
                        Bundle b = getMacBundle();
                        b.putStringArray("types", TiqiaaClass.TiqiaaTypes.get(TiqiaaClass.TypeEnum.STB));
                        forward(ActivityEOAddTeSortBrands.class, b);
                    }
                }
            }
        });
    }

    @Override
    protected void cmdCallBack(int tag) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the location label restarts the province and city choice.
        if (id == R.id.location) {
            showProDialog();
        }
    }

    @Override
    public void cmdCallBack(int tag, Bundle ob) {
        switch (tag) {
            case 1:
                sendDataChangeBroadcast(21, null);
                // "data" holds the new device's MAC. The device is looked up by that MAC, and its
                // class SKU picks the panel page, which receives the MAC, the remote id and type
                // "stb".
                byte[] mac = ob.getByteArray("data");
                Bundle b = new Bundle();
                b.putByteArray("mac", mac);
                b.putString("remote_id", selected_remote_id);
                b.putString("type", "stb");
                BaseDevice sd = DeviceManger.getDeviceByMac(mac);
                Class<? extends BaseActivityEOPanel> pageclass = ESKUClass.forward(sd.getClassSKU());
                forward(pageclass, b);
                break;
            default:
                break;
        }
    }

    /**
     * 制作省份选择图
     */
    private void showProDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Names are filled in pros order, so the dialog's which index maps straight back into
        // pros.
        String[] ps = new String[pros.size()];
        int i = 0;
        for (Province province : pros) {
            ps[i++] = province.getProvince_name();
        }
        builder.setItems(ps, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int provinceId = pros.get(which).getProvince_id();
                mTcurrPro = pros.get(which);
                // The cities are loaded for the chosen province, and the city dialog follows at
                // once.
                citys = client.getProvinceCities(provinceId);
                showCityDialog();
            }
        });
        builder.show();
    }

    /**
     * 制作城市选择图
     */
    private void showCityDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] ps = new String[citys.size()];
        int i = 0;
        for (City city : citys) {
            ps[i++] = city.getCity_name();
        }
        builder.setItems(ps, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes citys in the same order used to build the dialog items.
                currCity = citys.get(which);
                LogUtils.print("currCity:" + currCity.getCity_id() + " " + currCity.getCity_name());
                initCurrChoose();
            }
        });
        builder.show();
    }

    /**
     * 显示当前选择的省份和城市，并选好码库
     */
    private void initCurrChoose() {
        // proName stays empty when no province was picked or its name is empty.
        String proName = "";
        if (mTcurrPro != null) {
            currPro = mTcurrPro;
            if (TextUtils.isEmpty(currPro.getProvince_name())) {
                proName = "";
            } else {
                proName = currPro.getProvince_name();
            }
        }
        String cityName = currCity.getCity_name();
        // Equal names are shown once. For example, province "X" with city "X" shows "X", while
        // province "P" with city "C" shows "PC".
        String showName = proName.equals(cityName) ? cityName : (proName + cityName);
        mCurrCityTxt.setText(showName);
        // 通过cityId获取该城市对应的供应商
        List<TvProvider> ts = client.getProvidersFromCity(currCity.getCity_id());
        tvPros.clear();
        tvProNames.clear();
        // The fixed entries are added first, and each provider is inserted at loc ahead of them.
        // With providers A and B the list becomes A, B and then the three fixed entries, giving
        // size 5, so positions 2, 3 and 4 are size-3, size-2 and size-1.
        tvProNames.add("其它有线");
        tvProNames.add("电信IPTV");
        tvProNames.add("卫星/机顶盒");
        int loc = 0;
        for (TvProvider tvProvider : ts) {
            // Providers with a null name are left out of both lists, so positions match.
            if (tvProvider != null && tvProvider.getName() != null) {
                tvPros.add(tvProvider);
                tvProNames.add(loc++, tvProvider.getName());
            }
        }
        quickAdapter.notifyDataSetChanged();

        // This picks the first stb brand named after the city. If there is none, it looks for one
        // named after the province; with neither, there is no brand (not the last city's).
        boolean isCity = false;
        currCityBrand = null;
        List<TiqiaaBrand> list = TiqiaaBrand.queryBrands();
        TiqiaaBrand tb;
        for (int j = 0; j < list.size(); j++) {
            tb = list.get(j);
            // TextUtils.equals tolerates a null brand name.
            if (TextUtils.equals(tb.getBrand_cn(), currCity.getCity_name()) && tb.getType().equals("stb")) {
                currCityBrand = tb;
                isCity = true;
                LogUtils.print("currCityBrand:" + currCity.getCity_name());
                break;
            }
        }
        if (!isCity) {
            for (int i = 0; i < list.size(); i++) {
                tb = list.get(i);
                if (TextUtils.equals(tb.getBrand_cn(), currPro.getProvince_name()) && tb.getType().equals("stb")) {
                    currCityBrand = tb;
                    LogUtils.print("currProBrand:" + currCity.getCity_name());
                    break;
                }
            }
        }
    }

    /**
     * Used for a null provider, a failed load or an empty remote list. Unlike the fixed entries,
     * it also finishes this page after forwarding.
     */
    private void downRemoteFail() {
        Bundle b = getMacBundle();
        b.putInt("type_id", 5);
        // Without a brand named after the city or province, every set-top box brand is matched.
        b.putLong("brand_id", currCityBrand == null ? -1 : currCityBrand.getBrand_id());
        // Without a matched brand, the city name is sent as the brand name.
        b.putString("brand_name", currCityBrand == null ? currCity.getCity_name() : currCityBrand.getBrand_cn());
        forward(ActivityEOAddTeMatch.class, b);
        finish();
    }
}

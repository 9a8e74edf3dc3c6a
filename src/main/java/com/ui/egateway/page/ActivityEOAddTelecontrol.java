/*
 * Lists the gateway's child devices, refreshes them on pull-down, and opens the screen for a
 * tapped device. Two buttons lead to step-by-step remote adding and to search by type. When a
 * tapped device's SKU has a remote ID, a query is sent with tag SEARCH_REMOTEID. cmdCallBack then
 * reads the ID from the device found by mac and forwards with it, or shows a failure toast. Other
 * devices are forwarded straight to the class ESKUClass gives for their SKU.
 */
package com.ui.egateway.page;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ui.callback.RunActionSynch;
import com.ui.egateway.R;
import com.ui.egateway.adapter.SubDeviceAdapter;
import com.ui.egateway.helper.ESKUClass;
import com.ui.page.ActivitySetCommon;
import com.renvinix.znlib.util.MyToast;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.RF_IRLight;
import com.sdk.opple.wifi.adapter.DeviceManger;

public class ActivityEOAddTelecontrol extends BaseActivityLearn {
  private ListView mListView;
  private Button mTcSearch;
  private Button mTcTypeSearch;
  private SwipeRefreshLayout pullRefreshLayout;

  private SubDeviceAdapter subDeviceAdapter;

  /**
   * Links the remote-ID query sent in onItemClick to its case in cmdCallBack.
   */
  private static final int SEARCH_REMOTEID = 3;

  private LinearLayout noListLayout;
  private TextView noListDes;
  private TextView noListTitle;

  @Override
  public void initView() {
    setContentView(R.layout.activity_eo_add_telecontrol);

    mTcSearch = findButtonById(R.id.tc_search);
    mTcTypeSearch = findButtonById(R.id.tc_type_search);
    pullRefreshLayout  = (SwipeRefreshLayout) findViewById(R.id.id_swipe);
    mListView = (ListView) findViewById(R.id.lgt_sub_list);
    noListLayout = (LinearLayout)findViewById(R.id.no_list_layout);
    noListDes = (TextView) findViewById(R.id.no_list_des);
    noListTitle = (TextView) findViewById(R.id.no_list_title);

    pullRefreshLayout.setColorSchemeResources(R.color.main_color);
    noListTitle.setText(R.string.no_remote_control_equipment);
    noListDes.setText(R.string.no_remote_control_equipment_desc);
  }

  @Override
  public void initTitleBar() {
    setLeftButtonDefaultClick();
    // The more button appears only on a gateway that is not shared. Its icon is "more" when
    // getIsLatest is true and "more_new" when it is false.
    if(!eGateWay.isShared()) {
    if (eGateWay != null && eGateWay.getIsLatest()) {
      setRightButtonClick(R.drawable.more, moreClick);
    } else if (eGateWay != null && !eGateWay.getIsLatest()) {
      setRightButtonClick(R.drawable.more_new, moreClick);
    }
  }
  }

  @Override
  public void initData() {
    super.initData();
    // The adapter is given the gateway's child list, and onItemClick indexes that same list by
    // position.
    subDeviceAdapter = new SubDeviceAdapter(this, eGateWay.GetChildDevice());
    mListView.setAdapter(subDeviceAdapter);
    listviewIfShow();
  }

  @Override
  public void initEvent() {
    pullRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // 更新设备列表
        sendSynchCmd(new RunActionSynch() {
          @Override
          public void run(IWifiMsgCallback callback) throws Exception {
            // Queries device state with argument 2 under tag 22. The spinner is not tied to this
            // reply.
            eGateWay.SEND_QUERYDEVICESTATE((byte) 2, callback);
          }
        }, 22, false);
        // After 3000 ms the spinner stops and the view is redrawn from the gateway's child list as
        // it is at that moment, whether or not a reply has arrived.
        new Handler()
                .postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    pullRefreshLayout.setRefreshing(false);
                    listviewIfShow();
                    subDeviceAdapter.notifyDataSetChanged();
                  }
                }, 3000);
      }
    });

    mTcSearch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        forward(ActivityEOAddTelecontrolStep.class, getMacBundle());
      }
    });

    mTcTypeSearch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        forward(ActivityEOAddTeProTypeSearch.class, getMacBundle());
      }
    });

    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        final Bundle b = new Bundle();
        // Every child device is treated as an RF_IRLight.
        final RF_IRLight smartDevice = (RF_IRLight)eGateWay.GetChildDevice().get(pos);
        b.putByteArray("mac", smartDevice.getMac());
        b.putInt("sku", smartDevice.getClassSKU());
        Class toClass = ESKUClass.forward(smartDevice.getClassSKU());
        b.putString("type", ESKUClass.searchBySku(smartDevice.getClassSKU()).getTypeStr());
        // The bundle of mac, sku and type goes with the query, and cmdCallBack later reads mac and
        // sku from the bundle it receives.
        if (ESKUClass.hasRemoteId(smartDevice.getClassSKU())) {
          sendSynchCmd(new RunActionSynch() {
            @Override
            public void run(IWifiMsgCallback callback) throws Exception {
              smartDevice.SEND_QURYREMOTEID(callback);
            }
          }, SEARCH_REMOTEID, true, false, b);
        } else {
          forward(toClass, b);

        }
      }
    });
  }

  @Override
  public void dataChangeHander(int tag, Bundle b) {
    // Tag 5 resets the title from the gateway description, 9 redraws the more icon, and 21 reloads
    // the list. Tag 21 is the one ActivityEOAddTelecontrolStep broadcasts after adding a device.
    switch (tag) {
      case 5:
        setTitle(eGateWay.getAucDesc());
        break;
      case 9:
        if (eGateWay != null) {
          if (eGateWay != null && eGateWay.getIsLatest()) {
            setRightButtonClick(R.drawable.more, moreClick);
          } else if (eGateWay != null && !eGateWay.getIsLatest()) {
            setRightButtonClick(R.drawable.more_new, moreClick);
          }
        }
        break;
      case 21:
        listviewIfShow();
        subDeviceAdapter.replaceAll(eGateWay.GetChildDevice());
        break;
      default:
        break;

    }

  }

  /**
   * Shows the list when the gateway has at least one child, otherwise the empty-state layout whose
   * texts initView set.
   */
  private void listviewIfShow() {
    if (eGateWay.GetChildDevice().size() > 0) {
      mListView.setVisibility(View.VISIBLE);
      noListLayout.setVisibility(View.GONE);
    } else {
      mListView.setVisibility(View.GONE);
      noListLayout.setVisibility(View.VISIBLE);
    }
  }


  @Override
  public void cmdCallBack(int tag, Bundle b) {
    super.cmdCallBack(tag, b);

    switch (tag) {
      case SEARCH_REMOTEID:
        final byte[] mac = b.getByteArray("mac");
        // The device is found by mac through DeviceManger, and its RemoteID field is read.
        RF_IRLight light = (RF_IRLight) DeviceManger.getDeviceByMac(mac);
        String remoteId = light.RemoteID;
        // An empty or null ID means the search failed, so no screen is opened.
        if (!TextUtils.isEmpty(remoteId)) {
          Class toClass = ESKUClass.forward(b.getInt("sku"));
          b.putString("remote_id", remoteId);
          // Removes "tag" and "sku", leaving mac, type and remote_id from this screen for the next
          // one.
          b.remove("tag");
          b.remove("sku");
          forward(toClass, b);
        } else {
          MyToast.showLong(R.string.search_remote_id_fail);
        }

        break;
      default:
        break;
    }
  }

  /**
   * Opens the common settings screen for this gateway.
   */
  private View.OnClickListener moreClick =  new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      forward(ActivitySetCommon.class, getMacBundle());
    }
  };
}

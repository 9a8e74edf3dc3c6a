/*
 * Lists the light device's custom keys and either fires them or sends the user to relearn them,
 * depending on the is_edit extra. initData asks the device for its key names with a synchronous
 * command, and the tag-1 reply fills the list from rF_IRLight.UDDeviceName. In normal mode a tap
 * sends the key's signal and a long press opens learn step 3 for that key. In edit mode a tap
 * opens that step and the title bar offers a finish button. A new key is named through EditName
 * and then learned, and the list is refreshed from UDDeviceName when the learn page returns.
 */
package com.ui.egateway.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ui.callback.RunActionSynch;
import com.ui.egateway.R;
import com.ui.page.EditName;
import com.renvinix.znlib.base.BaseAdapterHelper;
import com.renvinix.znlib.base.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;

public class ActivityEOTCCustom extends BaseActivityEOPanel {

    private List<String> datas = new ArrayList<>();
    private ListView mCustomDevices;
    private Button mCustomAddKey;
    private QuickAdapter<String> quickAdapter;
    /**
     * Request code for the learn page opened after a new key is named; it differs from 99, the
     * EditName request.
     */
    public static final int NAMEBACK = 0x6f;

    /**
     * Set from the is_edit extra in initData, and read by initTitleBar, the adapter and initEvent.
     */
    private boolean isEdit = false;

    @Override
    public void initView() {
        setContentView(R.layout.activity_eo_tc_custom);
        mCustomDevices = (ListView) findViewById(R.id.custom_devices);
        mCustomAddKey = findButtonById(R.id.custom_add_key);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        // isEdit stays false until initData has read the extra, so the edit title and finish
        // button appear only if initData ran first.
        if (isEdit) {
            getTitleBar().setTitle(R.string.title_edit_key);
            setRightButtonClick(getString(R.string.eo_panel_try_finish), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finish opens this page again with only the mac, so the new page starts in
                    // normal mode, and then change code 12 is broadcast.
                    Bundle b = new Bundle();
                    b.putByteArray("mac", baseDevice.getMac());
                    forward(ActivityEOTCCustom.class, b);
                    sendDataChangeBroadcast(12, null);
                }
            });
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Change code 10 is broadcast each time this page loads its data.
        sendDataChangeBroadcast(10, null);

        isEdit = getIntent().getBooleanExtra("is_edit", false);

        if (isEdit) {
            mCustomAddKey.setVisibility(View.GONE);
        }
        quickAdapter = new QuickAdapter<String>(this, R.layout.item_custom_device, datas) {
            @Override
            protected void convert(BaseAdapterHelper holder, String o) {
                // In edit mode each row gets the edit background before its label is set.
                if (isEdit) {
                    holder.setBackgroundRes(R.id.button, R.drawable.match_button_edit);
                }
                holder.setText(R.id.button, o);
            }
        };
        mCustomDevices.setAdapter(quickAdapter);
        queryCustomKeys();
    }

    @Override
    public void initEvent() {
        super.initEvent();
        mCustomAddKey.setOnClickListener(this);
        mCustomDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends the row position as one byte, so positions above 255 wrap; for example
                // position 256 sends 0.
                if (!isEdit)
                    rF_IRLight.SEND_SIG((byte) (position & 0xff));
                else {
                    Bundle b = new Bundle();
                    b.putInt("step", 3);
                    b.putByteArray("mac", baseDevice.getMac());
                    b.putInt("key_pos", position);
                    forward(ActivityEOTCLightLearnStep.class, b);
                }
            }
        });
        // The long press is registered only outside edit mode, where a tap already sends the key.
        if (!isEdit)
            mCustomDevices.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    Bundle b = new Bundle();
                    b.putInt("step", 3);
                    b.putByteArray("mac", baseDevice.getMac());
                    b.putInt("key_pos", position);
                    forward(ActivityEOTCLightLearnStep.class, b);
                    return true;
                }
            });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void cmdCallBack(int tag) {

    }

    @Override
    public void cmdCallBack(int tag, Bundle ob) {
        // Tag 1 is the reply to queryCustomKeys; the device's names are added to the list and the
        // adapter is redrawn.
        switch (tag) {
            case 1:
                //查询自定义按键的回调
                datas.addAll(rF_IRLight.UDDeviceName);
                quickAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.custom_add_key) {
            Intent intent = new Intent(this, EditName.class);
            // Opens EditName with an empty starting name, and its result comes back under request
            // code 99.
            intent.putExtra("data", "");
            intent.putExtra("title", getString(R.string.aty_adt_key_name));
            startActivityForResult(intent, 99);
        }
    }

    private void queryCustomKeys() {
        sendSynchCmd(new RunActionSynch() {
            @Override
            public void run(IWifiMsgCallback iWifiMsgCallback) throws Exception {
                rF_IRLight.SEND_QURYUDDEVICE(iWifiMsgCallback);
            }
        }, 1, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 99:
                    //如果是从命名新建传递过来的消息
                    if (data != null) {
                        String newName = data.getStringExtra("data");
                        //定义跳转
                        Bundle bundle = new Bundle();
                        bundle.putInt("step", 3);
                        bundle.putByteArray("mac", rF_IRLight.getMac());
                        bundle.putString("name", newName);
                        Intent intent = new Intent(this, ActivityEOTCLightLearnStep.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, NAMEBACK);
                    }
                    break;
                case NAMEBACK:
                    data.getExtras();
                    List<String> names = rF_IRLight.UDDeviceName;
                    // The list is replaced only when the device name list is non-empty; otherwise
                    // the rows shown before stay.
                    if (names != null && !names.isEmpty()) {
                        datas.clear();
                        datas.addAll(names);
                    }
                    quickAdapter.notifyDataSetChanged();
                    break;
            }
        }
        // The base handler runs for every result, including the codes handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Base screen for single-choice settings. initData lets the subclass fill itemChooses, then builds
 * the QuickAdapter over that same list, so item changes show after notifyDataSetChanged. A tap
 * rewrites every item's checked flag so that only the tapped one is set. Save scans for the first
 * checked item and passes its index to save().
 */
package com.ui.page;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.renvinix.znlib.base.BaseAdapterHelper;
import com.renvinix.znlib.base.QuickAdapter;
import com.ui.commonui.BaseControlActivity;
import com.ui.commonui.R;
import com.ui.mode.ItemChoose;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of choices for the device named by "mac", one of them checked. A tap checks an item;
 * "Save" in the title bar hands the checked position to save(), which sends it.
 * Subclasses fill itemChooses in initItem() (called from initData) and may check an item after
 * super.initData().
 */
public abstract class ActivityBaseChoose extends BaseControlActivity {

    protected List<ItemChoose> itemChooses = new ArrayList<ItemChoose>();

    private ListView mChooseList;
    private QuickAdapter<ItemChoose> mAdapter;

    /** Fills itemChooses. */
    protected abstract void initItem();

    /** Sends the item at position select. */
    protected abstract void save(int select);

    @Override
    public void initView() {
        setContentView(R.layout.activity_base_choose);
        mChooseList = (ListView) findViewById(R.id.choose_list);
    }

    @Override
    public void initData() {
        super.initData();
        // initItem runs before the adapter is built, so the first draw already shows the
        // subclass's items.
        initItem();
        mAdapter = new QuickAdapter<ItemChoose>(this, R.layout.item_choose, itemChooses) {
            @Override
            protected void convert(BaseAdapterHelper helper, ItemChoose item) {
                CheckedTextView name = helper.getView(R.id.choose_name);
                name.setText(item.getName());
                name.setChecked(item.isChecked());
            }
        };
        mChooseList.setAdapter(mAdapter);
    }

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        setRightButtonClick(getString(R.string.page_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When nothing is checked, the loop ends without calling save() and Save does
                // nothing; when several are checked, only the lowest index is sent.
                for (int i = 0; i < itemChooses.size(); i++) {
                    if (itemChooses.get(i).isChecked()) {
                        save(i);
                        return;
                    }
                }
            }
        });
    }

    @Override
    public void initEvent() {
        mChooseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < itemChooses.size(); i++) {
                    // Clearing every other item keeps at most one checked: tapping row 2 of four
                    // leaves only index 2 set.
                    itemChooses.get(i).setChecked(i == position);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}

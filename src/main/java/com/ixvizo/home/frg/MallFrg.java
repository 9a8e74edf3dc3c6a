/*
 * Shows a rolling ad banner, a category grid and a goods grid, all filled from the lists HttpApi
 * keeps. initData requests hot products, and each successful response and each pull-to-refresh
 * calls reloadPage. reloadPage builds the adapters on its first call and afterwards only notifies
 * them. A tap on any of the three views logs the item type and position, then opens that item's
 * link in MallActivity. initData and initEvent use the views that initView looks up.
 */
package com.ixvizo.home.frg;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.elight.opplebox.R;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.ixvizo.home.activity.MallActivity;
import com.ixvizo.home.adapter.AdAdapter;
import com.ixvizo.home.adapter.CatAdapter;
import com.ixvizo.home.adapter.GoodsAdapter;
import com.ixvizo.home.api.HttpApi;
import com.ixvizo.home.mode.Goods;
import com.ixvizo.http.log.EmallLog;
import com.renvinix.ixvizo.fragment.BaseFragmentIxvizo;
import com.renvinix.znlib.view.AutoHeightGridView;

public class MallFrg extends BaseFragmentIxvizo implements AdapterView.OnItemClickListener {

    /**
     * Item type codes passed to EmallLog, so a logged tap can be told apart as banner, category or
     * goods.
     */
    private static final int ITEM_TYPE_ROLL = 0;
    private static final int ITEM_TYPE_CAT = 1;
    private static final int ITEM_TYPE_GOODS = 2;

    private RollPagerView mRollPagerView;
    private SwipeRefreshLayout swipe;
    private AutoHeightGridView catGridView;
    private AutoHeightGridView goodsGridView;

    private AdAdapter adAdapter;
    private CatAdapter catAdapter;
    private GoodsAdapter goodsAdapter;

    @Override
    public void initTitleBar() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.frg_mall);
        mRollPagerView = (RollPagerView) findViewById(R.id.roll);
        goodsGridView = (AutoHeightGridView) findViewById(R.id.goods);
        catGridView = (AutoHeightGridView) findViewById(R.id.cat);
        swipe = (SwipeRefreshLayout) findViewById(R.id.id_swipe);
    }


    @Override
    public void initData() {
        HttpApi.searchhotProduces(new HttpApi.Callback() {
            @Override
            public void success() {
                reloadPage();
            }
        });

        // On pull-to-refresh the data is requested again, and the spinner is cleared only after
        // the page has been reloaded.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                HttpApi.searchhotProduces(new HttpApi.Callback() {
                    @Override
                    public void success() {
                        reloadPage();
                        swipe.setRefreshing(false);
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void initEvent() {

        mRollPagerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                EmallLog.EMall_Log(ITEM_TYPE_ROLL, position);
                // The position indexes HttpApi.getAd(), which is the same source the banner
                // adapter was built from.
                forwardWeb(HttpApi.getAd().get(position));
            }
        });

        catGridView.setOnItemClickListener(this);
        goodsGridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // One listener serves both grids, and comparing parent by identity picks the list that the
        // tapped position belongs to.
        if (parent == catGridView) {
            EmallLog.EMall_Log(ITEM_TYPE_CAT, position);
            forwardWeb(HttpApi.getCat().get(position));
        }

        if (parent == goodsGridView) {
            EmallLog.EMall_Log(ITEM_TYPE_GOODS, position);
            forwardWeb(HttpApi.getGoods().get(position));
        }
    }


    /**
     * On the first call each adapter is created from the current HttpApi list. Later calls pass no
     * new lists and only notify the existing adapters.
     */
    private void reloadPage() {

        if (adAdapter == null) {
            adAdapter = new AdAdapter(mRollPagerView, HttpApi.getAd());
            mRollPagerView.setAdapter(adAdapter);
        } else {
            adAdapter.notifyDataSetChanged();
        }

        if (catAdapter == null) {
            catAdapter = new CatAdapter(getActivity(), HttpApi.getCat());

            // The alternate background is set only when the adapter is first built and there are
            // more than four categories, for example five. Later reloads never revert it.
            if (HttpApi.getCat().size() > 4) {
                catGridView.setBackgroundResource(R.drawable.item_grid_background_2);
            }

            catGridView.setAdapter(catAdapter);
        } else {
            catAdapter.notifyDataSetChanged();
        }

        if (goodsAdapter == null) {
            goodsAdapter = new GoodsAdapter(getActivity(), HttpApi.getGoods());
            goodsGridView.setAdapter(goodsAdapter);
        } else {
            goodsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void cmdCallBack(int what) {

    }

    private void forwardWeb(Goods goods) {
        String url = goods.getLink();

        // 链接缺少协议头时补上
        if (!url.contains("http:") && !url.contains("https:")) {
            url = "http:" + url;
        }

        // The final address is sent to MallActivity under the "url" key of the bundle.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        forward(MallActivity.class, bundle);
    }
}

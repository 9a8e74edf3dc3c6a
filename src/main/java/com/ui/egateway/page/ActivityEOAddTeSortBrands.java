/*
 * Shows the remote-control brands for the device types passed in the "types" intent extra, lets
 * the user jump by letter through a side bar, and forwards the brand the user taps. initData loads
 * the brands for those types. initMasterBrands then puts copies of the brands named in an optional
 * string-array resource at the top of the list. The adapter and the click handler both use the
 * same brands list, so the adapter must keep that list's order. Brands whose type is the first air
 * type go to ActivityEOTCAriCondLearn, and all others go to ActivityEOAddTeMatch.
 */
package com.ui.egateway.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ui.egateway.R;
import com.ui.egateway.adapter.SortAdapter;
import com.ui.egateway.helper.TiqiaaBrand;
import com.ui.egateway.helper.TiqiaaClass;
import com.ui.egateway.view.SideBar;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ActivityEOAddTeSortBrands extends BaseActivityLearn{

    private ListView mSortListView;
    private SideBar mSideBar;
    private TextView dialog;
    private SortAdapter mSortAdapter;
    private String[] types;
    private List<TiqiaaBrand> brands;

    @Override
    public void initView() {
        setContentView(R.layout.activity_eo_add_te_sort);
        mSortListView = (ListView) findViewById(R.id.country_lvcountry);
        mSideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        mSideBar.setTextView(dialog);
    }

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
    }

    @Override
    public void initData() {
        super.initData();
        // The types array must be non-empty, because initMasterBrands reads types[0].
        types = getIntent().getStringArrayExtra("types");
        brands = TiqiaaBrand.queryBrandsForType(types);
        // This has to run before the adapter is built, so that the added master brands appear at
        // the top.
        initMasterBrands();
        //使用adapter
        mSortAdapter = new SortAdapter(this, brands);
        mSortListView.setAdapter(mSortAdapter);
    }

    @Override
    public void initEvent() {
        //设置右侧触摸监听
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mSortAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mSortListView.setSelection(position);
                }

            }
        });

        mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click handler indexes brands by list position, so this relies on the adapter
                // showing brands in list order with no header rows.
                Bundle b = getMacBundle();
                b.putString("type", brands.get(position).getType());
                b.putLong("brand_id", brands.get(position).getBrand_id());
                // Falls back to the English name when the Chinese name is null or empty.
                b.putString("brand_name", TextUtils.isEmpty(brands.get(position).getBrand_cn()) ?
                        brands.get(position).getBrand_en() : brands.get(position).getBrand_cn());
                // Only the first string of the AIR type array is compared, so an air brand stored
                // under any other AIR string goes to ActivityEOAddTeMatch.
                if (TextUtils.equals(brands.get(position).getType(), TiqiaaClass.TiqiaaTypes.get(TiqiaaClass.TypeEnum.AIR)[0])) {
                    forward(ActivityEOTCAriCondLearn.class, b);
                } else {
                    forward(ActivityEOAddTeMatch.class, b);
                }
            }
        });

    }

    /**
     * For each name in the resource array, scans every brand and copies each one whose Chinese or
     * English name matches. A copy keeps the name, id and type and gets pin_y "#", and the copies
     * are inserted at index 0 in resource order. For example, names ["A","B"] with one brand
     * matching A and two matching B give three copies at the top, A first. A matched brand then
     * appears twice: once as a copy and once in its normal place. A name that matches nothing adds
     * nothing, and a missing resource leaves brands unchanged.
     */
    private void initMasterBrands() {
        // For example, a types[0] of "tv" looks up the array named master_brands_tv.
        String[] masterBrands = getListData("master_brands_" + types[0]);
        List<TiqiaaBrand> masterBrandList = new ArrayList<>();
        if (masterBrands != null) {
            for (String name : masterBrands) {
                for (TiqiaaBrand brand : brands) {
                    if (TextUtils.equals(brand.getBrand_cn(), name) ||
                            TextUtils.equals(brand.getBrand_en(), name)) {
                        TiqiaaBrand myBrand = new TiqiaaBrand();
                        myBrand.setBrand_cn(brand.getBrand_cn());
                        myBrand.setBrand_en(brand.getBrand_en());
                        myBrand.setBrand_id(brand.getBrand_id());
                        myBrand.setPin_y("#");
                        myBrand.setType(brand.getType());
                        masterBrandList.add(myBrand);
                    }
                }
            }
        }
        brands.addAll(0, masterBrandList);
    }

    @Override
    protected void cmdCallBack(int tag) {

    }



    /**
     * 获取指定名称的数组资源中的内容
     * @param name 名字
     * @return 获取到的字符串数组。如果不存在，则返回空
     */
    private String[] getListData(String name) {
        String[] result = null;
        // Any failure, such as no array class, no field or a bad id, is swallowed and null is
        // returned.
        try {
            Object arrayObj = getArrayResource();
            Class rclass = arrayObj.getClass();
            // getField finds only public fields, which is how R constants are declared.
            Field f = rclass.getField(name);
            // The field is static, so the argument passed to getInt is ignored.
            int sourceId = f.getInt(name);
            result = getResources().getStringArray(sourceId);
        } catch (Exception e) {

        }
        return result;
    }

    private Object arrayResource = null;

    // 通过反射查找 R 中静态的 array 内部类并实例化
    private Object getArrayResource() {
        if (arrayResource == null) {
            try {
                Object arrayObj;
                Class rclazz = R.class;
                Class[] classRes = rclazz.getClasses();
                for (Class cls : classRes) {
                    int m = cls.getModifiers();
                    String className = cls.getName();
                    // Modifier.toString gives a space-separated word list such as "public static
                    // final", so contains("static") tests the static flag.
                    if (Modifier.toString(m).contains("static") && className.contains("array")) {
                        arrayObj = cls.getConstructor().newInstance();
                        return arrayObj;
                    }
                }

            } catch (Exception e) {

            }
        }
        return arrayResource;
    }


}

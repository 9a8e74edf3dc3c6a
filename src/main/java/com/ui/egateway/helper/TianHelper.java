/*
 * Starts the Tiqiaa remote service and copies its brand list into a local database. init starts a
 * thread that loads brands with this object as the callback. onBrandLoaded then fills the
 * TiqiaaBrand table on a second thread and raises the flag read through isInitFinish. The instance
 * is a lazily created singleton reached through getApi.
 */
package com.ui.egateway.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.tiqiaa.client.IRemoteClient;
import com.tiqiaa.client.impl.RemoteClient;
import com.tiqiaa.icontrol.util.TiqiaaService;
import com.tiqiaa.remote.entity.Brand;

import java.util.ArrayList;
import java.util.List;

public class TianHelper implements IRemoteClient.CallbackOnBrandLoaded {

    public static final String TestLicense = "YOUR_TIQIAA_LICENSE_KEY";

    static TianHelper tianHelper;
    // Set by the brand thread, read by the UI thread.
    private volatile boolean isInitBrands = false;

    private TianHelper(){
        
    }

    public static TianHelper getApi(){
        if(tianHelper == null)
            tianHelper = new TianHelper();
        return tianHelper;
    }
    
    public void init(Context context){
        TiqiaaService.init(context, TestLicense);
        TiqiaaService.setLocalServer(false);

        final IRemoteClient client = new RemoteClient(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // load_brands runs off the calling thread and reports back through onBrandLoaded.
                client.load_brands(TianHelper.this);
            }
        }).start();
    }

    public boolean isInitFinish(){
        return isInitBrands;
    }

    @Override
    public void onBrandLoaded(int errcode, final List<Brand> bs) {
        new Thread(new Runnable() {
            @SuppressLint("DefaultLocale")
            @Override
            public void run() {
                DbUtils db = TiqiaaDb.obtainDb();
                db.configAllowTransaction(true);
                try {
                    List<TiqiaaBrand> brands = null;
                    // The table is rebuilt only when it holds no row, so brands saved earlier are
                    // kept and the new list is not used.
                    if(db.findFirst(TiqiaaBrand.class) == null) {
                        db.dropTable(TiqiaaBrand.class);
                        db.createTableIfNotExist(TiqiaaBrand.class);
                        brands = new ArrayList<TiqiaaBrand>();
                        for(String t : TiqiaaClass.TiqiaaTypesList){
                            for(Brand b : bs){
                                // Remarks are lowercased and split on runs of non-letters, so a
                                // remark of TV/STB yields tv and stb, and the brand is saved once
                                // under each matching type.
                                if(java.util.Arrays.asList(b.getRemarks().toLowerCase().split("[^a-z]+")).contains(t)){
                                    TiqiaaBrand tb = new TiqiaaBrand();
                                    tb.setBrand_cn(b.getBrand_cn());
                                    tb.setBrand_en(b.getBrand_en());
                                    tb.setBrand_id(b.getId());
                                    String py = b.getPy();
                                    if(!TextUtils.isEmpty(py)){
                                        // Only the first letter of the pinyin is kept, uppercased,
                                        // as the sort key used by TiqiaaBrand queries.
                                        tb.setPin_y(b.getPy().toUpperCase().trim().substring(0, 1));
                                    }
                                    tb.setType(t);
                                    brands.add(tb);
                                }
                            }
                        }
                        db.saveAll(brands);
                    }
                } catch (DbException e) {
                }
                db.close();
                // Set after the save attempt whether it succeeded, failed with DbException or was
                // skipped, so isInitFinish means the attempt ended, not that brands exist.
                isInitBrands = true;
            }
        }).start();
    }
}

package com.ui.egateway.helper;

import com.lidroid.xutils.DbUtils;
import com.renvinix.znlib.common.MyApplication;

public class TiqiaaDb {


    /**
     * Opens the "ixvizo_tiqiaa" database at version 1. MyApplication.mApplicationContext must
     * already be set.
     */
    public static DbUtils obtainDb() {

        DbUtils.DaoConfig config = new DbUtils.DaoConfig(MyApplication.mApplicationContext);
        config.setDbName("ixvizo_tiqiaa");
        config.setDbVersion(1);
        DbUtils db = DbUtils.create(config);
        return db;
    }

}

/*
 * Row type for the brand table that TianHelper fills, with one row per brand and matching
 * appliance type, plus static queries over that table. Each query obtains its own DbUtils from
 * TiqiaaDb and closes it before returning.
 */
package com.ui.egateway.helper;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class TiqiaaBrand {
    private int id;

    private String brand_cn;
    private String brand_en;
    private long brand_id;
    private String pin_y;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBrand_cn() {
        return brand_cn;
    }

    public void setBrand_cn(String brand_cn) {
        this.brand_cn = brand_cn;
    }

    public String getBrand_en() {
        return brand_en;
    }

    public void setBrand_en(String brand_en) {
        this.brand_en = brand_en;
    }

    public long getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(long brand_id) {
        this.brand_id = brand_id;
    }

    public String getPin_y() {
        return pin_y;
    }

    public void setPin_y(String pin_y) {
        this.pin_y = pin_y;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static List<TiqiaaBrand> queryBrandsForType(String... type) {
        DbUtils db = TiqiaaDb.obtainDb();
        List<TiqiaaBrand> list = null;
        // No type given returns null rather than an empty list.
        if (type == null || type.length == 0) {
            db.close();
            return null;
        }
        // Builds type = first OR type = each further value, then sorts on pin_y, the uppercased
        // first pinyin letter; a DbException leaves the result null.
        Selector sel = Selector.from(TiqiaaBrand.class).where("type", "=", type[0]);
        for (int i = 0; i < type.length; i++) {
            if (i != 0) {
                sel.or("type", "=", type[i]);
            }
        }
        sel.orderBy("pin_y", false);
        try {
            list = db.findAll(sel);
        } catch (DbException e) {
        }
        db.close();
        return list;
    }

    public static List<TiqiaaBrand> queryBrands() {
        DbUtils db = TiqiaaDb.obtainDb();
        List<TiqiaaBrand> list = null;
        // Returns every row regardless of type, or null on DbException.
        Selector sel = Selector.from(TiqiaaBrand.class);
        try {
            list = db.findAll(sel);
        } catch (DbException e) {
        }
        db.close();
        return list;
    }

    @Override
    public String toString() {
        // Fields are joined with <> in the order Chinese name, English name, initial, type; null
        // fields print as null.
        return getBrand_cn() + "<>" + getBrand_en() + "<>" + getPin_y() + "<>" + getType();
    }
}

/*
 * Fetches the hot products on OkHttp's thread and parses the whole answer there into three fresh
 * lists. Only then does it post to the main thread, where the shared static lists are refilled in
 * place and the callback runs. The parse yields either all three lists or none, so a load never
 * leaves one list new and another old.
 */
package com.ixvizo.home.api;

import android.os.Handler;
import android.os.Looper;

import com.ixvizo.home.mode.Goods;
import com.sdk.opple.applicaition.IxvizoApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop server's hot products: the ads of the carousel, the categories and the goods.
 * The three lists are the same objects for the whole run: a load refills them, so adapters built
 * on them once stay in step with what a click indexes.
 */
public class HttpApi {

    public interface Callback {
        void success();
    }

    /** Answers {"code":0,"data":{"ad":[..],"cat":[..],"goods":[..]}}, each item {name, link, price}. */
    static final String HOT_PRODUCES = "https://api.eshop.example/api/search/hotProduces";

    /**
     * Refilled only inside done's posted runnable. Adapters drawing on the main thread therefore
     * see either the old content or the new, never a half-filled list.
     */
    private static final List<Goods> ad = new ArrayList<>();
    private static final List<Goods> cat = new ArrayList<>();
    private static final List<Goods> goods = new ArrayList<>();

    /**
     * Bound to the main looper, so done's runnable runs on the UI thread whichever OkHttp thread
     * posts it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static List<Goods> getAd() {
        return ad;
    }

    public static List<Goods> getCat() {
        return cat;
    }

    public static List<Goods> getGoods() {
        return goods;
    }

    /**
     * Loads the hot products; the lists are refilled and the callback runs on the main thread when the
     * load ends. A failed load (no answer, a fail code, an item without its link) keeps the lists as
     * they were and still calls back, so a pull-to-refresh stops.
     */
    public static void searchhotProduces(final Callback callback) {
        Request request = new Request.Builder().url(HOT_PRODUCES).build();
        IxvizoApplication.getOkclient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done(null, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Stays null on a nonzero code, which done treats like a failure.
                List<List<Goods>> lists = null;
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.getInt("code") == 0) {
                        JSONObject data = json.getJSONObject("data");
                        lists = new ArrayList<>();
                        // Added in the order done reads them back: 0 ad, 1 cat, 2 goods.
                        lists.add(parse(data.getJSONArray("ad")));
                        lists.add(parse(data.getJSONArray("cat")));
                        lists.add(parse(data.getJSONArray("goods")));
                    }
                } catch (JSONException e) {
                    // One bad item or one missing array drops all three lists, so nothing is
                    // refilled from a partial answer.
                    lists = null;
                }
                done(lists, callback);
            }
        });
    }

    private static List<Goods> parse(JSONArray array) throws JSONException {
        List<Goods> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // link uses getString, so an item without it throws and fails the whole load. price
            // uses optString, so an item without one gets "".
            list.add(new Goods(o.getString("name"), o.getString("link"), o.optString("price")));
        }
        return list;
    }

    private static void done(final List<List<Goods>> lists, final Callback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (lists != null) {
                    refill(ad, lists.get(0));
                    refill(cat, lists.get(1));
                    refill(goods, lists.get(2));
                }
                if (callback != null) {
                    callback.success();
                }
            }
        });
    }

    private static void refill(List<Goods> list, List<Goods> items) {
        // Clearing and then adding keeps the same list object. For example, 5 old goods and 3 new
        // ones leave that object holding the 3, so adapters built on it only need
        // notifyDataSetChanged.
        list.clear();
        list.addAll(items);
    }
}

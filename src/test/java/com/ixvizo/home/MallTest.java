/*
 * Runs Robolectric tests of the mall screen against the cloud the harness provides, whose mall
 * list the tests edit and then restore. One test hosts MallFrg in a bare FragmentActivity and
 * drives the load, a pull-to-refresh and a goods click. The other calls HttpApi.searchhotProduces
 * directly to check which thread runs the callback and that the static lists are refilled in
 * place. Each step waits with waitFor, which both polls and drains the main looper so that results
 * posted from background threads are delivered.
 */
package com.ixvizo.home;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.elight.opplebox.R;
import com.ixvizo.home.activity.MallActivity;
import com.ixvizo.home.api.HttpApi;
import com.ixvizo.home.frg.MallFrg;
import com.ixvizo.home.mode.Goods;
import com.jude.rollviewpager.RollPagerView;
import com.sdk.opple.StandInHarness;
import com.sdk.opple.applicaition.IxvizoApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mall fragment shown by a host activity, with the cloud stand-in playing the shop server. */
public class MallTest extends StandInHarness {

	/**
	 * Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper after each sleep so
	 * posted callbacks run. The closing assert fails the test if done never became true.
	 */
	private void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	@Test
	public void loadRefreshAndOpenAGoodsPage() throws Exception {
		IxvizoApplication.getSPU().setLogSwitch(true);
		// setup() runs create, start and resume, so the fragment added next is attached to a
		// resumed host.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MallFrg mall = new MallFrg();
		// commitNow attaches the fragment synchronously, so its views exist for the findViewById
		// calls that follow.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mall).commitNow();
		final GridView goods = (GridView) mall.findViewById(R.id.goods);
		GridView cat = (GridView) mall.findViewById(R.id.cat);
		// The ViewPager is taken as the first child of the RollPagerView, and the banner count is
		// read from its adapter.
		ViewPager pager = (ViewPager) ((RollPagerView) mall.findViewById(R.id.roll)).getChildAt(0);
		// Loading is asynchronous, so the goods grid has an adapter only after the server answers.
		// The counts 4, 5 and 3 match what cloud.mall serves.
		waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 4);
		assertEquals(5, cat.getAdapter().getCount());
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Colour bulb E27", ((Goods) goods.getAdapter().getItem(1)).getName());

		// Pull to refresh: the shop now has one goods less; the grid shows it and the spinner stops.
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) mall.findViewById(R.id.id_swipe);
		// Removing the last shop item makes the refreshed grid drop from 4 goods to 3. The finally
		// block puts it back, so later tests see the full list even if this part fails.
		JSONObject gone = cloud.mall.remove(cloud.mall.size() - 1);
		try {
			swipe.setRefreshing(true);
			// SwipeRefreshLayout has no public way to fire its listener, so the private mListener
			// is read by reflection and called as a pull would call it.
			Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
			f.setAccessible(true);
			((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
			waitFor(() -> goods.getAdapter().getCount() == 3 && !swipe.isRefreshing());
		} finally {
			cloud.mall.add(gone);
		}

		// A click on a goods item logs it and opens its page, the missing scheme added.
		goods.performItemClick(goods.getChildAt(1), 1, 1);
		// getNextStartedActivity also removes the Intent from the queue, so it is read only once.
		Intent page = shadowOf(host).getNextStartedActivity();
		assertEquals(MallActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://m.eshop.example/item/1002", page.getStringExtra("url"));
		// Builds MallActivity from that same Intent to check that its WebView, the first child of
		// the content frame, loaded exactly the url extra.
		MallActivity web = Robolectric.buildActivity(MallActivity.class, page).setup().get();
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://m.eshop.example/item/1002", shadowOf(view).getLastLoadedUrl());
		// The log record arrives asynchronously, so the test waits until cloud.logs has a list for
		// that path and then reads its newest entry.
		waitFor(() -> cloud.logs.get("/api/emall") != null);
		List<JSONObject> records = cloud.logs.get("/api/emall");
		JSONObject record = records.get(records.size() - 1).getJSONObject("Emall");
		assertEquals("T-HOT", record.getString("TemplateNum"));
		assertEquals(3, record.getInt("TempateVersion"));
		assertEquals(2, record.getInt("ItemType"));
		assertEquals(1, record.getInt("ItemNum"));
	}

	@Test
	public void eachLoadRefillsTheSameListsOnTheMainThreadAndABadAnswerKeepsThem() throws Exception {
		// Records the thread of each callback; the list's size also counts the finished loads for
		// waitFor.
		final List<Thread> calls = new ArrayList<Thread>();
		HttpApi.Callback cb = () -> calls.add(Thread.currentThread());
		HttpApi.searchhotProduces(cb);
		waitFor(() -> calls.size() == 1);
		// The callback must run on the main looper's thread, not on the network thread.
		assertSame(Looper.getMainLooper().getThread(), calls.get(0));
		List<Goods> goods = HttpApi.getGoods();
		assertEquals(4, goods.size());

		// Keeps the original first item so the finally block can restore it.
		JSONObject first = cloud.mall.get(0);
		// Copies the item through toString so that the stored original keeps its name when the
		// copy's name is replaced.
		cloud.mall.set(0, new JSONObject(first.toString()).put("name", "Spring sale"));
		HttpApi.searchhotProduces(cb);
		waitFor(() -> calls.size() == 2);
		// assertSame: the second load refills the very list the first load returned, so a
		// reference taken earlier stays current.
		assertSame(goods, HttpApi.getGoods());
		assertEquals("Spring sale", HttpApi.getAd().get(0).getName());

		// An item without its link: the load fails, the lists stay, the callback still comes.
		cloud.mall.set(0, new JSONObject().put("kind", "ad").put("name", "broken"));
		try {
			HttpApi.searchhotProduces(cb);
			waitFor(() -> calls.size() == 3);
		} finally {
			// Restored even if the wait fails, so later tests get a valid shop.
			cloud.mall.set(0, first);
		}
		// The ad name from the second load and the 4 goods are still there, so a failed load
		// leaves the earlier data.
		assertEquals("Spring sale", HttpApi.getAd().get(0).getName());
		assertEquals(4, goods.size());
	}
}

/*
 * Walks the pages for adding an infrared remote to the gateway. A remote can be found by type,
 * brand and key-by-key matching, by keyword search and a try panel, or, for a set-top box, by
 * province, city and provider. Each test builds the gateway, opens a page, acts on its views, and
 * follows the Intent the page starts with next() to open the page after it. Codes sent through the
 * gateway are read back with sent(), and added remotes through held(gw) and DeviceManger.
 */
package com.ui.egateway;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.sdk.opple.wifi.adapter.DeviceManger;
import com.tiqiaa.icontrol.util.TiqiaaService;
import com.tiqiaa.tv.entity.City;
import com.tiqiaa.tv.entity.Province;
import com.ui.egateway.helper.TianHelper;
import com.ui.egateway.helper.TiqiaaBrand;
import com.ui.egateway.page.ActivityEOAddTeMatch;
import com.ui.egateway.page.ActivityEOAddTeProTypeSearch;
import com.ui.egateway.page.ActivityEOAddTeSortBrands;
import com.ui.egateway.page.ActivityEOAddTelecontrol;
import com.ui.egateway.page.ActivityEOAddTelecontrolStep;
import com.ui.egateway.page.ActivityEOPptvChoose;
import com.ui.egateway.page.ActivityEOTCTJPanel;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a remote: by type, brand and key-by-key matching; by search and try; a set-top box by city. */
public class AddRemoteTest extends GatewayTestBase {

	/** The list scrolled to its end and stopped there, as the page's scroll listener hears it. */
	private void toEnd(ListView rows) throws Exception {
		// Idles so the rows exist, selects the last row and lays the list out so it sits at the
		// end. Robolectric does no real scrolling, so the page's listener, read from AbsListView's
		// private field, is then called directly with SCROLL_STATE_IDLE.
		shadowOf(Looper.getMainLooper()).idle();
		rows.setSelection(rows.getCount() - 1);
		rows.layout(0, 0, 480, 800);
		java.lang.reflect.Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(rows)).onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Clicks the given entry in the latest AlertDialog's list, as used for the province and city
	 * pickers.
	 */
	private void pick(int item) {
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
	}

	@Test
	public void typeBrandKeyByKeyMatchThenAdd() throws Exception {
		gateway();
		brandsLoaded();
		ActivityEOAddTelecontrol list = open(ActivityEOAddTelecontrol.class, gw.getMac());
		list.findViewById(R.id.tc_search).performClick();
		ActivityEOAddTelecontrolStep step = open(ActivityEOAddTelecontrolStep.class, next(list, ActivityEOAddTelecontrolStep.class));
		step.findViewById(R.id.add_type_2).performClick();
		ActivityEOAddTeSortBrands brands = open(ActivityEOAddTeSortBrands.class, next(step, ActivityEOAddTeSortBrands.class));
		ListView rows = (ListView) brands.findViewById(R.id.country_lvcountry);
		// The TV makers, by initial: Samsung (sanxing), Sony (suoni), Xiaomi; the IPTV maker ZTE is not one.
		assertEquals(3, rows.getAdapter().getCount());
		// Rows are ordered by initial, so the test looks for the row by getBrand_en() instead of
		// assuming an index.
		int sony = 0;
		while (!"Sony".equals(((TiqiaaBrand) rows.getAdapter().getItem(sony)).getBrand_en())) {
			sony++;
		}
		click(rows, sony);

		Intent m = next(brands, ActivityEOAddTeMatch.class);
		assertEquals(1L, m.getLongExtra("brand_id", 0));
		ActivityEOAddTeMatch match = open(ActivityEOAddTeMatch.class, m);
		// Two Sony TVs with different power codes: each is tried through the gateway.
		waitFor(() -> "Code 1 of 2".equals(text(match, R.id.method_index)));
		press(match.findViewById(R.id.test_key));
		waitFor(() -> sent().contains("260401FE12ED"));
		match.findViewById(R.id.fail).performClick();
		assertEquals("Code 2 of 2", text(match, R.id.method_index));
		press(match.findViewById(R.id.test_key));
		waitFor(() -> sent().contains("260402FD12ED"));
		match.findViewById(R.id.ok).performClick();
		// The test key tapped before the next answer: there is no candidate to answer on.
		View test = match.findViewById(R.id.test_key);
		test.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		test.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(View.INVISIBLE, match.findViewById(R.id.ok).getVisibility());

		Intent panel = next(match, ActivityEOTCTJPanel.class);
		assertEquals("tv-3", panel.getStringExtra("remote_id"));
		assertEquals("tv", panel.getStringExtra("type"));
		// The child added for the accepted tv-3 remote is found by the MAC in the panel intent and
		// has SKU 0x1000105; the gateway now has exactly this one child.
		assertEquals(0x1000105, DeviceManger.getDeviceByMac(panel.getByteArrayExtra("mac")).getClassSKU());
		assertEquals(1, gw.GetChildDevice().size());
		assertTrue(held(gw).remoteIds.containsValue("tv-3"));
	}

	@Test
	public void searchTryAndAddTheTriedRemote() throws Exception {
		gateway();
		final ActivityEOAddTeProTypeSearch search = open(ActivityEOAddTeProTypeSearch.class, gw.getMac());
		final ListView rows = (ListView) search.findViewById(R.id.datalist);
		// The first page holds ten rows; waiting for exactly ten before scrolling makes the scroll
		// ask for the second page.
		waitFor(() -> rows.getAdapter().getCount() == 10);
		// The next page, still on its way when a new search starts, is not shown.
		toEnd(rows);
		EditText keywords = (EditText) search.findViewById(R.id.keywords);
		keywords.setText("sony");
		// The editor's send action starts a new search whose two results replace the rows; the
		// page requested for the old search must not add to them.
		keywords.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		// The user button switches to a list that starts empty; a keyword search there then finds
		// one remote.
		search.findViewById(R.id.user).performClick();
		waitFor(() -> rows.getAdapter().getCount() == 0);
		keywords.setText("mine");
		keywords.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		click(rows, 0);

		Intent tryIt = next(search, ActivityEOTCTJPanel.class);
		assertTrue(tryIt.getBooleanExtra("is_try", false));
		final ActivityEOTCTJPanel panel = open(ActivityEOTCTJPanel.class, tryIt);
		assertEquals("Try the remote", text(panel, R.id.title_bar_title));
		// The key tagged 810 is enabled only after the tried remote's codes have loaded; pressing
		// it sends its code through the gateway.
		waitFor(() -> tagged(panel, "810").isEnabled());
		press(tagged(panel, "810"));
		waitFor(() -> sent().contains("260407F807F8"));
		// The title's right text adds the tried remote: a panel is started for the added remote,
		// this panel finishes, and the gateway's first child takes the remote's name.
		panel.findViewById(R.id.title_bar_right_txt).performClick();
		Intent added = next(panel, ActivityEOTCTJPanel.class);
		assertEquals("tv-2", added.getStringExtra("remote_id"));
		assertEquals(1, added.getIntExtra("type_id", 0));
		assertTrue(panel.isFinishing());
		assertEquals("三星电视", gw.GetChildDevice().get(0).getAucDesc());
	}

	@Test
	public void aPageTheCodeCloudFailedToGiveComesWithTheNextScroll() throws Exception {
		gateway();
		ActivityEOAddTeProTypeSearch search = open(ActivityEOAddTeProTypeSearch.class, gw.getMac());
		final ListView rows = (ListView) search.findViewById(R.id.datalist);
		waitFor(() -> rows.getAdapter().getCount() == 10);
		// Re-initialising without a license makes the next page request fail; after TestLicense is
		// restored, another scroll to the end fetches that page, 13 rows in all.
		TiqiaaService.init(search, null);
		toEnd(rows);
		TiqiaaService.init(search, TianHelper.TestLicense);
		toEnd(rows);
		waitFor(() -> rows.getAdapter().getCount() == 13);
	}

	@Test
	public void setTopBoxByProvinceCityAndProvider() throws Exception {
		gateway();
		brandsLoaded();
		// A second province, whose city has no set-top box brand and no provider.
		TiqiaaService.provinces.add(new Province(2, "天津"));
		ActivityEOPptvChoose choose = open(ActivityEOPptvChoose.class, gw.getMac());
		// TiqiaaService's lists are static and shared with later steps and tests, so each entry
		// added for the page is removed once the page has its list.
		TiqiaaService.provinces.remove(1);
		pick(0);
		pick(0);
		assertEquals("北京", text(choose, R.id.location));
		ListView rows = (ListView) choose.findViewById(R.id.country_lvcountry);
		// After a city with a brand, that city is matched among every brand.
		choose.findViewById(R.id.location).performClick();
		TiqiaaService.cities.add(new City(2, 2, "天津"));
		// Picks the added second city, which has no set-top box brand and no provider.
		pick(1);
		TiqiaaService.cities.remove(1);
		pick(0);
		click(rows, 0);
		// A row clicked after that city starts matching with brand_id -1.
		assertEquals(-1L, next(choose, ActivityEOAddTeMatch.class).getLongExtra("brand_id", 0));
		choose.findViewById(R.id.location).performClick();
		pick(0);
		pick(0);
		assertEquals(5, rows.getAdapter().getCount());
		assertEquals("歌华有线", rows.getAdapter().getItem(0));

		click(rows, 0);
		Intent panel = next(choose, ActivityEOTCTJPanel.class);
		assertEquals("stb-1", panel.getStringExtra("remote_id"));
		assertEquals(0x1000108, DeviceManger.getDeviceByMac(panel.getByteArrayExtra("mac")).getClassSKU());
		ActivityEOTCTJPanel box = open(ActivityEOTCTJPanel.class, panel);
		// Waits until the box panel has built its number keys and the key tagged 806 is enabled.
		waitFor(() -> box.findViewById(R.id.numberbtn) != null && tagged(box, "806").isEnabled());

		// A provider with no remote on file: matching among the city's set-top box brand.
		click(rows, 1);
		Intent m = next(choose, ActivityEOAddTeMatch.class);
		// Brand 3 and type 5 are passed to the match page, and the choose page finishes as it
		// hands over.
		assertEquals(3L, m.getLongExtra("brand_id", 0));
		assertEquals(5, m.getIntExtra("type_id", 0));
		assertTrue(choose.isFinishing());
		// Matched and added, it opens as a set-top box, not as a TV.
		ActivityEOAddTeMatch match = open(ActivityEOAddTeMatch.class, m);
		waitFor(() -> "Code 1 of 1".equals(text(match, R.id.method_index)));
		match.findViewById(R.id.ok).performClick();
		// The type extra stb shows that the matched remote keeps the set-top box type of the page
		// it came from.
		assertEquals("stb", next(match, ActivityEOTCTJPanel.class).getStringExtra("type"));
	}
}

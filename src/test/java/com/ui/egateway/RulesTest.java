/*
 * Checks the lookup rules the gateway screens rely on. The first two tests open no screen: one
 * checks brand lists filtered by appliance type codes, the other the mapping from class SKU to
 * panel activity, type string, layout and kept remote id. The last test opens screens with inputs
 * the IR library cannot satisfy. It checks that each one reaches its failure path: the
 * match-failed screen, a toast with finish, or a toast naming the unknown id.
 */
package com.ui.egateway;

import android.content.Intent;

import com.ui.egateway.helper.ESKUClass;
import com.ui.egateway.helper.TianJiaUtils;
import com.ui.egateway.helper.TiqiaaBrand;
import com.ui.egateway.page.ActivityEOAddTeMatch;
import com.ui.egateway.page.ActivityEOMatchFail;
import com.ui.egateway.page.ActivityEOTCAriCond;
import com.ui.egateway.page.ActivityEOTCAriCondMethod;
import com.ui.egateway.page.ActivityEOTCCustom;
import com.ui.egateway.page.ActivityEOTCLight;
import com.ui.egateway.page.ActivityEOTCTJPanel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the gateway screens rest on, and the IR library's errors reaching their fail paths. */
public class RulesTest extends GatewayTestBase {

	/**
	 * The English names are sorted, so the comparisons do not depend on the cache's order.
	 */
	private static List<String> names(List<TiqiaaBrand> brands) {
		List<String> l = new ArrayList<String>();
		for (TiqiaaBrand b : brands) {
			l.add(b.getBrand_en());
		}
		java.util.Collections.sort(l);
		return l;
	}

	@Test
	public void brandListsByTypeCodeAsWholeWords() throws Exception {
		// Waits for the brand cache that the app fills at start.
		brandsLoaded();
		// "tv" is not a part of "iptv", "dv" not of "dvd": each list has its own makers only.
		assertEquals("[Samsung, Sony, Xiaomi]", names(TiqiaaBrand.queryBrandsForType("tv")).toString());
		// Several type codes may be given in one call.
		assertEquals("[Huawei, ZTE]", names(TiqiaaBrand.queryBrandsForType("iptv", "ipt")).toString());
		assertEquals("[Canon, Nikon]", names(TiqiaaBrand.queryBrandsForType("cam", "dv", "dc", "slr")).toString());
		// An unknown code gives an empty list rather than null.
		assertTrue(TiqiaaBrand.queryBrandsForType("other").isEmpty());
	}

	@Test
	public void skuChoosesThePanelAndItsLayout() {
		// Each of the four class SKUs opens its own panel activity.
		assertEquals(ActivityEOTCLight.class, ESKUClass.forward(0x1000103));
		assertEquals(ActivityEOTCAriCond.class, ESKUClass.forward(0x1000104));
		assertEquals(ActivityEOTCCustom.class, ESKUClass.forward(0x100010d));
		assertEquals(ActivityEOTCTJPanel.class, ESKUClass.forward(0x1000108));
		// set-top box (5) and IPTV ("ipt", 10) are one device class; unknown types are custom devices
		assertEquals(0x1000108, ESKUClass.searchSKU(5).getClassSKU());
		assertEquals(0x1000108, ESKUClass.searchSKU(TianJiaUtils.getApplianceType("ipt")).getClassSKU());
		assertEquals(0x100010d, ESKUClass.searchSKU(42).getClassSKU());
		assertEquals("stb", ESKUClass.searchBySku(0x1000108).getTypeStr());
		assertEquals(R.layout.activity_eo_tc_tv_box, TianJiaUtils.getLayoutId(TianJiaUtils.getApplianceType("stb")));
		// A null type falls to the plain TV layout.
		assertEquals(R.layout.activity_eo_tc_tv, TianJiaUtils.getLayoutId(TianJiaUtils.getApplianceType(null)));
		// Of these three classes, only 0x1000105 keeps a remote id; the light and the custom class
		// do not.
		assertTrue(ESKUClass.hasRemoteId(0x1000105) && !ESKUClass.hasRemoteId(0x1000103) && !ESKUClass.hasRemoteId(0x100010d));
	}

	@Test
	public void libraryErrorsReachTheFailPaths() throws Exception {
		gateway();
		// Too little learned data: the air conditioner can't be matched.
		Intent m = new Intent().putExtra("mac", gw.getMac()).putExtra("type_id", 2).putExtra("brand_id", 2L).putExtra("infrs", new byte[] { 1, 2 });
		ActivityEOTCAriCondMethod method = open(ActivityEOTCAriCondMethod.class, m);
		// The method screen starts the match-failed screen and finishes itself.
		next(method, ActivityEOMatchFail.class);
		assertTrue(method.isFinishing());

		// A brand with no remote of the type: every key is skipped, then nothing matched.
		Intent e = new Intent().putExtra("mac", gw.getMac()).putExtra("type", "fan").putExtra("brand_id", 2L).putExtra("brand_name", "Gree");
		final ActivityEOAddTeMatch match = open(ActivityEOAddTeMatch.class, e);
		// The toast is read only after the match page has finished.
		waitFor(match::isFinishing);
		assertEquals(match.getString(R.string.tip_no_data), ShadowToast.getTextOfLatestToast());

		// A remote id the code cloud doesn't know.
		open(ActivityEOTCTJPanel.class, new Intent().putExtra("mac", gw.getMac()).putExtra("remote_id", "tv-9").putExtra("is_try", true));
		// String.valueOf turns a missing toast into "null", so the check stays false until a toast
		// naming tv-9 appears.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("tv-9"));
	}
}

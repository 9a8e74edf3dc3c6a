package com.ui.egateway;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.renvinix.ixvizo.MainActivity;
import com.ui.egateway.helper.TianHelper;
import com.ui.egateway.page.ActivityEOAddTelecontrol;
import com.ui.egateway.page.ActivityEOTCTJPanel;
import com.ui.page.ActivitySetCommon;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The gateway's screens, opened from the device list: its remotes, a remote's panel, its settings. */
public class GatewayPagesTest extends GatewayTestBase {

	@Test
	public void listRefreshOpenAPanelAndSendKeys() throws Exception {
		gateway();
		remote(0x0105, "Living TV", "tv-1");
		// The device list's tap on the remote box opens the gateway's remotes with its mac.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> TianHelper.getApi().isInitFinish());
		((ListView) home.findViewById(com.elight.ixvizo.R.id.lgt_list)).performItemClick(null, 0, 0);
		Intent opened = next(home, ActivityEOAddTelecontrol.class);
		assertTrue(Arrays.equals(gw.getMac(), opened.getByteArrayExtra("mac")));
		ActivityEOAddTelecontrol list = open(ActivityEOAddTelecontrol.class, opened);
		ListView rows = (ListView) list.findViewById(R.id.lgt_sub_list);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(View.GONE, list.findViewById(R.id.no_list_layout).getVisibility());

		// A remote added by another phone shows after a pull.
		held(gw).children.add(held(gw).children.get(0).clone());
		held(gw).children.get(1)[11] = 2;
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.id_swipe);
		java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
		waitFor(() -> gw.GetChildDevice().size() == 2);
		passTime(3000);
		waitFor(() -> rows.getAdapter().getCount() == 2);

		list.findViewById(R.id.title_bar_right_img).performClick();
		assertTrue(Arrays.equals(gw.getMac(), next(list, ActivitySetCommon.class).getByteArrayExtra("mac")));

		click(rows, 0);
		Intent panel = next(list, ActivityEOTCTJPanel.class);
		assertEquals("tv-1", panel.getStringExtra("remote_id"));
		ActivityEOTCTJPanel tv = open(ActivityEOTCTJPanel.class, panel);
		View power = tagged(tv, "800");
		waitFor(power::isEnabled);
		press(power);
		waitFor(() -> sent().contains("260401FE12ED"));

		press(tv.findViewById(R.id.numberbtn));
		View pad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		press(pad.findViewWithTag("5"));
		waitFor(() -> sent().contains("260401FE05FA"));
		press(pad.findViewById(R.id.back_close));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}

/*
 * Robolectric tests for the province and city picker. The first test drives the whole flow: the
 * loading screen starts the city fetch, the picker opens from the registration screen, a province
 * and then a city are picked on the two wheels, and the result is handed back. The second test
 * fills the stored city data by hand and checks that a province without a city list closes the
 * picker with no result. Both tests need the CITYINFO preference filled before the picker starts,
 * because the wheels are built from it.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.almelix.activity.R;
import com.prileto.tailemei.service.GetCityService;
import com.prileto.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SelectAreaLayerActivityTest extends AccountCase {
	/**
	 * Clicks each child of the wheel whose collected text is exactly the name plus a trailing
	 * newline. A name that only appears inside a longer entry is therefore not matched, and a name
	 * that is absent clicks nothing.
	 */
	static void pick(SelectAreaLayerActivity layer, int wheel, String name) {
		ViewGroup w = (ViewGroup) layer.findViewById(wheel);
		for (int i = 0; i < w.getChildCount(); i++) {
			if (texts(w.getChildAt(i)).equals(name + "\n")) {
				w.getChildAt(i).performClick();
			}
		}
	}

	@Test
	public void citiesFetchedAtStartThenProvinceAndCityPicked() throws Exception {
		start(LoadingActivity.class, null);
		Intent fetch = shadowOf(app()).getNextStartedService();
		assertEquals(GetCityService.class.getName(), app().getPackageManager().resolveService(fetch, 0).serviceInfo.name);
		// Robolectric only records the started service intent, so the service is built and its
		// start command run here by hand to make the fetch happen.
		Robolectric.buildService(GetCityService.class, fetch).create().startCommand(0, 1);
		settle(() -> SharePreferenceUtil.get(SharePreferenceUtil.CITYINFO, null) != null);

		RegistCompleteActivity complete = start(RegistCompleteActivity.class, null);
		click(complete, R.id.user_address_tip);
		Intent open = nextStarted();
		SelectAreaLayerActivity layer = start(SelectAreaLayerActivity.class, open);
		assertEquals("北京\n上海\n广东\n上海\n", texts(layer.findViewById(R.id.country)) + texts(layer.findViewById(R.id.city)));
		pick(layer, R.id.country, "广东");
		pick(layer, R.id.city, "广州");
		click(layer, R.id.select_city_done);
		// The picker's result is handed back to the registration screen by hand before the
		// screen's address text is checked.
		shadowOf(complete).receiveResult(open, shadowOf(layer).getResultCode(), shadowOf(layer).getResultIntent());
		assertEquals("广东     广州", text(complete, R.id.user_address_tip));
		assertEquals("44 4401", shadowOf(layer).getResultIntent().getStringExtra("pid") + " " + shadowOf(layer).getResultIntent().getStringExtra("cid"));
	}

	@Test
	public void aProvinceWithoutCitiesOpensAndClosesWithoutAResult() throws Exception {
		SharePreferenceUtil.save(SharePreferenceUtil.CITYINFO, "[{\"provinceid\":\"11\",\"province\":\"北京\",\"citys\":[{\"cityid\":\"1101\",\"city\":\"北京\"}]},{\"provinceid\":\"71\",\"province\":\"台湾\"}]");
		SelectAreaLayerActivity layer = start(SelectAreaLayerActivity.class, null);
		click(layer, R.id.select_city_done);
		assertEquals(null, shadowOf(layer).getResultIntent());
		assertTrue(layer.isFinishing());
	}
}

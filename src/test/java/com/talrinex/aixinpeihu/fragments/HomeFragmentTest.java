/*
 * Drives the home tab of MainActivity, opened with to 2. Each banner page and entry must open its
 * screen, a city picked in CityActivity must rebuild the home, and destroying the screen before
 * the banners answer must stay quiet. loaded waits for the banners and entries; page waits for the
 * banner page whose left edge is at the pager's scroll offset, because the pager also holds
 * neighbouring pages as children.
 */
package com.talrinex.aixinpeihu.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.activities.CarelistActivity;
import com.talrinex.aixinpeihu.activities.CityActivity;
import com.talrinex.aixinpeihu.activities.MainActivity;
import com.talrinex.aixinpeihu.activities.SplashActivity;
import com.talrinex.aixinpeihu.activities.Terms2Activity;
import com.talrinex.aixinpeihu.activities.TermsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class HomeFragmentTest extends AppTest {

	@Test
	public void bannersAndEntriesOpenTheirScreens() {
		MainActivity main = start(MainActivity.class, new Intent().putExtra("to", 2));
		ViewPager pager = loaded(main);
		assertEquals("南京", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.indicator).getVisibility());

		page(pager, 0).performClick();
		Intent company = next(main);
		assertEquals(TermsActivity.class.getName(), company.getComponent().getClassName());
		assertEquals("company", company.getStringExtra("from"));
		page(pager, 1).performClick();
		// Banner 1 and the family entry open the carer list with type 2; the hospital entry uses
		// type 1.
		assertCarelist("2", next(main));
		page(pager, 2).performClick();
		assertEquals(Terms2Activity.class.getName(), next(main).getComponent().getClassName());

		main.findViewById(R.id.ll_hospital).performClick();
		assertCarelist("1", next(main));
		main.findViewById(R.id.ll_family).performClick();
		assertCarelist("2", next(main));
		main.findViewById(R.id.ll_call).performClick();
		Intent dial = next(main);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void aPickedCityReloadsTheHome() {
		// Running the splash first gives CityActivity its list of open cities.
		next(start(SplashActivity.class, new Intent())); // loads the open cities
		MainActivity main = start(MainActivity.class, new Intent().putExtra("to", 2));
		ViewPager pager = loaded(main);
		// Kept to detect the reload by adapter identity.
		Object before = pager.getAdapter();
		main.findViewById(R.id.ll_city).performClick();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CityActivity.class.getName(), pick.intent.getComponent().getClassName());

		CityActivity city = start(CityActivity.class, pick.intent);
		// Sorted by pinyin: 北京, 杭州, 南京, 上海, 苏州.
		ListView list = city.findViewById(R.id.list);
		// Position 3 is 上海 in the order above; the picker returns result code 5 with the city and
		// its id 2, and has set the app's city id already.
		shadowOf(list).performItemClick(3);
		assertEquals(5, shadowOf(city).getResultCode());
		Intent result = shadowOf(city).getResultIntent();
		assertEquals("上海", result.getStringExtra("city"));
		assertEquals("2", result.getStringExtra("cityid"));
		assertEquals("2", app.getCityid());

		// Delivers the picker's result to MainActivity by hand, with the same request intent and
		// code 5.
		shadowOf(main).receiveResult(pick.intent, 5, result);
		assertEquals("上海", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
		// Only a new adapter instance, not new data in the old one, counts as the home being
		// rebuilt.
		waitFor(() -> pager.getAdapter() != before);
		assertNotSame(before, pager.getAdapter());
	}

	@Test
	public void leavingBeforeTheBannersArriveIsQuiet() throws Exception {
		// The banners' answer must not reach the fragment once it is gone.
		withAnswersHeld(() -> Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("to", 2))
				.setup().pause().stop().destroy());
	}

	private static ViewPager loaded(MainActivity main) {
		ViewPager pager = main.findViewById(R.id.viewPager);
		// Waits for the banner adapter and for the entries to be on screen, ll_call being one of
		// them.
		waitFor(() -> pager.getAdapter() != null && main.findViewById(R.id.ll_call).isShown());
		return pager;
	}

	/** The image of banner page i, once the pager shows it. */
	private static View page(ViewPager pager, int i) {
		// No smooth scroll, so once laid out the page's left edge matches the scroll offset.
		pager.setCurrentItem(i, false);
		View[] image = new View[1];
		waitFor(() -> {
			for (int c = 0; c < pager.getChildCount(); c++) {
				View child = pager.getChildAt(c);
				// The child whose left edge equals the scroll offset is the page in view; a child
				// of width 0 is not laid out yet.
				if (child.getWidth() > 0 && child.getLeft() == pager.getScrollX()) {
					image[0] = child.findViewById(R.id.image);
				}
			}
			return image[0] != null;
		});
		return image[0];
	}

	private static void assertCarelist(String type, Intent it) {
		assertEquals(CarelistActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(type, it.getStringExtra("type"));
	}
}

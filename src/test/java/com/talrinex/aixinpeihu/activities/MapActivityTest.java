/*
 * Tests the map screen reached from the new-address form. Nearby places are listed for the default
 * location, and typing searches the current city. A picked place fills the search field, and
 * confirming returns result code 14 with its name, address and coordinates. row, text and type are
 * shared helpers from other tests in this package. noDialogShowing runs pending main-looper tasks
 * before checking that every lookup dialog has closed.
 */
package com.talrinex.aixinpeihu.activities;

import static com.talrinex.aixinpeihu.activities.AddressListActivityTest.row;
import static com.talrinex.aixinpeihu.activities.NewAddressActivityTest.text;
import static com.talrinex.aixinpeihu.activities.NewAddressActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MapActivityTest extends AppTest {

	private MapActivity open() {
		waitFor(() -> !app.getLat().isEmpty()); // the Baidu stand-in's default fix, in Nanjing
		NewAddressActivity form = start(NewAddressActivity.class, new Intent());
		form.findViewById(R.id.ibtn_address).performClick();
		// The map is started with the very intent the form sent for its address button.
		return start(MapActivity.class, next(form));
	}

	/** Lets the pending answers in, then tells whether every "正在查询地址" dialog is gone. */
	private static boolean noDialogShowing() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
	}

	@Test
	public void showsNearbyPlacesSearchesInCityAndReturnsThePick() {
		MapActivity screen = open();
		assertKeyPasses(screen);
		ListView near = screen.findViewById(R.id.list_near);
		waitFor(() -> near.getAdapter() != null);
		// The lookup dialog closes once the nearby list has arrived.
		assertTrue(noDialogShowing());
		assertEquals("中山路社区护理站", row(near, 0, R.id.tv_name));
		// The location button looks up again, and its dialog must close as well.
		screen.findViewById(R.id.ibtn_location).performClick();
		assertTrue(noDialogShowing());
		near.performItemClick(null, 0, 0);
		assertEquals("南京市鼓楼区中山路58号", text(screen, R.id.et_search));
		// Picking a place fills the field and shows the confirm button.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_ok).getVisibility());

		// Typing searches the city; the bus line that also matches is left out.
		type(screen, R.id.et_search, "鼓楼");
		// Typing hides the confirm button until a search result is picked.
		assertEquals(View.GONE, screen.findViewById(R.id.btn_ok).getVisibility());
		ListView found = screen.findViewById(R.id.list);
		waitFor(() -> found.getAdapter() != null);
		assertEquals(2, found.getAdapter().getCount());
		assertEquals("鼓楼区人民医院", row(found, 0, R.id.tv_name));
		found.performItemClick(null, 0, 0);
		assertTrue(noDialogShowing());
		assertEquals("南京市鼓楼区中山路185号", text(screen, R.id.et_search));
		screen.findViewById(R.id.btn_ok).performClick();
		// The result carries the place's name, address, latitude and longitude as strings, checked
		// below in that order.
		assertEquals(14, shadowOf(screen).getResultCode());
		Intent pick = shadowOf(screen).getResultIntent();
		assertEquals("鼓楼区人民医院|南京市鼓楼区中山路185号|32.0625|118.7795", pick.getStringExtra("name") + "|"
				+ pick.getStringExtra("address") + "|" + pick.getStringExtra("lat") + "|" + pick.getStringExtra("lon"));
	}

	@Test
	public void otherCityAndEmptyInputAreRefused() {
		MapActivity screen = open();
		type(screen, R.id.et_search, "静安");
		// A name found only outside the current city is refused with a toast that names Nanjing.
		waitForToast("未能在南京找到符合要求的地址");
		screen.findViewById(R.id.ibtn_clear).performClick();
		assertEquals("", text(screen, R.id.et_search));
		screen.findViewById(R.id.btn_ok).performClick();
		// An empty field is refused when confirming.
		waitForToast("请填写或选择服务地址");
	}
}

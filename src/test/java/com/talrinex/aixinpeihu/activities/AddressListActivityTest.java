/*
 * Tests the address list across its callers: opened for an order a tap returns the picked address,
 * opened from the user's own page a tap edits it and the add button creates one, and a result of
 * 13 reloads. The static helpers write and read addresses straight at the backend so the screen
 * can be checked against them; the second test covers an empty list, a missing sign-in, a user the
 * backend does not know and an unreachable network.
 */
package com.talrinex.aixinpeihu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;

import org.json.JSONArray;
import org.junit.Test;

public class AddressListActivityTest extends AppTest {

	/** Saves a woman's address at the backend as NewAddressActivity does. */
	static void add(String userid, String name, String birthday, String height) throws Exception {
		call("addaddress&userid=" + userid + "&address=" + URLEncoder.encode("南京市" + name + "路1号", StandardCharsets.UTF_8)
				+ "&nickname=mum&realname=" + URLEncoder.encode(name, StandardCharsets.UTF_8)
				+ "&gender=1&birthday=" + birthday + "&mobile=13950000000&height=" + height);
	}

	static JSONArray list(String userid) throws Exception {
		return call("addresslist&userid=" + userid).getJSONArray("data");
	}

	/**
	 * Builds row i afresh with no recycled view, so its text does not depend on what is on screen.
	 */
	static String row(ListView list, int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void listsPicksForOrderOpensAndAddsThenRefreshes() throws Exception {
		String uid = login("13955000001");
		add(uid, "张三", "1980-01-01", "170");
		add(uid, "李四", "", "");
		AddressListActivity order = start(AddressListActivity.class, new Intent().putExtra("from", "order"));
		assertKeyPasses(order);
		ListView list = order.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		int age = Period.between(LocalDate.of(1980, 1, 1), LocalDate.now()).getYears();
		assertEquals("张三 mum " + age + "岁 170cm 南京市张三路1号", row(list, 0, R.id.tv_name) + " "
				+ row(list, 0, R.id.tv_nickname) + " " + row(list, 0, R.id.tv_age) + " "
				+ row(list, 0, R.id.tv_height) + " " + row(list, 0, R.id.tv_address));
		// An empty height is shown as 未知 instead of a number.
		assertEquals("未知", row(list, 1, R.id.tv_height));

		// Opened for an order, a tap ends the screen with result 14 and the picked address id and
		// text as extras.
		list.performItemClick(null, 1, 1);
		Intent picked = shadowOf(order).getResultIntent();
		assertEquals(14, shadowOf(order).getResultCode());
		assertEquals(list(uid).getJSONObject(1).getString("add_id") + " 南京市李四路1号",
				picked.getStringExtra("aid") + " " + picked.getStringExtra("address"));
		assertTrue(order.isFinishing());

		AddressListActivity mine = start(AddressListActivity.class, new Intent().putExtra("from", "mine"));
		ListView list2 = mine.findViewById(R.id.list);
		waitFor(() -> list2.getAdapter() != null);
		list2.performItemClick(null, 0, 0);
		Intent edit = next(mine);
		assertEquals(AddressActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(list(uid).getJSONObject(0).getString("add_id"), edit.getStringExtra("id"));
		mine.findViewById(R.id.ibtn_add).performClick();
		Intent added = next(mine);
		assertEquals(NewAddressActivity.class.getName(), added.getComponent().getClassName());
		add(uid, "王五", "1990-06-01", "165");
		// The 13 returned by the add screen makes the list load again, now with three rows.
		shadowOf(mine).receiveResult(added, 13, new Intent());
		waitFor(() -> list2.getAdapter().getCount() == 3);

		// Every address deleted: the reload shows the empty panel and no rows.
		JSONArray all = list(uid);
		for (int i = 0; i < all.length(); i++) {
			call("deladdress&userid=" + uid + "&addid=" + all.getJSONObject(i).getString("add_id"));
		}
		// The edit intent serves only as the request being answered; result 13 again triggers the
		// reload.
		shadowOf(mine).receiveResult(edit, 13, new Intent());
		waitFor(() -> mine.findViewById(R.id.rl_none).getVisibility() == View.VISIBLE);
		assertEquals(0, list2.getCount());
	}

	@Test
	public void emptySignedOutRefusedAndOffline() throws Exception {
		login("13955000002");
		AddressListActivity empty = start(AddressListActivity.class, new Intent());
		waitFor(() -> empty.findViewById(R.id.rl_none).getVisibility() == View.VISIBLE);
		empty.findViewById(R.id.btn_none).performClick();
		assertEquals(NewAddressActivity.class.getName(), next(empty).getComponent().getClassName());

		app.getSharedPreferences("aixinpeihu", Context.MODE_PRIVATE).edit().clear().commit();
		// With no userid stored the screen sends the user to LoginActivity, and a result of 1
		// after signing in makes it load.
		AddressListActivity out = start(AddressListActivity.class, new Intent());
		Intent signIn = next(out);
		assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
		login("13955000003");
		shadowOf(out).receiveResult(signIn, 1, new Intent());
		waitFor(() -> out.findViewById(R.id.rl_none).getVisibility() == View.VISIBLE);

		// A userid the backend does not know is refused, and the screen shows that refusal.
		app.getSharedPreferences("aixinpeihu", Context.MODE_PRIVATE).edit().putString("userid", "t5-none").commit();
		start(AddressListActivity.class, new Intent());
		waitForToast("请先登录");

		// Nothing listens on port 9, so the request cannot reach the backend.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		try {
			start(AddressListActivity.class, new Intent());
			waitForToast(app.getString(R.string.http_client_false));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}

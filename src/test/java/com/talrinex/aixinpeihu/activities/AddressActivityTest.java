/*
 * Exercises the address editor against the backend: a saved address loads into the fields, an
 * empty name is refused, an edit is saved and ends with result code 13, a delete does the same,
 * and reopening a deleted id shows the backend's refusal.
 */
package com.talrinex.aixinpeihu.activities;

import static com.talrinex.aixinpeihu.activities.NewAddressActivityTest.text;
import static com.talrinex.aixinpeihu.activities.NewAddressActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;

import java.time.LocalDate;
import java.time.Period;

import org.junit.Test;

public class AddressActivityTest extends AppTest {

	@Test
	public void loadsEditsAndDeletes() throws Exception {
		String uid = login("13955000201");
		AddressListActivityTest.add(uid, "赵六", "1990-03-01", "160");
		String id = AddressListActivityTest.list(uid).getJSONObject(0).getString("add_id");
		AddressActivity screen = start(AddressActivity.class, new Intent().putExtra("id", id));
		waitFor(() -> text(screen, R.id.et_name).equals("赵六"));
		// Whole years between the birthday and today, computed at run time like the screen's, so a
		// birthday not yet reached this year counts one less and the check holds on any day.
		int age = Period.between(LocalDate.of(1990, 3, 1), LocalDate.now()).getYears();
		assertEquals("南京市赵六路1号 女 " + age + "岁 13950000000 160", text(screen, R.id.et_address) + " "
				+ text(screen, R.id.tv_sex) + " " + text(screen, R.id.tv_age) + " " + text(screen, R.id.et_phone)
				+ " " + text(screen, R.id.et_height));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_delete).getVisibility());

		type(screen, R.id.et_name, "");
		screen.findViewById(R.id.btn_ok).performClick();
		waitForToast("未填写姓名");
		type(screen, R.id.et_name, "赵七");
		screen.findViewById(R.id.btn_ok).performClick();
		waitForToast("编辑成功");
		// 13 is the result code the editor sets after a save, the one AddressListActivity reloads
		// on.
		assertEquals(13, shadowOf(screen).getResultCode());
		assertEquals("赵七", AddressListActivityTest.list(uid).getJSONObject(0).getString("real_name"));

		AddressActivity again = start(AddressActivity.class, new Intent().putExtra("id", id));
		waitFor(() -> text(again, R.id.et_name).equals("赵七"));
		again.findViewById(R.id.btn_delete).performClick();
		waitForToast("删除成功");
		assertEquals(13, shadowOf(again).getResultCode());
		assertEquals(0, AddressListActivityTest.list(uid).length());
		// The deleted address is gone at the backend: its refusal is shown.
		start(AddressActivity.class, new Intent().putExtra("id", id));
		waitForToast("地址不存在");
	}
}

/*
 * Tests the form that adds a care address. The address comes back from MapActivity, sex and
 * birthday come from dialogs, and the age shown is computed from the birthday. Saving posts to the
 * backend, and the test reads the record back. type and text are also used by the map test.
 */
package com.talrinex.aixinpeihu.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;

import java.time.LocalDate;
import java.time.Period;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class NewAddressActivityTest extends AppTest {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks the sex in its dialog and a birthday in the date picker. */
	static void pickSexAndBirthday(Activity a, boolean female, LocalDate born) {
		a.findViewById(R.id.ll_sex).performClick();
		// The sex dialog is the latest one shown after the click.
		ShadowDialog.getLatestDialog().findViewById(female ? R.id.btn_female : R.id.btn_male).performClick();
		a.findViewById(R.id.ll_age).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so the month is reduced by one; December, 12,
		// becomes 11.
		picker.updateDate(born.getYear(), born.getMonthValue() - 1, born.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog's button answers through the looper
	}

	@Test
	public void fillsFormWithMapSexAndBirthdayAndSaves() throws Exception {
		String uid = login("13955000101");
		NewAddressActivity screen = start(NewAddressActivity.class, new Intent());
		screen.findViewById(R.id.ibtn_address).performClick();
		Intent map = next(screen);
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// Answers the map request with result code 14 and only an address extra, which the form
		// copies into et_address.
		shadowOf(screen).receiveResult(map, 14, new Intent().putExtra("address", "南京市鼓楼区中山路185号"));
		assertEquals("南京市鼓楼区中山路185号", text(screen, R.id.et_address));
		type(screen, R.id.et_nickname, "父亲");
		type(screen, R.id.et_name, "王五");
		type(screen, R.id.et_phone, "13955000102");
		type(screen, R.id.et_height, "175");
		// January 1 of the year 40 years back, so the age shown is exactly 40 whatever today's
		// date is.
		LocalDate born = LocalDate.now().minusYears(40).withDayOfYear(1);
		pickSexAndBirthday(screen, true, born);
		assertEquals("女", text(screen, R.id.tv_sex));
		assertEquals("40岁", text(screen, R.id.tv_age));

		screen.findViewById(R.id.btn_ok).performClick();
		waitForToast("编辑成功");
		// Result code 13 is returned once the address is saved.
		assertEquals(13, shadowOf(screen).getResultCode());
		String id = AddressListActivityTest.list(uid).getJSONObject(0).getString("add_id");
		JSONObject saved = call("addressdetail&addid=" + id + "&userid=" + uid).getJSONObject("data");
		// The female pick is stored as gender 1, and the birthday is compared in LocalDate's
		// yyyy-MM-dd form.
		assertEquals("南京市鼓楼区中山路185号 王五 1 " + born + " 13955000102", saved.getString("address") + " "
				+ saved.getString("real_name") + " " + saved.getString("gender") + " " + saved.getString("birthday")
				+ " " + saved.getString("mobile"));
	}

	@Test
	public void checksFieldsInOrderAndShowsRefusal() throws Exception {
		NewAddressActivity screen = start(NewAddressActivity.class, new Intent());
		screen.findViewById(R.id.btn_ok).performClick();
		// With no stored userid, saving opens the login screen first.
		assertEquals(LoginActivity.class.getName(), next(screen).getComponent().getClassName());

		// A user id the backend does not know: its answer is a refusal.
		app.getSharedPreferences("aixinpeihu", Context.MODE_PRIVATE).edit().putString("userid", "t5-none").commit();
		type(screen, R.id.et_address, "南京市中山路1号");
		type(screen, R.id.et_nickname, "父亲");
		screen.findViewById(R.id.btn_ok).performClick();
		// The checks follow the form's order, so with the address and nickname filled the missing
		// name is reported.
		waitForToast("未填写姓名");
		type(screen, R.id.et_name, "王五");
		// December 1, thirty years back: on any day before December 1 the age is 29, from then on
		// 30, so the expected value uses Period.between rather than a fixed number.
		LocalDate born = LocalDate.now().minusYears(30).withMonth(12).withDayOfMonth(1);
		pickSexAndBirthday(screen, false, born);
		assertEquals("男", text(screen, R.id.tv_sex));
		assertEquals(Period.between(born, LocalDate.now()).getYears() + "岁", text(screen, R.id.tv_age));
		type(screen, R.id.et_phone, "1395500");
		type(screen, R.id.et_height, "170");
		screen.findViewById(R.id.btn_ok).performClick();
		// A seven-digit phone number is refused locally, before any request is made.
		waitForToast("手机号码格式错误");
		type(screen, R.id.et_phone, "13955000103");
		screen.findViewById(R.id.btn_ok).performClick();
		// Every field now passes, and the backend refuses the unknown userid with this message.
		waitForToast("请先登录");
	}
}

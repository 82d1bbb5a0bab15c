/*
 * Drives the carer screen against the test backend, using the login, call, start, waitFor and next
 * helpers inherited from AppTest. open starts the screen with an id and a from extra, then waits
 * until the profile has loaded. The tests read the profile, tap service types and fill the booking
 * form through the date pop-ups and the address list. They then submit and read the placed order
 * back from the user's unpaid list. Each picker helper finds its pop-up as the latest PopupWindow,
 * so the click that opens it must come before any picker is turned.
 */
package com.talrinex.aixinpeihu.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.tools.HttpUtil;

import java.time.YearMonth;

import org.apache.http.conn.params.ConnRoutePNames;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The carer's profile, the booking form and its checks, and placing the order. */
public class CarerActivityTest extends AppTest {

	/**
	 * The screen under test, set by open or directly by a test; every helper below reads from it,
	 * so it must be assigned first.
	 */
	private CarerActivity screen;

	private void open(String id, String from) {
		screen = start(CarerActivity.class, new Intent().putExtra("id", id).putExtra("from", from));
		// The scroll view becomes visible only once the carer's details have loaded; for an
		// unknown id it stays GONE, so this wait would never end.
		waitFor(() -> screen.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Joins the textId text of every adapter row with single spaces, so two rows give "A B". Each
	 * row is built afresh with getView(i, null, grid), so the result follows the adapter's data
	 * rather than the views on screen.
	 */
	private static String texts(AdapterView<?> grid, int textId) {
		Adapter a = grid.getAdapter();
		String s = "";
		for (int i = 0; i < a.getCount(); i++) {
			s += (i > 0 ? " " : "") + ((TextView) a.getView(i, null, grid).findViewById(textId)).getText();
		}
		return s;
	}

	/** A service type row is "on" when green and underlined, "off" when gray without the line. */
	private String shown(AdapterView<?> types, int i) {
		View row = types.getAdapter().getView(i, null, types);
		int color = ((TextView) row.findViewById(R.id.item_tv)).getCurrentTextColor();
		int line = row.findViewById(R.id.view).getVisibility();
		// Any other mix, such as green text with a hidden line, yields "?", so a highlight that is
		// only half applied fails the comparison.
		return color == app.getColor(R.color.color_green) && line == View.VISIBLE ? "on"
				: color == app.getColor(R.color.word_gray) && line == View.INVISIBLE ? "off" : "?";
	}

	private View popup() {
		// The content of the application's most recent pop-up window, so it is only valid right
		// after the click that opened the pop-up.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private void submit(String message) {
		screen.findViewById(R.id.btn_ok).performClick();
		// waitForToast blocks until this exact message appears; calling submit step by step
		// therefore proves the order in which the checks run.
		waitForToast(message);
	}

	private void pickStart() {
		screen.findViewById(R.id.ll_start).performClick();
		// Confirms the start pop-up with whatever it shows at first.
		popup().findViewById(R.id.btn_ok).performClick();
	}

	/** Turns a picker of the open pop-up as a finger would. */
	private void turn(int picker, int value) {
		NumberPicker p = popup().findViewById(picker);
		int old = p.getValue();
		p.setValue(value);
		// setValue alone fires no listener, so the change listener is called by hand with the old
		// and new value, as a finger's turn would; this is what lets the pop-up clamp days and
		// hide months.
		shadowOf(p).getOnValueChangeListener().onValueChange(p, old, value);
	}

	/** The end picker (DatePop4): its last year, 31 January, then February, which has no 31st. */
	private String pickEnd() {
		screen.findViewById(R.id.ll_end).performClick();
		int year = ((NumberPicker) popup().findViewById(R.id.np_year)).getMaxValue();
		turn(R.id.np_year, year);
		turn(R.id.np_month, 1);
		turn(R.id.np_day, 31);
		// February has no 31st, so the pop-up must move the day back to 1; the returned prefix
		// ends in a space because the caller compares only the first 11 characters and ignores the
		// hour.
		turn(R.id.np_month, 2);
		popup().findViewById(R.id.btn_ok).performClick();
		return year + "-02-01 ";
	}

	/** The end picker's month back to January, then its year back to the base year, which hides
	 * January: the end takes the month shown, the last day of that month and 23时. */
	private String pickEndBackInBaseYear() {
		screen.findViewById(R.id.ll_end).performClick();
		NumberPicker year = popup().findViewById(R.id.np_year), month = popup().findViewById(R.id.np_month);
		turn(R.id.np_month, 1);
		turn(R.id.np_year, year.getMinValue());
		// Year and month are read back from the pickers rather than taken from the values turned,
		// because the base year may have hidden January and moved the month. The last day then
		// follows from them; for example, February in a non-leap year gives 28.
		int last = YearMonth.of(year.getValue(), month.getValue()).lengthOfMonth();
		turn(R.id.np_day, last);
		turn(R.id.np_time, 23);
		popup().findViewById(R.id.btn_ok).performClick();
		return String.format("%d-%02d-%02d 23:00:00", year.getValue(), month.getValue(), last);
	}

	/** The end picker's last year, the base month and its day 1, then the base year again: the day
	 * moves up to the base day, as the days before it are hidden there. */
	private String pickEndDayBackInBaseYear() {
		screen.findViewById(R.id.ll_end).performClick();
		NumberPicker year = popup().findViewById(R.id.np_year), day = popup().findViewById(R.id.np_day);
		turn(R.id.np_year, year.getMinValue());
		// The earliest month the base year allows, read while that year is shown.
		int month = ((NumberPicker) popup().findViewById(R.id.np_month)).getMinValue();
		turn(R.id.np_year, year.getMaxValue());
		turn(R.id.np_month, month);
		turn(R.id.np_day, 1);
		// Back in the base year with day 1 chosen, the pop-up raises the day to its new minimum,
		// which is why the expected day is read from day.getMinValue() afterwards.
		turn(R.id.np_year, year.getMinValue());
		turn(R.id.np_time, 23);
		popup().findViewById(R.id.btn_ok).performClick();
		return String.format("%d-%02d-%02d 23:00:00", year.getValue(), month, day.getMinValue());
	}

	/** Opens the address list for the order, taps its first address and hands the result back. */
	private void pickAddress() {
		screen.findViewById(R.id.ll_address).performClick();
		// Request code 14 is the one the carer screen uses when it starts the address list.
		assertEquals(14, shadowOf(screen).getNextStartedActivityForResult().requestCode);
		Intent pick = next(screen);
		assertEquals("order", pick.getStringExtra("from"));
		AddressListActivity addresses = start(AddressListActivity.class, pick);
		ListView list = addresses.findViewById(R.id.list);
		// The rows arrive from the backend; loginWithAddress has made sure there is at least one.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		// Hands the list screen's result back as onActivityResult would, which fills tv_address.
		shadowOf(screen).receiveResult(pick, shadowOf(addresses).getResultCode(),
				shadowOf(addresses).getResultIntent());
	}

	private String loginWithAddress(String mobile) throws Exception {
		String userid = login(mobile);
		// Adds one address before the carer screen opens, so the address list has a first row to
		// pick.
		call("addaddress&userid=" + userid + "&address=ZhongshanRoad8&realname=Wang&birthday=1946-05-01");
		return userid;
	}

	/** The user's unpaid orders: a new user has only served ones before booking. */
	private static JSONArray unpaid(String userid) throws Exception {
		// status=0 selects unpaid orders, and a new user has exactly one after booking, at index
		// 0.
		return call("orderlist&status=0&page=1&userid=" + userid).getJSONArray("data");
	}

	@Test
	public void showsProfileAreasTypesAndInsurance() {
		// Carer 2 with from 1; the expected texts are this carer's data in the backend.
		open("2", "1");
		assertEquals("李桂英 安徽人 38岁 护龄8年 细心耐心，擅长术后护理", text(R.id.tv_name) + " " + text(R.id.tv_hometown) + " "
				+ text(R.id.tv_age) + " " + text(R.id.tv_workyear) + " " + text(R.id.tv_sign));
		assertEquals("玄武区 六合区 白下区 下关区", texts(screen.findViewById(R.id.grid), R.id.tv_name));
		AdapterView<?> types = screen.findViewById(R.id.grid2);
		assertEquals("日间陪护 全天陪护", texts(types, R.id.item_tv));
		assertEquals("120/天", text(R.id.tv_price));

		// Tapping the second type changes the price and the service object, and moves the
		// highlight from row 0 to row 1.
		types.performItemClick(null, 1, 1);
		assertEquals("170/天 生活不能自理、半自理老人", text(R.id.tv_price) + " " + text(R.id.tv_object));
		assertEquals("off on", shown(types, 0) + " " + shown(types, 1));

		screen.findViewById(R.id.ibtn_safe).performClick();
		assertEquals("本平台为每笔订单免费赠送陪护意外险，保额10万元，无需另付保费。",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
		// WeChat payment is refused with a toast instead of being selected.
		screen.findViewById(R.id.ll_wx).performClick();
		waitForToast("尚未开通微信支付");
	}

	@Test
	public void submitWithoutLoginAsksForItAndReloadsAfter() throws Exception {
		open("2", "1");
		((AdapterView<?>) screen.findViewById(R.id.grid2)).performItemClick(null, 1, 1);
		// With no stored user, submit starts LoginActivity for a result with request code 1 before
		// checking any field.
		screen.findViewById(R.id.btn_ok).performClick();
		IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1, login.requestCode);

		login("13930000001");
		// Returning result code 1 makes the screen reload, which brings back the first type and
		// its 120/天 price even though the second type had been chosen.
		shadowOf(screen).receiveResult(login.intent, 1, login.intent);
		waitFor(() -> text(R.id.tv_price).equals("120/天"));
	}

	@Test
	public void formChecksInOrderThenCashOrder() throws Exception {
		String userid = loginWithAddress("13930000002");
		open("3", "1");
		// With nothing chosen the start time is reported first, then, once it is set, the end
		// time.
		submit("请选择开始时间");
		pickStart();
		submit("请选择结束时间");
		assertEquals(pickEnd(), text(R.id.tv_end).substring(0, 11));
		assertEquals(pickEndDayBackInBaseYear(), text(R.id.tv_end));
		assertEquals(pickEndBackInBaseYear(), text(R.id.tv_end));
		// Extracts N from 共N天. The total must be 160.0 per day times N, so 5 days gives "800.0".
		int days = Integer.parseInt(text(R.id.tv_day_number).replaceAll("共(\\d+)天", "$1"));
		assertEquals(String.valueOf(160.0 * days), text(R.id.tv_total));
		submit("请选择陪护地址");
		pickAddress();
		assertEquals("ZhongshanRoad8", text(R.id.tv_address));

		// Nothing listens there: the network fails, and onFinish then reports the empty reply.
		HttpUtil.getClient().setProxy("127.0.0.1", 1);
		try {
			submit("返回值解析错误");
		} finally {
			HttpUtil.getClient().getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}

		// Without the proxy the same form submits and opens OrderActivity with from "new" and the
		// new order's id.
		screen.findViewById(R.id.btn_ok).performClick();
		Intent order = next(screen);
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("new", order.getStringExtra("from"));
		JSONObject row = unpaid(userid).getJSONObject(0);
		// The id in the extra must be the newest unpaid order's id, and its quantity must equal
		// the days booked.
		assertEquals(order.getStringExtra("id") + " 张玉梅 " + days,
				row.getString("order_id") + " " + row.getString("store_name") + " " + row.getString("quantity"));
	}

	@Test
	public void quantityTypeWithAlipay() throws Exception {
		String userid = loginWithAddress("13930000003");
		// Carer 13 with from 2; its second type is sold by quantity, so the end field turns into a
		// quantity field with its own hint.
		open("13", "2");
		((AdapterView<?>) screen.findViewById(R.id.grid2)).performItemClick(null, 1, 1);
		assertEquals("选择购买数量", ((TextView) screen.findViewById(R.id.tv_end)).getHint().toString());
		pickStart();
		submit("请选择陪护时间");
		screen.findViewById(R.id.ll_end).performClick();
		// Confirms the quantity pop-up at its initial value of 1, giving one hour and a total of
		// 40.0.
		popup().findViewById(R.id.btn_ok).performClick();
		assertEquals("1 共1时 40.0", text(R.id.tv_end) + " " + text(R.id.tv_day_number) + " " + text(R.id.tv_total));
		pickAddress();

		screen.findViewById(R.id.ll_ali).performClick();
		// Choosing Alipay still creates the order before payment; when payment is reported as
		// cancelled, the order stays in the unpaid list.
		submit("支付已取消");
		JSONObject detail = call("orderdetail&orderid=" + unpaid(userid).getJSONObject(0).getString("order_id")
				+ "&userid=" + userid).getJSONObject("data");
		// The backend records otype 1, the type's name and 40.00 as the amount to pay.
		assertEquals("1 钟点陪护 40.00", detail.getString("otype") + " " + detail.getString("goods_name") + " "
				+ detail.getString("pay_amount"));
	}

	@Test
	public void unknownCarerShowsTheBackendMessage() {
		screen = start(CarerActivity.class, new Intent().putExtra("id", "999").putExtra("from", "1"));
		waitForToast("护工不存在");
		// open's wait would never end here, so the screen is started directly and the scroll view
		// must stay hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.sv).getVisibility());
	}
}

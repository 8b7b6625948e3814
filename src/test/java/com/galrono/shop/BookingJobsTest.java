/*
 * Robolectric tests of the booking and after-sales screens. They cover the decoration tab's
 * booking buttons, the FreeDesign, FreeHouse and FreePrice forms, the My Appointments list, and
 * the after-sales flow from a completed order to a maintenance request. Each form test fills the
 * fields, picks a time through the dialog, submits, then checks the toast and the last record the
 * server stored.
 */
package com.galrono.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class BookingJobsTest extends ShopTestBase {

	/**
	 * Taps a view and returns the intent it started, for tests that only check where a click
	 * leads.
	 */
	private Intent click(View root, int id) {
		root.findViewById(id).performClick();
		return nextStarted();
	}

	private static int image(ImageView v) {
		// Returns the drawable's resource id, so an icon can be compared with R.drawable
		// constants.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static void press(int which) {
		// Dialog button clicks run through the main looper, so the looper is idled before the
		// outcome is checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private JSONObject last(String table) {
		List<JSONObject> rows = server.records(table);
		return rows.get(rows.size() - 1);
	}

	/**
	 * Field ids in the order fill receives values: DESIGN for FreeDesign, SERVER for both
	 * after-sales forms.
	 */
	private static final int[] DESIGN = { R.id.ed_ds_link, R.id.ed_ds_phone, R.id.ed_ds_city, R.id.ed_ds_address };
	private static final int[] SERVER = { R.id.ed_linkman, R.id.ed_call, R.id.ed_addres, R.id.ed_num, R.id.ed_content };

	@Test
	public void decorationTabOpensBookingFormsCasesAndTabs() {
		View v = tab(1);
		// While logged out, each booking button leads to LoginActivity.
		for (int id : new int[] { R.id.designBtn, R.id.fangBtn, R.id.priceBtn }) {
			assertEquals(LoginActivity.class.getName(), click(v, id).getComponent().getClassName());
		}
		login("13800000001");
		v = tab(1);
		// Each button passes its own type extra, and the form shows the matching title.
		String[][] want = { { "type1", "免费设计" }, { "type2", "免费量房" }, { "type3", "免费报价" } };
		int[] ids = { R.id.designBtn, R.id.fangBtn, R.id.priceBtn };
		for (int i = 0; i < 3; i++) {
			Intent in = click(v, ids[i]);
			assertEquals(FreeDesign.class.getName(), in.getComponent().getClassName());
			assertEquals(want[i][0], in.getStringExtra("type"));
			assertTrue(text(start(FreeDesign.class, in)).contains(want[i][1]));
		}
		assertEquals(FitmentCase.class.getName(), click(v, R.id.fit_case).getComponent().getClassName());
		// kaung opens MainTabHost on tab 3 and shuju opens it on tab 2.
		TabHost tabs = start(MainTabHost.class, click(v, R.id.kaung)).findViewById(R.id.tabhost);
		assertEquals(3, tabs.getCurrentTab());
		tabs = start(MainTabHost.class, click(v, R.id.shuju)).findViewById(R.id.tabhost);
		assertEquals(2, tabs.getCurrentTab());
	}

	@Test
	public void freeDesignBookingIsRecordedAndListedUnderMyAppointments() {
		login("13800000003");
		FreeDesign a = start(FreeDesign.class, new Intent(RuntimeEnvironment.getApplication(), FreeDesign.class)
				.putExtra("type", "type2").putExtra("title", "免费量房"));
		fill(a, DESIGN, "李娜", "13912345678", "广州市", "珠江新城1号");
		a.findViewById(R.id.ed_ds_time).performClick();
		// Confirming the picker without touching it must still write a time in yyyy-MM-dd HH:mm
		// form, as the regex checks.
		press(DialogInterface.BUTTON_POSITIVE);
		String time = ((EditText) a.findViewById(R.id.ed_ds_time)).getText().toString();
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		a.findViewById(R.id.send).performClick();
		waitFor(a::isFinishing);
		assertEquals("预约成功，稍后客服会与您联系", toast());
		JSONObject b = last("bookings");
		assertEquals("13800000003", b.optString("phoneNumber"));
		assertEquals("type2", b.optString("type"));
		assertEquals("李娜", b.optString("contactName"));
		// The booking then appears as the account's only appointment, showing its title, the
		// chosen time and pending status.
		MyOrder o = start(MyOrder.class);
		ListView list = o.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("免费量房\n" + time + "\n待确认\n", text(row(list, 0)));
	}

	@Test
	public void huTypeTilesAndStandAloneFormsBook() {
		HuType h = start(HuType.class);
		// Both tiles open FreeDesign as type4 with the same title extra, and no login is needed.
		for (int id : new int[] { R.id.layout_appre1, R.id.layout_appre2 }) {
			Intent in = click(h.getWindow().getDecorView(), id);
			assertEquals(FreeDesign.class.getName(), in.getComponent().getClassName());
			assertEquals("type4", in.getStringExtra("type"));
			assertEquals("免费预约", in.getStringExtra("title"));
		}
		Activity[] forms = { start(FreeHouse.class), start(FreePrice.class) };
		// Each form has its own ids, and index 4 is the time field, tapped to open the picker. The
		// index added to the contact name tells the two stored records apart.
		int[][] ids = { { R.id.ed_hs_link, R.id.ed_hs_phone, R.id.ed_hs_city, R.id.ed_hs_address, R.id.ed_hs_time },
				{ R.id.ed_pr_link, R.id.ed_pr_phone, R.id.ed_pr_city, R.id.ed_pr_address, R.id.ed_pr_time } };
		for (int i = 0; i < 2; i++) {
			Activity a = forms[i];
			fill(a, ids[i], "王强" + i, "15012345678", "广州市", "体育西路" + i + "号");
			a.findViewById(ids[i][4]).performClick();
			press(DialogInterface.BUTTON_POSITIVE);
			a.findViewById(R.id.send).performClick();
			waitFor(a::isFinishing);
			assertEquals("预约成功，稍后客服会与您联系", toast());
			assertEquals("王强" + i, last("bookings").optString("contactName"));
		}
	}

	@Test
	public void bookingFormRejectsBlankFieldsAndBadPhones() {
		login("13800000003");
		int before = server.records("bookings").size();
		FreeDesign a = start(FreeDesign.class, new Intent(RuntimeEnvironment.getApplication(), FreeDesign.class)
				.putExtra("type", "type1").putExtra("title", "免费设计"));
		fill(a, DESIGN, "李娜", "13912345678", "广州市", "珠江新城1号");
		// Every field except the time is filled, so the blank check fires first. A number starting
		// with 12 then fails the phone check, and nothing is stored or closed.
		a.findViewById(R.id.send).performClick();
		assertEquals("信息不能为空", toast());
		((EditText) a.findViewById(R.id.ed_ds_time)).setText("2030-01-02 10:00");
		((EditText) a.findViewById(R.id.ed_ds_phone)).setText("12912345678");
		a.findViewById(R.id.send).performClick();
		assertEquals("请输入正确的手机号码", toast());
		assertFalse(a.isFinishing());
		assertEquals(before, server.records("bookings").size());
	}

	@Test
	public void myAppointmentsShowKindIconDateAndStatus() {
		login("13800000001");
		Intent in = click(tab(4), R.id.ln_my_order);
		MyOrder o = start(MyOrder.class, in);
		ListView list = o.findViewById(R.id.listview);
		// This account has three appointments, one of each kind and status.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		int[] icons = { R.drawable.wodeyuyue_sheji, R.drawable.wodeyuyue_liangfang, R.drawable.wodeyuyue_baojia };
		String[] want = { "免费设计", "免费量房", "免费报价" };
		String[] status = { "待确认", "已确认", "已过期" };
		for (int i = 0; i < 3; i++) {
			// Each row is rebuilt with another row's view as convertView, chosen by (i + 1) % 3.
			// The adapter must therefore set text and icon afresh on reused views.
			View r = list.getAdapter().getView(i, row(list, (i + 1) % 3), list);
			String t = text(r);
			assertTrue(t, t.matches(want[i] + "\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\n" + status[i] + "\n"));
			assertEquals(icons[i], image(r.findViewById(R.id.image1)));
		}
	}

	@Test
	public void afterSalesRequestFromCompletedOrder() {
		login("13800000001");
		MyService s = start(MyService.class, click(tab(4), R.id.ln_my_service));
		ListView list = s.findViewById(R.id.se_abPullToRefreshListView1);
		// The screen shows a dialog on opening. With completed orders present, its image is ds,
		// the negative button keeps the screen open, and the list holds two orders.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && list.getAdapter().getCount() == 2);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(R.drawable.ds, image(d.findViewById(R.id.imageView)));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(s.isFinishing());
		View r = row(list, 0);
		assertTrue(text(r).startsWith("订单号：\n4\n"));
		// Order 4 has two items and its detail screen lists them; row 1 opens the request form.
		assertTrue(text(r).contains("共\n2\n件商品"));
		r.findViewById(R.id.se_list_line).performClick();
		MyServiceList l = start(MyServiceList.class, nextStarted());
		assertTrue(text(l).contains("共\n2\n件"));
		ListView products = l.findViewById(R.id.myServiceListListView1);
		r = row(products, 1);
		assertTrue(text(r).contains("节水连体马桶\n数量：\n1\n"));
		r.findViewById(R.id.my_selt_relat).performClick();
		MyServer f = start(MyServer.class, nextStarted());
		// The form arrives with the order id already filled in.
		assertEquals("4", ((EditText) f.findViewById(R.id.ed_indent)).getText().toString());
		fill(f, SERVER, "张伟", "13800000001", "新港西路6号", "1", "马桶漏水");
		f.findViewById(R.id.btn_com).performClick();
		waitFor(() -> "售后申请已提交".equals(toast()));
		Intent next = nextStarted();
		// Submitting from this path returns to MainTabHost on tab 4.
		assertEquals(MainTabHost.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra("tag", 0));
		JSONObject m = last("maintenance");
		assertEquals("13800000001", m.optString("phoneNumber"));
		assertEquals("4", m.optString("orderId"));
		assertEquals("马桶漏水", m.optString("description"));
	}

	@Test
	public void afterSalesWithoutCompletedOrdersShowsNoticeAndCloses() {
		login("13800000003");
		MyService s = start(MyService.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Without completed orders the dialog shows llj, and both the negative button and a plain
		// dismiss close the screen.
		assertEquals(R.drawable.llj, image(d.findViewById(R.id.imageView)));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(s.isFinishing());
		MyService again = start(MyService.class);
		// The check waits for a dialog other than the first, since the latest-dialog lookup would
		// otherwise still return it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(again.isFinishing());
	}

	@Test
	public void maintenanceFormsCheckFieldsAndStandAloneFormRecords() {
		login("13800000001");
		Activity[] forms = { start(MyServer.class), start(MyServe.class) };
		for (Activity f : forms) {
			// The empty address triggers the blank check, and the phone starting with 12 then
			// triggers the format check, on both forms.
			fill(f, SERVER, "张伟", "13800000001", "", "1", "地板起鼓");
			((EditText) f.findViewById(R.id.ed_indent)).setText("5");
			f.findViewById(R.id.btn_com).performClick();
			assertEquals("输入的信息不能为空", toast());
			fill(f, SERVER, "张伟", "12800000001", "天河区翠湖花园", "1", "地板起鼓");
			f.findViewById(R.id.btn_com).performClick();
			assertEquals("请输入正确的手机号码", toast());
		}
		// No rejected submission reached the server.
		assertEquals(0, server.records("maintenance").size());
		Activity f = forms[1];
		((EditText) f.findViewById(R.id.ed_call)).setText("13800000001");
		f.findViewById(R.id.btn_com).performClick();
		waitFor(f::isFinishing);
		assertEquals("售后申请已提交", toast());
		assertEquals("5", last("maintenance").optString("orderId"));
		assertEquals("地板起鼓", last("maintenance").optString("description"));
	}
}

/*
 * Covers the cart, order confirmation with red packets, the order list by status, order details,
 * payment and the red packet list, against records the test backend reseeds for each test. Tests
 * log a seeded user in through saved prefs, start screens with intents, wait on the main looper
 * for answers, then check the views and the server records the taps changed.
 */
package com.galrono.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import bank.BankGateway;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class OrderJobsTest extends ShopTestBase {
	/**
	 * Packet radio buttons are checked by this id plus 1 and plus 2, so ids in PACKET_ID + 1 to
	 * PACKET_ID + 52 may belong only to fields named reserved_packet_.
	 */
	private static final int PACKET_ID = 2131361931;

	/**
	 * Returns once the list has an adapter with at least one row; a list that stays empty fails
	 * after waitFor's ten seconds.
	 */
	private ListView list(Activity a, int id) {
		ListView l = a.findViewById(id);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
		return l;
	}

	@Test
	public void cartTotalsQuantitiesRemovalAndChecks() {
		login("13800000001");
		MyShop a = start(MyShop.class);
		ListView l = list(a, R.id.abPullToRefreshListView1);
		assertEquals(2, l.getAdapter().getCount());
		assertTrue(text(row(l, 0)).contains("抛釉墙砖300×600\n亮面易清洁，厨卫适用\n￥\n45\n－\n10\n＋"));
		TextView total = a.findViewById(R.id.data).findViewById(R.id.tv_price);
		a.findViewById(R.id.tv_jiesuan).performClick();
		assertEquals("您未选择任何商品！", toast());

		((CheckBox) row(l, 1).findViewById(R.id.ch_select)).setChecked(true);
		// Row 1 alone totals 329.0; select-all adds row 0's 10 × 45 = 450, giving 779.0.
		assertEquals("329.0", total.getText().toString());
		((CheckBox) a.findViewById(R.id.ch_all)).setChecked(true);
		row(l, 0);
		assertEquals("779.0", total.getText().toString());

		row(l, 0).findViewById(R.id.tv_add).performClick();
		waitFor(() -> "824.0".equals(total.getText().toString()));
		assertEquals("11", record("cart", "id", "1").optString("productAmount"));
		row(l, 1).findViewById(R.id.tv_reduce).performClick();
		assertEquals("商品数量不能小于1", toast());
		assertEquals("1", record("cart", "id", "2").optString("productAmount"));
		a.findViewById(R.id.tv_jiesuan).performClick();
		Intent confirm = nextStarted();
		// The confirm intent carries cartLineId:amount pairs joined by commas, and the summed
		// quantity 11 + 1 = 12.
		assertEquals("1:11,2:1", confirm.getStringExtra("prodListString"));
		assertEquals(12, confirm.getIntExtra("totalNumber", 0));

		// The row body opens the product by its product id 9, not by the cart line id 2.
		row(l, 1).findViewById(R.id.relat).performClick();
		Intent product = nextStarted();
		assertEquals(HomeBuildDetails.class.getName(), product.getComponent().getClassName());
		assertEquals("9", product.getStringExtra("productId"));

		// upload turns the bottom action into 移除, so the same tv_jiesuan click now deletes the
		// ticked line from server and list.
		a.findViewById(R.id.upload).performClick();
		assertEquals("移除", text(a, R.id.tv_jiesuan));
		((CheckBox) row(l, 1).findViewById(R.id.ch_select)).setChecked(true);
		a.findViewById(R.id.tv_jiesuan).performClick();
		waitFor(() -> l.getAdapter().getCount() == 1);
		assertNull(record("cart", "id", "2"));
		assertEquals(1, server.records("cart").stream().filter(c -> c.optString("phoneNumber").equals("13800000001")).count());
	}

	@Test
	public void confirmOrderWithRedPacket() throws Exception {
		JSONObject user = login("13800000001");
		MyShop shop = start(MyShop.class);
		ListView l = list(shop, R.id.abPullToRefreshListView1);
		((CheckBox) shop.findViewById(R.id.ch_all)).setChecked(true);
		row(l, 0);
		shop.findViewById(R.id.tv_jiesuan).performClick();
		Intent next = nextStarted();
		assertEquals(MyShopIndent.class.getName(), next.getComponent().getClassName());

		MyShopIndent a = start(MyShopIndent.class, next);
		RadioGroup packets = a.findViewById(R.id.radioGroup1);
		// Waits for three radio buttons, two packets plus the no-packet choice, and for the
		// recipient to load.
		waitFor(() -> packets.getChildCount() == 3 && text(a, R.id.tv_name).length() > 0);
		// Quantity 11 is 10 + 1 from both lines, and 779.0 is their summed price.
		assertEquals("11", text(a, R.id.tv_num));
		assertEquals("￥779.0", text(a, R.id.productAmount));
		assertEquals("张伟", text(a, R.id.tv_name));
		assertEquals("13800000001", text(a, R.id.tv_phone));
		assertEquals("广州市天河区中山大道88号翠湖花园8栋1202", text(a, R.id.tv_addres));
		assertEquals("2", text(a, R.id.tv_use_pack));
		assertEquals("新人红包 ￥20\n限时红包 ￥10\n不使用红包\n", text(packets));
		// No declared id other than the reserved_packet_ fields may fall in the range the packet
		// buttons use.
		for (Field f : R.id.class.getFields()) {
			int id = f.getInt(null);
			assertTrue(f.getName(), f.getName().startsWith("reserved_packet_") || id <= PACKET_ID || id > PACKET_ID + 52);
		}

		// The 20 packet gives 779 − 20 = 759.0, radio0 removes the discount again, and the 10
		// packet gives 769.0.
		packets.check(PACKET_ID + 1);
		assertEquals("759.0", text(a, R.id.tv_price));
		assertEquals("- ￥20.0", text(a, R.id.redPacketAmount));
		packets.check(R.id.radio0);
		assertEquals("779.0", text(a, R.id.tv_price));
		packets.check(PACKET_ID + 2);
		assertEquals("769.0", text(a, R.id.tv_price));

		// Confirming with the 10 packet stores an order with status 0 and sum 769.00 at two
		// decimals, sets packet record 2 to status 2 and opens MyIndent on 待付款.
		a.findViewById(R.id.tv_affirm).performClick();
		waitFor(() -> "下单成功！".equals(toast()));
		Intent orders = nextStarted();
		assertEquals(MyIndent.class.getName(), orders.getComponent().getClassName());
		assertEquals("待付款", orders.getStringExtra("tag"));
		List<JSONObject> all = server.records("orders");
		JSONObject order = all.get(all.size() - 1);
		assertEquals(user.optString("phoneNumber"), order.optString("phoneNumber"));
		assertEquals("769.00", order.optString("sum"));
		assertEquals("0", order.optString("status"));
		assertTrue(order.optString("address").startsWith("广州市天河区中山大道88号翠湖花园8栋1202 张伟"));
		assertEquals(2, order.getJSONArray("products").length());
		assertEquals("10", order.getJSONArray("products").getJSONObject(0).optString("amount"));
		assertEquals("2", record("red_packets", "id", "2").optString("status"));

		// The 付款 tab now lists two unpaid orders, the new one first by its orderId.
		MyIndent indent = start(MyIndent.class, orders);
		Fragment unpaid = indent.getSupportFragmentManager().findFragmentByTag("付款");
		ListView ol = unpaid.getView().findViewById(R.id.myIndentList);
		waitFor(() -> ol.getAdapter().getCount() == 2);
		assertTrue(text(row(ol, 0)).startsWith(order.optString("orderId") + "\n"));
		// A second confirm while the create-order servlet fails shows the failure toast.
		server.fail("AppCreateOrderServlet");
		a.findViewById(R.id.tv_affirm).performClick();
		waitFor(() -> "下单失败,网络不给力？".equals(toast()));
	}

	/**
	 * Selects tab index, waits until the fragment tagged tag has a view and its list has rows,
	 * then returns that list.
	 */
	private ListView tab(MyIndent a, int index, String tag) {
		android.support.v4.app.FragmentTabHost tabs = a.findViewById(R.id.tabhost);
		tabs.setCurrentTab(index);
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		ListView l = a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.myIndentList);
		waitFor(() -> l.getAdapter().getCount() > 0);
		return l;
	}

	@Test
	public void myOrdersByStatusOpenAndCancel() throws Exception {
		login("13800000001");
		Intent open = fromMeTab(R.id.ln_my_main);
		assertEquals(MyIndent.class.getName(), open.getComponent().getClassName());
		MyIndent a = start(MyIndent.class, open);
		ListView all = tab(a, 0, "全部");
		// Rows start with order id then its date cut to 16 characters; order 1 is 329.00 awaiting
		// payment with cancel and pay actions, order 2 awaits shipping.
		assertEquals(5, all.getAdapter().getCount());
		String first = text(row(all, 0));
		assertTrue(first.startsWith("1\n" + record("orders", "orderId", "1").optString("PADDate").substring(0, 16) + "\n"));
		assertTrue(first.contains("1\n329.00\n待付款\n取消订单\n去付款"));
		assertTrue(text(row(all, 1)).contains("2\n1079.00\n待发货"));
		assertEquals(View.VISIBLE, row(all, 1).findViewById(R.id.my_it_img2).getVisibility());
		assertTrue(text(row(all, 3)).contains("已完成"));

		// A new order 9 with status 1 and order 4's date joins the 待发货 tab after order 2.
		server.add("orders", new JSONObject().put("orderId", "9").put("phoneNumber", "13800000001").put("status", "1").put("sum", "0.00")
				.put("PADDate", record("orders", "orderId", "4").optString("PADDate")).put("products", ""));
		ListView paid = tab(a, 2, "待发货");
		assertTrue(text(row(paid, 0)).startsWith("2\n"));
		assertTrue(text(row(paid, 1)).startsWith("9\n"));
		ListView shipped = tab(a, 3, "待收货");
		assertEquals(1, shipped.getAdapter().getCount());
		assertTrue(text(row(shipped, 0)).contains("1299.00\n待收货"));

		ListView unpaid = tab(a, 1, "付款");
		assertEquals(1, unpaid.getAdapter().getCount());
		row(unpaid, 0).findViewById(R.id.my_it_linear).performClick();
		Intent details = nextStarted();
		assertEquals(MyIndetDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("1", details.getStringExtra("orderId"));

		// The negative button keeps order 1; the positive one deletes it on the server, empties
		// the unpaid list and toasts.
		row(unpaid, 0).findViewById(R.id.my_it_cancel).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(record("orders", "orderId", "1") != null);
		row(unpaid, 0).findViewById(R.id.my_it_cancel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> unpaid.getAdapter().getCount() == 0);
		assertNull(record("orders", "orderId", "1"));
		assertEquals("订单已取消", toast());
	}

	@Test
	public void orderDetailsShowProductsAndRecipient() {
		login("13800000001");
		MyIndetDetails a = start(MyIndetDetails.class,
				new Intent(RuntimeEnvironment.getApplication(), MyIndetDetails.class).putExtra("orderId", "2"));
		ListView l = list(a, R.id.notListView);
		waitFor(() -> text(a, R.id.my_it_de_name).length() > 0);
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("净味内墙乳胶漆\n399\n2\n", text(row(l, 0)));
		assertEquals("2", text(a, R.id.tv_ba_num));
		assertEquals("1079.00", text(a, R.id.my_it_de_amount));
		assertEquals(record("orders", "orderId", "2").optString("PADDate").substring(0, 16), text(a, R.id.my_it_time));
		assertEquals("张伟", text(a, R.id.my_it_de_name));
		assertEquals("13800000001", text(a, R.id.my_it_de_phone));
		assertEquals("广州市天河区中山大道88号翠湖花园8栋1202", text(a, R.id.my_it_de_address));
	}

	@Test
	public void payingAnUnpaidOrderDoesNotGoThrough() {
		login("13800000001");
		MyIndent orders = start(MyIndent.class, new Intent(RuntimeEnvironment.getApplication(), MyIndent.class).putExtra("tag", "待付款"));
		ListView unpaid = tab(orders, 1, "付款");
		// Paying unpaid order 1 opens CCBPay showing its id and 329.00.
		row(unpaid, 0).findViewById(R.id.pay11).performClick();
		Intent pay = nextStarted();
		assertEquals(CCBPay.class.getName(), pay.getComponent().getClassName());
		CCBPay a = start(CCBPay.class, pay);
		assertEquals("订单号：1", text(a, R.id.pay_order_id));
		assertEquals("金额：￥329.00", text(a, R.id.pay_price));
		// While BankGateway answers unpaid, the order keeps status 0; try/finally restores that
		// answer even if the click throws, so later tests start unpaid.
		a.findViewById(R.id.pay_btn).performClick();
		assertEquals("支付未成功，订单仍为待付款", text(a, R.id.pay_result));
		assertEquals("0", record("orders", "orderId", "1").optString("status"));
		BankGateway.setAnswerPaid(true);
		try {
			a.findViewById(R.id.pay_btn).performClick();
		} finally {
			BankGateway.setAnswerPaid(false);
		}
		assertEquals("支付成功", text(a, R.id.pay_result));
		// After success the pay button is disabled.
		assertFalse(a.findViewById(R.id.pay_btn).isEnabled());
	}

	/**
	 * Drains intents already started, so the one returned is what this click started, or null if
	 * none.
	 */
	private Intent fromMeTab(int id) {
		View me = tab(4);
		while (nextStarted() != null) {
		}
		me.findViewById(id).performClick();
		return nextStarted();
	}

	@Test
	public void redPacketsFromTheMeTab() {
		assertEquals(LoginActivity.class.getName(), fromMeTab(R.id.ln_my_test).getComponent().getClassName());
		login("13800000001");
		Intent next = fromMeTab(R.id.ln_my_test);
		assertEquals(MyPacket.class.getName(), next.getComponent().getClassName());
		MyPacket a = start(MyPacket.class, next);
		ListView l = list(a, R.id.my_pack_listview);
		// Of four packets, row 1 is the 10 限时红包 about to expire and row 3 the expired 春季红包.
		assertEquals(4, l.getAdapter().getCount());
		View expiring = row(l, 1);
		assertTrue(text(expiring).contains("10\n限时红包\n" + record("red_packets", "id", "2").optString("date").substring(0, 16)));
		assertTrue(text(expiring).contains("即将\n过期"));
		assertFalse(text(expiring).contains("已过期"));
		View expired = row(l, 3);
		assertTrue(text(expired).contains("春季红包"));
		assertTrue(text(expired).contains("已过期"));
		assertFalse(text(expired).contains("即将"));
		// Each row is rebuilt over the other's view as convertView, checking that the adapter
		// clears a stale expiry label when it reuses a row.
		assertFalse(text(l.getAdapter().getView(3, row(l, 1), l)).contains("即将"));
		assertFalse(text(l.getAdapter().getView(1, expired, l)).contains("已过期"));
		assertEquals("4", text(a, R.id.tv_news));
	}
}

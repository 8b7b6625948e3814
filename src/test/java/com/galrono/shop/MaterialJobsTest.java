/*
 * Drives the building-materials screens against the test backend: category tab and search, the
 * paged, sorted and brand-filtered product list, details with trade prices behind a code, the
 * cart, login gating and reviews. Each test starts activities from intents, waits on the main
 * looper until network answers reach the views, then checks both screens and server records.
 */
package com.galrono.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MaterialJobsTest extends ShopTestBase {

	/**
	 * Extras come as key, value pairs; an odd count makes extras[k + 1] run past the array and
	 * throw.
	 */
	private static Intent intent(Class<?> c, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return i;
	}

	@SuppressWarnings("unchecked")
	private static String first(AbsListView list) {
		return ((Map<String, String>) list.getAdapter().getItem(0)).get("productName");
	}

	/** Lays the list out tall enough to show every row, which reaches its end. */
	private static void layout(View v) {
		v.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40000, MeasureSpec.AT_MOST));
		v.layout(0, 0, 480, v.getMeasuredHeight());
	}

	@Test
	public void materialsTabListsClassesAndOpensProductLists() {
		MainTabHost host = start(MainTabHost.class, intent(MainTabHost.class).putExtra("tag", 2));
		Main2 tab = (Main2) host.getSupportFragmentManager().findFragmentByTag("家居建材");
		ListView classes = tab.getView().findViewById(R.id.listView);
		GridView grid = tab.getView().findViewById(R.id.bu_grid);
		// Three classes load, and the grid starts on the first class's three entries.
		waitFor(() -> count(classes) == 3);
		assertEquals("基础建材\n", text(row(classes, 0)));
		assertEquals("瓷砖\n", text(row(grid, 0)));
		assertEquals(3, count(grid));
		ImageView pic = row(grid, 0).findViewById(R.id.bu_img);
		// Passes only once the grid picture is a decoded bitmap 160 pixels wide, so the image
		// download has finished.
		waitFor(() -> pic.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 160);
		// Picking the second class swaps the grid to its two entries; tapping the second passes
		// its id 22 and name to HomeBuild.
		classes.performItemClick(row(classes, 1), 1, 1);
		assertEquals(2, count(grid));
		assertEquals("橱柜\n", text(row(grid, 1)));
		grid.performItemClick(row(grid, 1), 1, 1);
		Intent i = nextStarted();
		assertEquals(HomeBuild.class.getName(), i.getComponent().getClassName());
		assertEquals("22", i.getStringExtra("id"));
		assertEquals("橱柜", i.getStringExtra("titleText"));
		((EditText) tab.getView().findViewById(R.id.ed_bu_input)).setText("灯");
		// The search button sends the typed text as the key extra; HomeBuild then titles itself 搜索
		// plus the key and lists the two matches.
		tab.getView().findViewById(R.id.bu_btn).performClick();
		i = nextStarted();
		assertEquals(HomeBuild.class.getName(), i.getComponent().getClassName());
		assertEquals("灯", i.getStringExtra("key"));
		HomeBuild search = start(HomeBuild.class, i);
		ListView list = search.findViewById(R.id.abPullToRefreshListView1);
		waitFor(() -> count(list) == 2);
		assertEquals("搜索灯", text(search, R.id.it_name));
		assertTrue(text(row(list, 0)).startsWith("LED客厅吸顶灯\n三色调光，护眼无频闪\n￥329\n(已售420件)"));
	}

	@Test
	public void productListPagesSortsFiltersAndOpensDetails() throws Exception {
		// Empty id and key give the unfiltered list, whose first page is 20 rows.
		HomeBuild a = start(HomeBuild.class, intent(HomeBuild.class, "id", "", "key", ""));
		ListView list = a.findViewById(R.id.abPullToRefreshListView1);
		waitFor(() -> count(list) == 20);
		// With the products servlet failing, laying the list out to its end asks for the next
		// page; the failure toasts and leaves 20 rows.
		server.fail("AppProductsServlet");
		layout(list);
		waitFor(() -> "网络不给力，请稍后再试...".equals(toast()));
		assertEquals(20, count(list));
		// After reset, reaching the end again loads the one remaining product, 21 in all, and a
		// pull-down refresh goes back to the first 20.
		server.reset();
		layout(list);
		waitFor(() -> count(list) == 21);
		pullDown(list);
		waitFor(() -> count(list) == 20);

		a = start(HomeBuild.class, intent(HomeBuild.class, "id", "11", "titleText", "瓷砖"));
		ListView tiles = a.findViewById(R.id.abPullToRefreshListView1);
		waitFor(() -> count(tiles) == 14);
		assertEquals("瓷砖", text(a, R.id.it_name));
		TextView price = a.findViewById(R.id.priceLevel), sales = a.findViewById(R.id.saleVolume);
		int active = a.getResources().getColor(R.color.titleBar);
		// The first click on sales puts 花砖1号 first and colours the sales label titleBar; a second
		// click puts 抛釉墙砖 first.
		a.findViewById(R.id.saleLayout).performClick();
		waitFor(() -> first(tiles).startsWith("花砖1号"));
		assertEquals(active, sales.getCurrentTextColor());
		a.findViewById(R.id.saleLayout).performClick();
		waitFor(() -> first(tiles).startsWith("抛釉墙砖"));
		// Price sorting toggles the same way with its own leaders and takes the active colour from
		// sales; returning to sales starts again from its first-click order.
		a.findViewById(R.id.priceLayout).performClick();
		waitFor(() -> first(tiles).startsWith("花砖1号"));
		a.findViewById(R.id.priceLayout).performClick();
		waitFor(() -> first(tiles).startsWith("大理石纹通体砖"));
		assertEquals(active, price.getCurrentTextColor());
		assertFalse(active == sales.getCurrentTextColor());
		a.findViewById(R.id.saleLayout).performClick();
		waitFor(() -> first(tiles).startsWith("花砖1号"));
		a.findViewById(R.id.saleLayout).performClick();
		waitFor(() -> first(tiles).startsWith("抛釉墙砖"));

		// The dialog lists two brands; picking 东方陶瓷 narrows the list to two tiles and writes the
		// brand into the filter label.
		a.findViewById(R.id.brandLayout).performClick();
		ShadowAlertDialog brands = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("东方陶瓷", brands.getItems()[0]);
		assertEquals(2, brands.getItems().length);
		brands.clickOnItem(0);
		waitFor(() -> count(tiles) == 2);
		assertEquals("东方陶瓷", ((TextView) a.findViewById(R.id.brand)).getText());

		row(tiles, 0).findViewById(R.id.bu_list_relat).performClick();
		Intent i = nextStarted();
		assertEquals(HomeBuildDetails.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("productId"));
		assertEquals("仿古地砖600×600", i.getStringExtra("productName"));
		// Once every server product's 东方陶瓷 brand is renamed, picking the first brand again leaves
		// the list empty.
		for (JSONObject p : server.records("products")) {
			p.put("brand", p.optString("brand").replace("东方陶瓷", "停售"));
		}
		a.findViewById(R.id.brandLayout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> count(tiles) == 0);
	}

	/**
	 * Returns the controller so callers can drive the lifecycle later; the wait ends when
	 * scrollView1 and relativeLayout2 are both shown.
	 */
	private ActivityController<HomeBuildDetails> details(String productId) {
		ActivityController<HomeBuildDetails> c = Robolectric.buildActivity(HomeBuildDetails.class,
				intent(HomeBuildDetails.class, "productId", productId, "productName", "商品")).setup();
		HomeBuildDetails a = c.get();
		waitFor(() -> a.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE
				&& a.findViewById(R.id.relativeLayout2).getVisibility() == View.VISIBLE);
		return c;
	}

	@Test
	public void detailsShowTheProductAFiveStarReviewAndTradePricesForTheCode() {
		HomeBuildDetails a = details("1").get();
		String t = text(a);
		// Each value only has to appear somewhere in the window's shown text; the message names
		// the missing one.
		for (String s : new String[] { "仿古地砖600×600", "防滑耐磨，适合客厅", "￥89", "320", "79", "600×600mm/片", "50%",
				"13800000001", "第二次购买，依旧满意" }) {
			assertTrue(s, t.contains(s));
		}
		assertEquals(5f, ((RatingBar) a.findViewById(R.id.bu_ratbar)).getRating(), 0);
		// Without a session the vipLin block stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.vipLin).getVisibility());

		login("13800000001");
		a = details("1").get();
		EditText code = a.findViewById(R.id.editText1);
		View prices = a.findViewById(R.id.anHao);
		// A wrong code keeps trade prices hidden; the right one shows them at once, without a
		// button press, hides the code field and lists 75, 72 and 70.
		code.setText("ajyh");
		assertEquals(View.GONE, prices.getVisibility());
		code.setText("ajyg");
		assertEquals(View.VISIBLE, prices.getVisibility());
		assertEquals(View.GONE, code.getVisibility());
		assertTrue(text(prices).contains("￥75\n") && text(prices).contains("￥72\n") && text(prices).contains("￥70\n"));
	}

	private JSONObject cartLine(String phone, String productId) {
		for (JSONObject c : server.records("cart")) {
			if (c.optString("phoneNumber").equals(phone) && c.optString("productId").equals(productId)) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void addToCartRecordsOneMoreAndCartOpensMyShop() {
		login("13800000001");
		HomeBuildDetails a = details("1").get();
		// The first add creates a line with amount 1; the second raises that same line to 2 rather
		// than adding another.
		a.findViewById(R.id.bto_addcar).performClick();
		waitFor(() -> cartLine("13800000001", "1") != null);
		waitFor(() -> "恭喜,商品加入购物车成功！".equals(toast()));
		assertEquals("1", cartLine("13800000001", "1").optString("productAmount"));
		a.findViewById(R.id.bto_addcar).performClick();
		waitFor(() -> "2".equals(cartLine("13800000001", "1").optString("productAmount")));
		a.findViewById(R.id.bto_turn2cart).performClick();
		assertEquals(MyShop.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void cartAndReviewNeedLoginAndWorkAfterIt() {
		ActivityController<HomeBuildDetails> c = details("1");
		// Without a session each of the three buttons starts LoginActivity instead of acting.
		for (int id : new int[] { R.id.bto_addcar, R.id.bto_turn2cart, R.id.bu_de_comment }) {
			c.get().findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		}
		// Idling first lets any queued work run, so the cart is checked to still hold only its two
		// seeded lines.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, server.records("cart").size());
		login("13800000003");
		// With the session now saved, the activity is cycled through stop and restart before the
		// add is retried, which succeeds with amount 1.
		c.pause().stop().restart().start().resume();
		c.get().findViewById(R.id.bto_addcar).performClick();
		waitFor(() -> "恭喜,商品加入购物车成功！".equals(toast()));
		assertEquals("1", cartLine("13800000003", "1").optString("productAmount"));
	}

	/**
	 * Idling after the switch lets the tag's fragment create its view before its list is read.
	 */
	private ListView evalList(ProductEval a, String tag) {
		TabHost tabs = a.findViewById(R.id.tabhost);
		tabs.setCurrentTabByTag(tag);
		shadowOf(Looper.getMainLooper()).idle();
		return a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.myIndentList);
	}

	@Test
	public void reviewTabsShowCountsAndListEachLevelFiveAPage() {
		ProductEval a = start(ProductEval.class, intent(ProductEval.class, "productId", "1"));
		TabHost tabs = a.findViewById(R.id.tabhost);
		// Each indicator's label, brackets and count sit in separate TextViews, so text() puts
		// them on separate lines; 全部 shows no count.
		String[] expected = { "全部\n", "好评\n(\n3\n)\n", "中评\n(\n2\n)\n", "差评\n(\n1\n)\n" };
		String[] tags = { "全部", "好评", "中评", "差评" };
		for (int i = 0; i < 4; i++) {
			View indicator = shadowOf(shadowOf(tabs).getSpecByTag(tags[i])).getIndicatorAsView();
			String want = expected[i];
			waitFor(() -> want.equals(text(indicator)));
		}
		ListView all = evalList(a, "全部");
		// The all tab loads five rows first; reaching the end loads the sixth, matching the 3 + 2
		// + 1 counts above.
		waitFor(() -> count(all) == 5);
		assertTrue(text(row(all, 0)).startsWith("13800000003\n"));
		assertTrue(text(row(all, 0)).contains("包装有破损"));
		layout(all);
		waitFor(() -> count(all) == 6);
		server.fail("AppProductScoreServlet");
		pullDown(all);
		waitFor(() -> "网络不给力，请稍后再试...".equals(toast()));
		assertEquals(6, count(all));
		server.reset();
		ListView mid = evalList(a, "中评");
		waitFor(() -> count(mid) == 2);
		assertTrue(text(row(mid, 1)).contains("质量一般，有两片边角破损"));
		assertEquals(3f, ((RatingBar) row(mid, 1).findViewById(R.id.pr_ratbar)).getRating(), 0);
	}

	@Test
	public void writeReviewStoresItWithItsScore() {
		login("13800000003");
		HomeBuildDetails d = details("4").get();
		d.findViewById(R.id.bu_de_comment).performClick();
		Intent i = nextStarted();
		assertEquals("4", i.getStringExtra("productId"));
		Evaluate e = start(Evaluate.class, i);
		assertTrue(text(e).contains("橡木实木复合地板"));
		((RatingBar) e.findViewById(R.id.small_ratingbar)).setRating(3);
		EditText input = e.findViewById(R.id.bu_de_input);
		// Whitespace-only text counts as empty: it toasts and the page stays open.
		input.setText("  ");
		e.findViewById(R.id.habting).performClick();
		assertEquals("请输入内容", toast());
		assertFalse(e.isFinishing());
		input.setText("安装后很平整");
		// A valid review closes the page and is stored with product, phone, score 3 and content;
		// that score files it under 中评 for product 4, which then lists it first of two.
		e.findViewById(R.id.habting).performClick();
		waitFor(e::isFinishing);
		assertEquals("评价成功", toast());
		JSONObject r = server.records("reviews").get(server.records("reviews").size() - 1);
		assertEquals("4|13800000003|3|安装后很平整", r.optString("productId") + "|" + r.optString("phoneNumber") + "|"
				+ r.optString("score") + "|" + r.optString("content"));
		ListView mid = evalList(start(ProductEval.class, intent(ProductEval.class, "productId", "4")), "中评");
		waitFor(() -> count(mid) == 2);
		assertTrue(text(row(mid, 0)).contains("安装后很平整"));
	}
}

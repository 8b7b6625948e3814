/*
 * Robolectric tests for the estate screens: the channel reached from home, the paged house list
 * with its refresh and price, city and acreage filters, estate details with galleries, tags, flats
 * and reservation, the failure toast, and the picture and 360 viewer. next fails with a clear
 * message when nothing started and checks the class of what did; details starts HouseDetails with
 * the same houseId and houseName extras that the list and channel send. Tests add or edit
 * server.records before starting a screen, so the screen loads those rows.
 */
package com.galrono.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.ab.view.AbPlayView;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class HouseJobsTest extends ShopTestBase {

	private Intent next(Class<?> c) {
		Intent i = nextStarted();
		// Without this check, an empty queue would fail as a null pointer on the line below.
		assertNotNull("nothing started", i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * An image counts as loaded once it has a drawable, which is what the waits on pictures
	 * fetched in the background test.
	 */
	private static boolean shown(ImageView v) {
		return v.getDrawable() != null;
	}

	private HouseDetails details(String id, String name) {
		return start(HouseDetails.class, new Intent(RuntimeEnvironment.getApplication(), HouseDetails.class)
				.putExtra("houseId", id).putExtra("houseName", name));
	}

	private static ListView flats(HouseDetails d) {
		return d.findViewById(R.id.listView);
	}

	private static View reserveButton(HouseDetails d, int pos) {
		return row(flats(d), pos).findViewById(R.id.hu_de_list_reser);
	}

	@Test
	public void channelFromHomeShowsAdsAndEstatesAndOpensThem() {
		tab(0).findViewById(R.id.tv_home_more).performClick();
		HouseChannel ch = start(HouseChannel.class, next(HouseChannel.class));
		GridView grid = ch.findViewById(R.id.gridView1);
		AbPlayView ads = ch.findViewById(R.id.abPlayView1);
		// Details are read only once the grid is filled, the ads are flipping and the top image
		// has loaded.
		waitFor(() -> grid.getAdapter() != null && ads.isFlipping() && shown(ch.findViewById(R.id.imageView1)));
		assertEquals(2, ads.getChildCount());
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals("翠湖花园\n3800元/平米\n天河区中山大道88号\n", text(row(grid, 0)));
		// A null view is passed, so only position 1 reaches the handler; it must still open estate
		// "2".
		grid.performItemClick(null, 1, 1);
		Intent open = next(HouseDetails.class);
		assertEquals("2", open.getStringExtra("houseId"));
		HouseDetails d = start(HouseDetails.class, open);
		waitFor(() -> text(d, R.id.tv_de_price).length() > 0);
		assertEquals("5600", text(d, R.id.tv_de_price));
		ch.findViewById(R.id.tv_houselist).performClick();
		next(HouseList.class);
	}

	@Test
	public void listPagesRefreshesAndOpensDetails() throws Exception {
		// Twenty extra estates on top of the five seeded ones make 25, so the first page holds 20
		// and scrolling to its end adds the last 5.
		for (int i = 0; i < 20; i++) {
			server.add("houses", new JSONObject().put("houseId", "9" + i).put("houseName", "新盘" + i).put("price", "9000")
					.put("acreage", "200").put("city", "北京市").put("street", "街" + i).put("imageurl", ""));
		}
		HouseList list = start(HouseList.class);
		ListView lv = list.findViewById(R.id.abPullToRefreshListView1);
		waitFor(() -> lv.getAdapter().getCount() == 20);
		lv.setSelection(19);
		waitFor(() -> lv.getAdapter().getCount() == 25);
		// Item 24 is the last one added, so added rows come after the seeded ones.
		assertEquals("新盘19", ((Map<?, ?>) lv.getAdapter().getItem(24)).get("houseName"));
		// Renaming record 0 before the pull-down checks that a refresh fetches the first page
		// again and shows the new name.
		server.records("houses").get(0).put("houseName", "翠湖花园二期");
		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pullDown(lv);
		waitFor(() -> lv.getAdapter().getCount() == 20);
		View row = row(lv, 0);
		assertTrue(text(row), text(row).contains("翠湖花园二期\n"));
		lv.performItemClick(row, 0, 0);
		Intent open = next(HouseDetails.class);
		assertEquals("1", open.getStringExtra("houseId"));
		assertEquals("翠湖花园二期", open.getStringExtra("houseName"));
		// A failed refresh keeps the 20 rows already shown.
		server.fail("AppHouseListPageServlet");
		pullDown(lv);
		waitFor(() -> "网络不给力，请稍后再试...".equals(toast()));
		assertEquals(20, lv.getAdapter().getCount());
	}

	@Test
	public void filtersNarrowTheListAndShowTheChoice() {
		HouseList list = start(HouseList.class);
		ListView lv = list.findViewById(R.id.abPullToRefreshListView1);
		waitFor(() -> lv.getAdapter().getCount() == 5);
		list.findViewById(R.id.layout_price).performClick();
		// price3 narrows the five estates to two and shows its range label.
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.price3, 0);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("4000-6000元", text(list, R.id.priceLevel));
		list.findViewById(R.id.layout_city).performClick();
		// The city filter uses a started-for-result picker; its result is delivered by hand below.
		Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
		CitySelectActivity cities = start(CitySelectActivity.class, pick);
		ExpandableListView ev = cities.findViewById(R.id.expandableListView1);
		waitFor(() -> ev.getExpandableListAdapter() != null && ev.getExpandableListAdapter().getGroupCount() == 3);
		ev.expandGroup(0);
		waitFor(() -> ev.getExpandableListAdapter().getChildrenCount(0) == 3);
		ev.performItemClick(null, 2, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		assertEquals("深圳市", text(list, R.id.city));
		// The city combines with the price filter that is still set, which leaves one estate.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("滨江一号", ((Map<?, ?>) lv.getAdapter().getItem(0)).get("houseName"));
		// A cancelled pick leaves the chosen city in place.
		shadowOf(list).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("深圳市", text(list, R.id.city));

		list.findViewById(R.id.layout_acreage).performClick();
		// The acreage menu also uses the price1 id; this range leaves no estates.
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.price1, 0);
		waitFor(() -> lv.getAdapter().getCount() == 0);
		assertEquals("0-50㎡", text(list, R.id.acreage));
	}

	@Test
	public void detailsShowEstateGalleriesAndAtMostFiveFlats() throws Exception {
		// Adds four flats to estate 1; with them, the list shows five rows.
		for (int i = 0; i < 4; i++) {
			server.add("flats", new JSONObject().put("homeId", "8" + i).put("houseId", "1").put("price", "20万").put("AVGPrice", "3000")
					.put("firstPay", "6万").put("orientation", "朝南").put("houseType", "一室").put("houseNumber", "10" + i)
					.put("unit", "9栋").put("floor", i + "层").put("acreage", "50㎡").put("houseTypeImage", "").put("community", "翠湖花园"));
		}
		HouseDetails d = details("1", "翠湖花园");
		AbPlayView plans = d.findViewById(R.id.vp), decor = d.findViewById(R.id.vp2);
		waitFor(() -> flats(d).getAdapter() != null && plans.getChildCount() == 1 && decor.getChildCount() == 1
				&& text(d, R.id.tv_de_price).length() > 0 && shown(d.findViewById(R.id.topImage)));
		assertEquals("翠湖花园", text(d, R.id.it_name));
		assertEquals("3800", text(d, R.id.tv_de_price));
		assertEquals("天河区中山大道88号", text(d, R.id.tv_de_addres));
		assertEquals("2024-05-01", text(d, R.id.tv_de_time));
		assertEquals("预计2025-12交付", text(d, R.id.tv_de_year));
		assertEquals("70年", text(d, R.id.tv_date_year));
		assertEquals("2.8元/平米", text(d, R.id.tv_de_sum));
		assertEquals("精装修", text(d, R.id.tv_state));
		assertEquals(5, flats(d).getAdapter().getCount());
		assertTrue(text(row(flats(d), 0)).contains("30.5万\n参考首付：￥9.2万"));

		ScrollView sv = d.findViewById(R.id.scrollView1);
		// The yuding button scrolls the page down.
		d.findViewById(R.id.tv_yuding).performClick();
		waitFor(() -> sv.getScrollY() > 0);

		// Each gallery click starts one viewer for its page's image, and no third start follows.
		plans.getChildAt(0).findViewById(R.id.image2).performClick();
		Intent big = next(ComboImageShow.class);
		assertTrue(big.getStringExtra("url").endsWith("/img/h1plan2.png"));
		decor.getChildAt(0).findViewById(R.id.ImageView02).performClick();
		assertTrue(next(ComboImageShow.class).getStringExtra("url").endsWith("/img/h1eff2.png"));
		assertNull(nextStarted());
		ComboImageShow show = start(ComboImageShow.class, big);
		waitFor(() -> shown(show.findViewById(R.id.combo_img)));
		assertEquals("查看图片", text(show, R.id.it_name));
		// This intent shows the image view titled 查看图片 and hides the web view.
		assertEquals(View.GONE, show.findViewById(R.id.combo_web).getVisibility());
	}

	@Test
	public void detailsShowAtMostFourTags() throws Exception {
		// The tags are split on 、; of these five, the fourth appears in slot 4 and the fifth is
		// never shown.
		server.records("houses").get(0).put("character", "地铁沿线、精装交付、名校学区、低密社区、近公园");
		HouseDetails d = details("1", "翠湖花园");
		waitFor(() -> text(d, R.id.tv_de_price).length() > 0);
		assertEquals("低密社区", text(d, R.id.houseTagContianer4));
		assertFalse(text(d).contains("近公园"));
		HouseDetails d3 = details("3", "桂园新城");
		waitFor(() -> text(d3, R.id.tv_de_price).length() > 0);
		assertEquals("即买即住", text(d3, R.id.houseTagContianer3));
		// Estate 3 has fewer than four tags, so slot 4 is hidden.
		assertEquals(View.GONE, d3.findViewById(R.id.houseTagContianer4).getVisibility());
	}

	@Test
	public void reserveAFlatAfterConfirming() {
		login("13800000001");
		HouseDetails d = details("2", "滨江一号");
		waitFor(() -> flats(d).getAdapter() != null);
		reserveButton(d, 0).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否预订", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs any queued work before checking that declining stored nothing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.records("reservations").isEmpty());
		reserveButton(d, 0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "预订成功，稍后会有专人与您联系".equals(toast()));
		List<JSONObject> r = server.records("reservations");
		assertEquals(1, r.size());
		// Flat row 0 of estate 2 is the one with homeId "3"; a second booking of it is refused
		// with the already-booked toast.
		assertEquals("3", r.get(0).optString("homeId"));
		assertEquals("13800000001", r.get(0).optString("phoneNumber"));
		reserveButton(d, 0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "预订失败，该房源已被预订".equals(toast()));
	}

	@Test
	public void detailsThatCannotLoadSayWhy() {
		server.fail("AppHouseDetailServlet");
		HouseDetails d = details("1", "翠湖花园");
		waitFor(() -> "网络不给力，请稍后再试...".equals(toast()));
		// On a failed detail load the spinner is hidden as well as the toast being shown.
		assertEquals(View.GONE, d.findViewById(R.id.progressBar1).getVisibility());
	}

	@Test
	public void reservingLoggedOutOpensLogin() {
		HouseDetails d = details("2", "滨江一号");
		waitFor(() -> flats(d).getAdapter() != null);
		reserveButton(d, 1).performClick();
		next(LoginActivity.class);
		// A logged-out user goes straight to login, with no confirmation dialog and no record
		// stored.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(server.records("reservations").isEmpty());
	}

	@Test
	public void viewerShowsThe360ViewWhenGiven() {
		String pano = server.url() + "/pano/1.html";
		ComboImageShow show = start(ComboImageShow.class, new Intent(RuntimeEnvironment.getApplication(), ComboImageShow.class)
				.putExtra("url", server.url() + "/img/h1plan1.png").putExtra("generalView360url", pano).putExtra("name", "A户型"));
		assertEquals("A户型", text(show, R.id.it_name));
		// When generalView360url is given, the image view is hidden and the web view loads that
		// page.
		assertEquals(View.GONE, show.findViewById(R.id.combo_img).getVisibility());
		assertEquals(pano, shadowOf((WebView) show.findViewById(R.id.combo_web)).getLastLoadedUrl());
	}
}

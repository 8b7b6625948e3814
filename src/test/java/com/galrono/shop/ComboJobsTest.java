/*
 * Robolectric tests that drive the package screens against the shared test server: the catalogue
 * grid, the details screen with its style radio group, room list and picture grid, the picture
 * viewer, ordering, the user's package list with cancel, the case list, case details and a style
 * preview. Each test starts an activity, uses waitFor until replies from the server have filled
 * the views, acts on a view, then checks the intent taken from nextStarted, the last toast or the
 * rows in server.records. Some tests edit server.records before opening a screen, so the screen
 * loads the changed rows.
 */
package com.galrono.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ComboJobsTest extends ShopTestBase {

	/**
	 * Carries the same comboId and comboName extras that catalogueOpensTheTappedPackage expects
	 * the catalogue to send.
	 */
	private static Intent detailsIntent(String id, String name) {
		return new Intent(RuntimeEnvironment.getApplication(), HomeMealDetails.class).putExtra("comboId", id).putExtra("comboName", name);
	}

	/**
	 * The price text and the picture grid are filled after server replies, so this waits for both
	 * to have content before returning, and callers can read views without waiting again.
	 */
	private HomeMealDetails details(String id, String name) {
		HomeMealDetails a = start(HomeMealDetails.class, detailsIntent(id, name));
		TextView price = a.findViewById(R.id.priceLevel);
		waitFor(() -> price.length() > 0 && count((AbsListView) a.findViewById(R.id.gridView1)) > 0);
		return a;
	}

	/** Clicks the picture of grid tile pos and returns the ComboImageShow intent it starts. */
	private Intent tapPicture(HomeMealDetails a, int pos) {
		// The click goes to the img child inside the tile, not to the tile itself.
		row((AbsListView) a.findViewById(R.id.gridView1), pos).findViewById(R.id.img).performClick();
		Intent i = nextStarted();
		// Checking the target class here makes a wrong screen fail at this point rather than later
		// on a missing extra.
		assertEquals(ComboImageShow.class.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Picture URL in the form the server hands out; for example, img("c1a1h") gives server.url() +
	 * "/img/c1a1h.png".
	 */
	private String img(String name) {
		return server.url() + "/img/" + name + ".png";
	}

	@Test
	public void catalogueOpensTheTappedPackage() {
		HomeMealMain a = start(HomeMealMain.class);
		AbsListView grid = a.findViewById(R.id.gridView1);
		// The catalogue holds two packages; both rows must exist before the second one can be
		// clicked.
		waitFor(() -> count(grid) == 2);
		assertEquals("现代简约套餐\n", text(row(grid, 0)));
		// Position 1 is the second package, so the started intent must carry id "2" and its name.
		grid.performItemClick(row(grid, 1), 1, 1);
		Intent i = nextStarted();
		assertEquals(HomeMealDetails.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("comboId"));
		assertEquals("新中式套餐", i.getStringExtra("comboName"));
	}

	@Test
	public void detailsShowStylesRoomsAndPictures() throws Exception {
		HomeMealDetails a = details("1", "现代简约套餐");
		assertEquals("现代简约套餐", ((TextView) a.findViewById(R.id.it_name)).getText().toString());
		assertEquals("套餐优惠价： ￥699", ((TextView) a.findViewById(R.id.priceLevel)).getText().toString());
		RadioGroup group = a.findViewById(R.id.radioGroup1);
		// text joins the label of each child, each followed by a newline, so this checks that
		// there are exactly two styles, in this order.
		assertEquals("现代简约\n北欧风格\n", text(group));
		ListView rooms = a.findViewById(R.id.listView1);
		AbsListView grid = a.findViewById(R.id.gridView1);
		assertEquals("客厅\n", text(row(rooms, 0)));
		assertEquals("主卧\n", text(row(rooms, 1)));
		assertEquals(4, count(grid));
		assertEquals("户型图\n软装效果\n硬装效果\n360度全景图\n", text(row(grid, 0)) + text(row(grid, 1)) + text(row(grid, 2)) + text(row(grid, 3)));
		// With the first style and the first room selected, tile 0 opens c1a1h.
		assertEquals(img("c1a1h"), tapPicture(a, 0).getStringExtra("url"));

		// Choosing room position 1 changes which pictures the tiles open; tile 3 carries both a
		// still url and a generalView360url.
		rooms.performItemClick(row(rooms, 1), 1, 1);
		Intent pano = tapPicture(a, 3);
		assertEquals(img("c1a2v"), pano.getStringExtra("url"));
		assertEquals(img("c1a2pano"), pano.getStringExtra("generalView360url"));
		assertEquals("360度全景图", pano.getStringExtra("name"));

		// Switching to the second style reloads the room names while room position 1 stays
		// selected, so tile 1 now opens c1b2s.
		group.check(R.id.radio1);
		assertEquals("餐厅\n", text(row(rooms, 1)));
		Intent soft = tapPicture(a, 1);
		assertEquals(img("c1b2s"), soft.getStringExtra("url"));
		assertEquals("软装效果", soft.getStringExtra("name"));

		// The panorama intent makes the viewer show its web view, and the intent from tile 1 makes
		// it show the image view.
		ComboImageShow show = start(ComboImageShow.class, pano);
		assertEquals("360度全景图", ((TextView) show.findViewById(R.id.it_name)).getText().toString());
		assertEquals(View.VISIBLE, show.findViewById(R.id.combo_web).getVisibility());
		ComboImageShow pic = start(ComboImageShow.class, soft);
		assertEquals("软装效果", ((TextView) pic.findViewById(R.id.it_name)).getText().toString());
		assertEquals(View.VISIBLE, pic.findViewById(R.id.combo_img).getVisibility());

		// Record index 1 is package 2; emptying the rooms of its second style must leave both the
		// room list and the picture grid empty, so the sum of their counts is 0.
		server.records("combos").get(1).getJSONArray("styles").getJSONObject(1).put("rooms", new JSONArray());
		HomeMealDetails b = details("2", "新中式套餐");
		((RadioGroup) b.findViewById(R.id.radioGroup1)).check(R.id.radio1);
		assertEquals(0, count((AbsListView) b.findViewById(R.id.listView1)) + count((AbsListView) b.findViewById(R.id.gridView1)));
	}

	@Test
	public void orderedPackageIsListedUnderMyPackages() {
		login("13800000003");
		HomeMealDetails a = details("1", "现代简约套餐");
		// The yuding button only shows a toast: the store still holds two orders, and the new one
		// appears at index 2 only after submit.
		a.findViewById(R.id.yuding).performClick();
		assertEquals("预定成功,客服将会很快跟您联系", toast());
		assertEquals(2, server.records("combo_orders").size());
		a.findViewById(R.id.submit).performClick();
		waitFor(() -> "套餐预订成功！".equals(toast()));
		// The stored order ties the logged-in number to package 1.
		JSONObject o = server.records("combo_orders").get(2);
		assertEquals("13800000003", o.optString("phoneNumber"));
		assertEquals("1", o.optString("comboId"));
		MyMeal m = start(MyMeal.class);
		ListView list = m.findViewById(R.id.abPullToRefreshListView1);
		waitFor(() -> count(list) == 1);
		assertTrue(text(row(list, 0)).startsWith("现代简约套餐\n"));
		// With the list servlet failing, a pull-to-refresh shows the network toast and the list
		// keeps its one row instead of clearing.
		server.fail("AppComboDataListPageServlet");
		pullDown(list);
		waitFor(() -> "网络不给力，请稍后再试...".equals(toast()));
		assertEquals(1, count(list));
	}

	@Test
	public void styleTileOpensPackageDetails() {
		HomeMeal a = start(HomeMeal.class);
		a.findViewById(R.id.home_meal_l1).performClick();
		assertEquals(HomeMealDetails.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** Taps 我的收藏 on the Me tab and returns what it starts. */
	private Intent myMealFromMeTab() {
		View me = tab(4);
		// Drains the intents started while the tab was built, so the nextStarted after the click
		// returns only what the click starts.
		while (nextStarted() != null) {
		}
		me.findViewById(R.id.ln_my_favo).performClick();
		return nextStarted();
	}

	@Test
	public void myPackagesShowStateAndCancel() {
		login("13800000001");
		Intent i = myMealFromMeTab();
		assertEquals(MyMeal.class.getName(), i.getComponent().getClassName());
		MyMeal m = start(MyMeal.class, i);
		ListView list = m.findViewById(R.id.abPullToRefreshListView1);
		waitFor(() -> count(list) == 2);
		// Row 0 is a completed order and has no cancel label; row 1 is active and shows both the
		// reserve and cancel labels.
		View done = row(list, 0), active = row(list, 1);
		assertEquals("新中式套餐\n实木家具，东方韵味\n899\n已完成\n", text(done));
		assertEquals("现代简约套餐\n全包含主材与软装，省心入住\n699\n预约\n退订\n", text(active));

		active.findViewById(R.id.my_ml_cancel).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退订套餐", shadowOf(d).getMessage().toString());
		// Choosing the negative button leaves the order's status at "0"; the positive button below
		// sets it to "-1" and removes the row.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("0", server.records("combo_orders").get(1).optString("status"));

		active.findViewById(R.id.my_ml_cancel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> count(list) == 1);
		assertEquals("退订成功", toast());
		assertEquals("-1", server.records("combo_orders").get(1).optString("status"));
		assertTrue(text(row(list, 0)).startsWith("新中式套餐\n"));
	}

	@Test
	public void myPackagesNeedLogin() {
		assertEquals(LoginActivity.class.getName(), myMealFromMeTab().getComponent().getClassName());
	}

	@Test
	public void casesPageRefreshAndOpen() {
		FitmentCase a = start(FitmentCase.class);
		ListView list = a.findViewById(R.id.abPullToRefreshListView1);
		// The first page holds 20 cases; selecting the last row loads the next page, which brings
		// the total to 22.
		waitFor(() -> count(list) == 20);
		assertEquals("滨江一号 轻奢\n江景大宅的精致生活\n120\n㎡  \n四室两厅\n25万\n", text(row(list, 1)));
		list.setSelection(19);
		waitFor(() -> count(list) == 22);

		list.setSelection(0);
		// The refresh gesture is made from the top of the list, so this waits for the scroll back
		// to row 0 to finish.
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		pullDown(list);
		waitFor(() -> count(list) == 20);
		// A failed refresh must keep the 20 rows already shown.
		server.fail("AppHouseCaseServlet");
		pullDown(list);
		waitFor(() -> "网络不给力，请稍后再试...".equals(toast()));
		assertEquals(20, count(list));

		row(list, 1).performClick();
		Intent i = nextStarted();
		assertEquals(FitmentDetails.class.getName(), i.getComponent().getClassName());
		// Row 1 passes its own id and name to the details screen.
		assertEquals("2", i.getStringExtra("exampleId"));
		assertEquals("滨江一号 轻奢", i.getStringExtra("exampleName"));
	}

	@Test
	public void caseDetailsOpenTheTappedPhotosView() {
		FitmentDetails a = start(FitmentDetails.class, new Intent(RuntimeEnvironment.getApplication(), FitmentDetails.class)
				.putExtra("exampleId", "2").putExtra("exampleName", "滨江一号 轻奢"));
		ListView left = a.findViewById(R.id.fit_listView1), right = a.findViewById(R.id.fit_listView2);
		waitFor(() -> count(left) == 2 && count(right) == 2);
		assertEquals("滨江一号 轻奢", ((TextView) a.findViewById(R.id.it_name)).getText().toString());
		// The pictures follow the rows across both columns: left 0, right 0 and left 1 give
		// case2pano1, 2 and 3, and right 1 starts nothing.
		row(left, 0).findViewById(R.id.fit_rg_img).performClick();
		assertEquals(img("case2pano1"), nextStarted().getStringExtra("generalView360url"));
		row(right, 0).findViewById(R.id.fit_rg_img).performClick();
		Intent i = nextStarted();
		assertEquals(ComboImageShow.class.getName(), i.getComponent().getClassName());
		assertEquals(img("case2pano2"), i.getStringExtra("generalView360url"));
		row(left, 1).findViewById(R.id.fit_rg_img).performClick();
		assertEquals(img("case2pano3"), nextStarted().getStringExtra("generalView360url"));
		row(right, 1).findViewById(R.id.fit_rg_img).performClick();
		assertNull(nextStarted());
	}

	@Test
	public void stylePreviewHighlightsRoomAndShowsPicture() {
		ModernSimple a = start(ModernSimple.class);
		TextView saloon = a.findViewById(R.id.saloon), master = a.findViewById(R.id.master);
		// Tapping a room gives it the hong color and turns the other room to hei_bg.
		master.performClick();
		assertEquals(a.getResources().getColor(R.color.hong), master.getCurrentTextColor());
		assertEquals(a.getResources().getColor(R.color.hei_bg), saloon.getCurrentTextColor());
		a.findViewById(R.id.image).performClick();
		Intent i = nextStarted();
		assertEquals(ImageShower.class.getName(), i.getComponent().getClassName());
		ImageShower s = start(ImageShower.class, i);
		// Tapping the full-size picture closes the viewer.
		s.findViewById(R.id.shower_img).performClick();
		assertTrue(s.isFinishing());
	}
}

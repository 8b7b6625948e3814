/*
 * Robolectric tests for the main tab host and the home tab: choosing a tab through the "tag"
 * extra, the back-to-exit toast, the ad strip, the featured houses and cases, the package and
 * materials grid, the shortcut grid, one-key consultation, the city picker and the version check
 * that starts the update prompt. Expected values come from server.records, so each assertion
 * follows the test server's current rows rather than fixed text. Clicks are checked through the
 * intents that nextStarted returns, and those intents are compared against the record fields.
 */
package com.galrono.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.ab.view.AbPlayView;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class HomeJobsTest extends ShopTestBase {

	/** Waits until every request has been answered and its answer handled. */
	private void settle() {
		// Counts any live thread named HttpUtils as a request still in flight; once none is left,
		// idling the main looper runs the reply handlers already posted to it.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("HttpUtils") && t.isAlive()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * extras alternate key and value; for example, ("houseId", "2", "houseName", "x") checks two
	 * pairs. String.valueOf lets an int extra such as tag 3 match "3", and an odd-length array
	 * throws on extras[k + 1].
	 */
	private void assertStarted(Class<?> c, String... extras) {
		Intent i = nextStarted();
		assertEquals(c.getName(), i.getComponent().getClassName());
		for (int k = 0; k < extras.length; k += 2) {
			assertEquals(extras[k + 1], String.valueOf(i.getExtras().get(extras[k])));
		}
	}

	private static void clickGrid(View home, int id, int pos) {
		GridView g = home.findViewById(id);
		// Passes the tile's own row view, with pos as both the position and the id.
		g.performItemClick(row(g, pos), pos, pos);
	}

	@Test
	public void tagOpensItsTabAndFirstBackAsksAgain() {
		MainTabHost host = host(3);
		FragmentTabHost tabs = host.findViewById(R.id.tabhost);
		assertEquals(3, tabs.getCurrentTab());
		String name = host.getResources().getStringArray(R.array.bottom_name)[3];
		// Tab 3 is registered under the fourth bottom_name label, and its fragment is Main3.
		assertTrue(host.getSupportFragmentManager().findFragmentByTag(name) instanceof Main3);
		// The first back press only shows a toast and must not finish the host.
		host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", toast());
		assertFalse(host.isFinishing());
	}

	@Test
	public void homePageShowsTheStandInsDataAndOpensIt() {
		View home = tab(0);
		AbPlayView ads = home.findViewById(R.id.ads);
		GridView materials = home.findViewById(R.id.mgridView);
		// The ad strip needs three children and the materials grid nine items, and text from both
		// a case and a package must have arrived before anything is read.
		waitFor(() -> ads.getChildCount() == 3 && materials.getAdapter() != null && materials.getAdapter().getCount() == 9
				&& text(home).contains("滨江一号 轻奢") && text(home).contains("全包含主材与软装，省心入住"));
		int[] titles = { R.id.tv_name1, R.id.tv_name2, R.id.tv_name3, R.id.ca_title1, R.id.ca_title2, R.id.ca_title3, R.id.ca_title4 };
		int t = 0;
		// Walks the houses and then the cases in record order; each featured "1" row fills the
		// next title view, so tv_name1 to 3 come before ca_title1 to 4, and exactly seven must
		// match.
		for (String table : new String[] { "houses", "cases" }) {
			for (JSONObject r : server.records(table)) {
				if (r.optString("featured").equals("1")) {
					String title = r.optString(table.equals("houses") ? "houseName" : "exampleName");
					assertEquals(title, ((TextView) home.findViewById(titles[t++])).getText().toString());
				}
			}
		}
		assertEquals(7, t);
		String shown = text(home);
		JSONObject combo = server.records("combos").get(1);
		assertTrue(shown.contains(combo.optString("price")) && shown.contains(combo.optString("comboDescription")));
		JSONObject product = server.records("products").get(0);
		String row = text(row(materials, 0));
		assertTrue(row, row.contains(product.optString("productName")) && row.contains("￥" + product.optString("productPrice")));

		// Ad 1 starts nothing, while ad 0 opens ComboImageShow2 with the first ad record's
		// entityId as generalView360url.
		ads.getChildAt(1).performClick();
		assertNull(nextStarted());
		ads.getChildAt(0).performClick();
		assertStarted(ComboImageShow2.class, "generalView360url", server.records("home_ads").get(0).optString("entityId"));
		home.findViewById(R.id.fa_image2).performClick();
		assertStarted(HouseDetails.class, "houseId", "2", "houseName", "滨江一号");
		home.findViewById(R.id.hom_img2).performClick();
		assertStarted(HomeMealDetails.class, "comboId", combo.optString("comboId"), "comboName", combo.optString("comboName"));
		home.findViewById(R.id.case_img4).performClick();
		assertStarted(FitmentDetails.class, "exampleId", "4");
		clickGrid(home, R.id.mgridView, 0);
		assertStarted(HomeBuildDetails.class, "productId", product.optString("productId"), "productName", product.optString("productName"));
	}

	@Test
	public void shortcutsOpenTheirScreensAndAskLoggedOutUsersToLogIn() {
		View home = tab(0);
		// Shortcut positions 0 to 2 open channel screens, 3 to 5 reopen the host with tag 1 to 3,
		// and 6 and 7 send logged-out users to login with what 1.
		Class<?>[] opens = { HouseChannel.class, HomeMealMain.class, FitmentCase.class, MainTabHost.class, MainTabHost.class,
				MainTabHost.class, LoginActivity.class, LoginActivity.class };
		String[] extra = { null, null, null, "tag", "tag", "tag", "what", "what" };
		String[] value = { null, null, null, "1", "2", "3", "1", "1" };
		for (int pos = 0; pos < 8; pos++) {
			clickGrid(home, R.id.gridView, pos);
			if (extra[pos] == null) {
				assertStarted(opens[pos]);
			} else {
				assertStarted(opens[pos], extra[pos], value[pos]);
			}
		}
		home.findViewById(R.id.tv_home_more).performClick();
		assertStarted(HouseChannel.class);
		home.findViewById(R.id.tv_meal_more).performClick();
		assertStarted(HomeMealMain.class);
		home.findViewById(R.id.tv_fit_more).performClick();
		assertStarted(FitmentCase.class);
		home.findViewById(R.id.tv_build_more).performClick();
		assertStarted(MainTabHost.class, "tag", "2");
		// The search input also jumps to tab 2.
		home.findViewById(R.id.tv_input).performClick();
		assertStarted(MainTabHost.class, "tag", "2");

		login("13800000001");
		// After login, position 6 opens MyService instead of login.
		clickGrid(tab(0), R.id.gridView, 6);
		assertStarted(MyService.class);
	}

	@Test
	public void oneKeyConsultationIsRecordedAndThanked() {
		JSONObject user = login("13800000002");
		clickGrid(tab(0), R.id.gridView, 7);
		// Position 7 posts a consultation directly: it is stored with type "2", the user's number
		// and the real name.
		waitFor(() -> server.records("consultations").size() == 1);
		JSONObject c = server.records("consultations").get(0);
		assertEquals("13800000002", c.optString("phoneNumber"));
		assertEquals(user.optString("realName"), c.optString("realName"));
		assertEquals("2", c.optString("type"));
		waitFor(() -> "谢谢您(13800000002)的关注，稍后客服人员会为您服务".equals(toast()));
		// No LogUtils line may contain the user's number or real name.
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(LogUtils.TAG)) {
			assertFalse(l.msg, l.msg.contains("13800000002") || l.msg.contains(user.optString("realName")));
		}
	}

	@Test
	public void pickedCityIsShownAndKeptAndBackChangesNothing() {
		MainTabHost host = host(0);
		View home = tab(host, 0);
		TextView city = home.findViewById(R.id.tv_city);
		assertEquals("桂林市", city.getText().toString());

		home.findViewById(R.id.tv_location).performClick();
		Intent open = nextStarted();
		CitySelectActivity picker = start(CitySelectActivity.class, open);
		ExpandableListView list = picker.findViewById(R.id.expandableListView1);
		waitFor(() -> list.getExpandableListAdapter() != null);
		List<JSONObject> regions = server.records("regions");
		JSONObject province = regions.get(0);
		assertEquals(province.optString("name"), ((TextView) list.getExpandableListAdapter().getGroupView(0, false, null, list)
				.findViewById(R.id.text1)).getText().toString());
		list.expandGroup(0);
		waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) > 0);
		JSONObject pick = null;
		for (JSONObject r : regions) {
			// Child 0 of group 0 must be the first region, in record order, whose parentId equals
			// the first province's id.
			if (pick == null && r.optString("parentId").equals(province.optString("id"))) {
				pick = r;
			}
		}
		View child = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		assertEquals(pick.optString("name"), ((TextView) child.findViewById(R.id.text2)).getText().toString());
		list.performItemClick(child, 1, 0);
		assertTrue(picker.isFinishing());
		// Robolectric does not hand the picker's result back on its own, so the result is
		// delivered to the host here.
		shadowOf(host).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(pick.optString("name"), city.getText().toString());
		// The choice is saved as both cityName and cityId, and a home tab built afresh shows it
		// too.
		assertEquals(pick.optString("name"), prefs().getString("cityName", ""));
		assertEquals(pick.optString("id"), prefs().getString("cityId", ""));
		assertEquals(pick.optString("name"), ((TextView) tab(0).findViewById(R.id.tv_city)).getText().toString());

		home.findViewById(R.id.tv_location).performClick();
		open = nextStarted();
		picker = start(CitySelectActivity.class, open);
		picker.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		// A cancelled pick must keep the earlier city and its id.
		shadowOf(host).receiveResult(open, Activity.RESULT_CANCELED, null);
		assertEquals(pick.optString("name"), city.getText().toString());
		assertEquals(pick.optString("id"), prefs().getString("cityId", ""));
	}

	@Test
	public void differentVersionOpensTheUpdatePrompt() throws Exception {
		host(0);
		// With the seeded version, once every request is answered, nothing has been started.
		settle();
		assertNull(nextStarted());

		// A different versionCode makes a new host start AppUpdateActivity;
		// peekNextStartedActivity waits for it without removing it.
		server.records("versions").get(0).put("versionCode", "2");
		host(0);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent prompt = nextStarted();
		assertEquals(AppUpdateActivity.class.getName(), prompt.getComponent().getClassName());
		AppUpdateActivity a = start(AppUpdateActivity.class, prompt);
		a.findViewById(R.id.cancle).performClick();
		assertTrue(a.isFinishing());

		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://openbox.mobilem.360.cn/index/d/sid/2826134"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Gives the package manager an activity for this view intent, so that the ok button's
		// start can resolve.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, browser);
		a = start(AppUpdateActivity.class, prompt);
		a.findViewById(R.id.ok).performClick();
		Intent opened = nextStarted();
		// The ok button opens that exact URI and then finishes the prompt.
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(view.getData(), opened.getData());
		assertTrue(a.isFinishing());
	}
}

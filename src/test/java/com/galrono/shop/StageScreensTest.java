/*
 * Checks eleven stage timeline screens, each expected to list a fixed number of rows all in one
 * state. Every row carries its number, a title from a string array, a state label and three state
 * pictures, and the rows must survive a pull-down refresh. A second test fills the forms of
 * standalone screens, posts them to the inherited server and checks the toast and the changed
 * record. It then checks the flow list and the floating dialog screen. Row and step lookups come
 * from SiteJobsTest.
 */
package com.galrono.shop;

import static com.galrono.shop.SiteJobsTest.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

public class StageScreensTest extends ShopTestBase {

	/**
	 * Both are indexed by state: 0 not started, 1 in construction, 2 finished. PICS[state] holds
	 * the icon background, line and finish pictures, in that order.
	 */
	private static final String[] LABEL = { "未开始", "在建中", "已完成" };
	private static final int[][] PICS = { { R.drawable.hong, R.drawable.hon, R.drawable.weikais },
			{ R.drawable.lan, R.drawable.la, R.drawable.zaijianzhong }, { R.drawable.lse, R.drawable.lvs, R.drawable.wancheng } };

	private static int res(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	private void checkRows(View root, int rows, int state, String[] titles) {
		assertEquals(rows, SiteJobsTest.count(root));
		for (int i = 0; i < rows; i++) {
			View r = SiteJobsTest.row(root, i);
			// Row numbers are 1-based, so row 0 of a state-1 screen must start with "1", its title
			// and "在建中", each followed by a newline.
			assertTrue(text(r).startsWith((i + 1) + "\n" + titles[i] + "\n" + LABEL[state] + "\n"));
			assertEquals(PICS[state][0], res(r.findViewById(R.id.icon).getBackground()));
			assertEquals(PICS[state][1], res(((ImageView) r.findViewById(R.id.line)).getDrawable()));
			assertEquals(PICS[state][2], res(((ImageView) r.findViewById(R.id.finishic)).getDrawable()));
		}
	}

	/** The old rows stay shown until update() runs. */
	private void pull(View root) throws InterruptedException {
		int rows = SiteJobsTest.count(root);
		// The row count is asserted again inside held, after the pull-down, so the old rows must
		// not be cleared before the update.
		held(() -> pullDown(root.findViewById(R.id.abPullToRefreshListView1)), () -> assertEquals(rows, SiteJobsTest.count(root)));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void stageTimelinesShowTheirRowsAndRebuildOnPull() throws Exception {
		// Each entry gives the screen class, its row count, the state of every row and the string
		// array of titles. FormProjectPlan, for instance, is expected to show 5 rows, all
		// finished.
		Object[][] screens = { { PlaceProjectPlan.class, 6, 0, R.array.place }, { FormProjectPlan.class, 5, 2, R.array.form },
				{ SpaceProjectPlan.class, 5, 0, R.array.space }, { InstallProjectPlan.class, 4, 0, R.array.install },
				{ ElectProjectPlan.class, 5, 0, R.array.elect }, { WaterProjectPlan.class, 4, 2, R.array.water },
				{ OilProjectPlan.class, 5, 0, R.array.oil }, { MilkProjectPlan.class, 6, 2, R.array.milk },
				{ SoftProjectPlan.class, 6, 1, R.array.soft }, { DropProjectPlan.class, 8, 0, R.array.drop },
				{ PreventProjectPlan.class, 5, 1, R.array.prevent } };
		for (Object[] s : screens) {
			Activity[] a = { null };
			held(() -> a[0] = start((Class<Activity>) s[0]));
			View root = a[0].getWindow().getDecorView();
			String[] titles = a[0].getResources().getStringArray((Integer) s[3]);
			checkRows(root, (Integer) s[1], (Integer) s[2], titles);
			pull(root);
			checkRows(root, (Integer) s[1], (Integer) s[2], titles);
		}
	}

	@Test
	public void screensStartedAlonePostAndShowTheAnswer() throws Exception {
		UploadImage up = start(UploadImage.class);
		type(up, R.id.supervisor, "13800000002");
		type(up, R.id.client, "13800000001");
		type(up, R.id.addres, "翠湖花园");
		up.findViewById(R.id.save).performClick();
		// The form is refused while the room field is empty. With all four fields filled it is
		// sent, then refused for having no picture.
		assertEquals("用户信息不完整", toast());
		type(up, R.id.room, "三室两厅");
		up.findViewById(R.id.save).performClick();
		waitFor(() -> "没有收到图片，请选择图片后上传".equals(toast()));

		UpdateProject upd = start(UpdateProject.class);
		type(upd, R.id.tv_id, "1");
		type(upd, R.id.num, step(server, "油漆工程").optString("stepId"));
		type(upd, R.id.state, "0");
		upd.findViewById(R.id.subup).performClick();
		waitFor(() -> "已开始施工".equals(toast()));
		assertEquals("0", step(server, "油漆工程").optString("status"));

		AffirmProject aff = start(AffirmProject.class);
		type(aff, R.id.tv_id, "1");
		type(aff, R.id.num, step(server, "打压测试").optString("stepId"));
		type(aff, R.id.affirm, "1");
		// On AffirmProject, the btn_cancel button submits the acceptance.
		aff.findViewById(R.id.btn_cancel).performClick();
		waitFor(() -> "验收成功".equals(toast()));
		assertEquals("1", step(server, "打压测试").optString("userConfirm"));

		ProjectFlows flows = start(ProjectFlows.class);
		ListView l = flows.findViewById(R.id.abPullToRefreshListView1);
		waitFor(() -> l.getAdapter().getCount() >= 6);
		int steps = count(l);
		held(() -> SiteJobsTest.row(flows.getWindow().getDecorView(), 0));
		assertEquals(steps, count(l));
		// Row 0 shows the first stage's id and its status 1, behind a full-width space.
		assertTrue(text(row(l, 0)).contains(step(server, "开工准备").optString("stepId") + "\n　状态：\n1\n"));

		DialogActivity d = start(DialogActivity.class);
		assertTrue(d.getWindow().isFloating());
		// DialogActivity opens as a floating window with nothing in its content view.
		assertEquals(0, ((ViewGroup) d.findViewById(android.R.id.content)).getChildCount());
	}
}

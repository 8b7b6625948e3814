/*
 * Robolectric tests that drive the site screens (the 我家工地 tab, FieldSteward, WallProjectPlan,
 * NewProject, ContractProjectPlan, Questionnaire) against the records of the inherited server.
 * Each test logs in by phone number, starts a screen and clicks its views, then checks toasts,
 * dialogs, the intents of started activities and the server's records. Setup often writes fields
 * straight onto a record returned by step(). A later load or pull-down then shows them, because
 * those records are the server's own objects. The static helpers step, row and count are also used
 * by StageScreensTest.
 */
package com.galrono.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SiteJobsTest extends ShopTestBase {

	/**
	 * Looks only at project "1" and matches the step name exactly. The record returned is the
	 * server's own object, since records copies the list but not its rows, so a put on it changes
	 * what the next request sees. A name with no match fails the test, with the name as the
	 * message.
	 */
	static JSONObject step(BackendServer s, String name) {
		for (JSONObject st : s.records("steps")) {
			if (st.optString("projectId").equals("1") && st.optString("stepName").equals(name)) {
				return st;
			}
		}
		throw new AssertionError(name);
	}

	static Intent started(Class<?> c) {
		// Takes intents off the application's queue of started activities until one targets c.
		// Intents queued ahead of it are dropped, so a later started() for one of them fails; an
		// empty queue ends in an AssertionError.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (i.getComponent().getClassName().equals(c.getName())) {
				return i;
			}
		}
		throw new AssertionError("not started: " + c.getSimpleName());
	}

	/** Lays the list out tall enough for every row and gives row i. */
	static View row(View root, int i) {
		AbsListView l = root.findViewById(R.id.abPullToRefreshListView1);
		// An exact width of 480 and at most 8000 px of height let the list grow to fit its
		// content, so each row gets a child view counted from the top. A row lying beyond 8000 px
		// would have no child, and getChildAt would give null.
		l.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(8000, MeasureSpec.AT_MOST));
		l.layout(0, 0, 480, l.getMeasuredHeight());
		return l.getChildAt(i);
	}

	static int count(View root) {
		// Counts adapter items rather than laid-out children, so it can be polled before row() has
		// laid the list out.
		return ((AbsListView) root.findViewById(R.id.abPullToRefreshListView1)).getAdapter().getCount();
	}

	/**
	 * The title is checked before the positive button is pressed, so a different dialog fails the
	 * test instead of being accepted.
	 */
	private void confirm(String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(d).getTitle());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private void waitToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/**
	 * With no step name the screen gets stepId "0", which the tests use for the top-level stages.
	 * Otherwise the step's id is looked up in project 1, and its name goes along as titleText.
	 */
	private Intent steward(String stepName) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FieldSteward.class).putExtra("projectId", "1");
		return stepName == null ? i.putExtra("stepId", "0") : i.putExtra("stepId", step(server, stepName).optString("stepId")).putExtra("titleText", stepName);
	}

	/**
	 * A null phone keeps whatever login is current; in the first test that is none, so the tab
	 * shows its logged-out form.
	 */
	private View site(String phone) {
		if (phone != null) {
			login(phone);
		}
		// Tab index 3 opens the site tab, whose fragment is then found by the tag "我家工地".
		MainTabHost host = start(MainTabHost.class, new Intent(RuntimeEnvironment.getApplication(), MainTabHost.class).putExtra("tag", 3));
		Fragment f = host.getSupportFragmentManager().findFragmentByTag("我家工地");
		return f.getView();
	}

	/**
	 * Covers four users in turn: nobody logged in sees the guide and is sent to login, 13800000001
	 * sees one project, 13800000003 has none, and 13800000002 gets the new-project button.
	 */
	@Test
	public void siteTabShowsGuideAndListsProjects() {
		View v = site(null);
		// button1 shows the guide text. fanhui hides it again and leaves button2, which opens
		// LoginActivity when nobody is logged in.
		v.findViewById(R.id.button1).performClick();
		assertTrue(text(v).contains("1. 预约量房"));
		v.findViewById(R.id.fanhui).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.button2).getVisibility());
		assertFalse(text(v).contains("1. 预约量房"));
		v.findViewById(R.id.button2).performClick();
		started(LoginActivity.class);

		v = site("13800000001");
		v.findViewById(R.id.button2).performClick();
		View root = v;
		waitFor(() -> count(root) == 1);
		// The row shows the start date cut to 16 characters, so a seeded value in the form
		// yyyy-MM-dd HH:mm:ss loses its seconds; the expected text is cut the same way.
		String startDate = server.records("projects").get(0).optString("startDate").substring(0, 16);
		assertEquals("翠湖花园8栋1202\n施工中\n三室两厅\n" + startDate + "\n", text(row(v, 0)));
		assertEquals(View.GONE, v.findViewById(R.id.newProject).getVisibility());
		// The hint screen for a user with projects carries no "what" extra, and its ok button
		// closes it.
		Intent first = started(TranslucentActivity.class);
		assertFalse(first.hasExtra("what"));
		TranslucentActivity hint = start(TranslucentActivity.class, first);
		hint.findViewById(R.id.ok).performClick();
		assertTrue(hint.isFinishing());
		row(v, 0).findViewById(R.id.rela).performClick();
		assertEquals("1", started(FieldSteward.class).getStringExtra("projectId"));

		v = site("13800000003");
		v.findViewById(R.id.button2).performClick();
		View bar = v.findViewById(R.id.progressBar1);
		// This user's list stays empty, so the test waits for the progress bar to go rather than
		// for a change in row count.
		waitFor(() -> bar.getVisibility() == View.GONE);
		Intent none = started(TranslucentActivity.class);
		// With no projects, the hint screen gets what=1 and shows the ii picture.
		assertEquals(1, none.getIntExtra("what", 0));
		ImageView img = start(TranslucentActivity.class, none).findViewById(R.id.imageView);
		assertEquals(R.drawable.ii, shadowOf(img.getDrawable()).getCreatedFromResId());

		v = site("13800000002");
		assertEquals(View.VISIBLE, v.findViewById(R.id.newProject).getVisibility());
		v.findViewById(R.id.newProject).performClick();
		started(NewProject.class);
	}

	/**
	 * Fills in supervisor phone, client phone, community and house type, in that order, then
	 * submits.
	 */
	private void fill(Activity a, String sup, String cli, String com, String room) {
		((EditText) a.findViewById(R.id.sectionPh)).setText(sup);
		((EditText) a.findViewById(R.id.clientPh)).setText(cli);
		((EditText) a.findViewById(R.id.village)).setText(com);
		((EditText) a.findViewById(R.id.hu_type)).setText(room);
		a.findViewById(R.id.confim).performClick();
	}

	@Test
	public void managerCreatesProject() {
		login("13800000002");
		NewProject a = start(NewProject.class);
		// An empty client phone is refused as incomplete, and a 10-digit one as a wrong number.
		// Only the full 11-digit number creates the project.
		fill(a, "13800000002", "", "阳光小区3栋", "两室一厅");
		assertEquals("用户信息不完整", toast());
		fill(a, "13800000002", "1380000000", "阳光小区3栋", "两室一厅");
		assertEquals("请输入正确的手机号码", toast());
		fill(a, "13800000002", "13800000003", "阳光小区3栋", "两室一厅");
		waitToast("项目创建成功");
		assertTrue(a.isFinishing());
		// The seed holds one project, so the new one is record 1, and 31 step records are expected
		// for it.
		JSONObject p = server.records("projects").get(1);
		assertEquals("13800000003 阳光小区3栋 两室一厅", p.optString("customerPN") + " " + p.optString("community") + " " + p.optString("houseType"));
		int steps = 0;
		for (JSONObject st : server.records("steps")) {
			steps += st.optString("projectId").equals(p.optString("projectId")) ? 1 : 0;
		}
		assertEquals(31, steps);

		View v = site(null);
		v.findViewById(R.id.button2).performClick();
		waitFor(() -> count(v) == 2);
		// The new project is expected as row 0, ahead of the seeded one, and is shown as not
		// started.
		assertTrue(text(row(v, 0)).startsWith("阳光小区3栋\n未开工\n两室一厅\n"));
	}

	@Test
	public void managerStartsStepAndOpensSubSteps() throws Exception {
		login("13800000002");
		FieldSteward a = start(FieldSteward.class, steward(null));
		View root = a.getWindow().getDecorView();
		waitFor(() -> count(root) == 6);
		// The top level lists six stages: row 0 is finished and rated, row 2 is in progress, and
		// row 3 has not started and shows the hd icon.
		assertEquals("开工准备\n已完成\n满意\n", text(row(root, 0)));
		assertEquals("泥木工程\n点击完成\n", text(row(root, 2)));
		assertEquals("油漆工程\n点击开始\n", text(row(root, 3)));
		assertEquals(R.drawable.hd, shadowOf(((ImageView) row(root, 3).findViewById(R.id.ico)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.hh, a.ico[0][7]);
		row(root, 4).findViewById(R.id.title).performClick();
		// Tapping a stage that has not started gives a toast and opens nothing.
		assertEquals("流程未开始", toast());

		row(root, 3).findViewById(R.id.finish).performClick();
		// A stage cannot start while the stage before it is unfinished, and no confirm dialog
		// appears.
		assertEquals("温馨提示：上个流程还未完成", toast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The previous stage is marked finished and confirmed on the server record. Pulling down
		// then reloads the list, so row 3 may start.
		step(server, "泥木工程").put("status", "1").put("userConfirm", "1");
		pullDown(root.findViewById(R.id.abPullToRefreshListView1));
		waitFor(() -> text(row(root, 2)).startsWith("泥木工程\n已完成"));
		row(root, 3).findViewById(R.id.finish).performClick();
		confirm("确定开始？");
		waitToast("已开始施工");
		// In these records "-1", "0" and "1" are the not started, in progress and finished states,
		// as the assertions throughout this class show.
		assertEquals("0", step(server, "油漆工程").optString("status"));
		waitFor(() -> text(row(root, 3)).equals("油漆工程\n点击完成\n"));

		// Row 3's title opens WallProjectPlan with its step id, while row 2 opens another
		// FieldSteward that lists its three children. Of those children, 饰面砖施工 opens a further
		// FieldSteward and 防水施工 opens a WallProjectPlan.
		row(root, 3).findViewById(R.id.title).performClick();
		Intent wall = started(WallProjectPlan.class);
		assertEquals(step(server, "油漆工程").optString("stepId"), wall.getStringExtra("stepId"));
		row(root, 2).findViewById(R.id.title).performClick();
		FieldSteward sub = start(FieldSteward.class, started(FieldSteward.class));
		View subRoot = sub.getWindow().getDecorView();
		waitFor(() -> count(subRoot) == 3);
		assertTrue(text(subRoot).contains("泥木工程\n"));
		row(subRoot, 1).findViewById(R.id.title).performClick();
		assertEquals("饰面砖施工", started(FieldSteward.class).getStringExtra("titleText"));
		row(subRoot, 0).findViewById(R.id.title).performClick();
		assertEquals("防水施工", started(WallProjectPlan.class).getStringExtra("titleText"));

		// The upload button sends a consultation for the logged-in phone, and one record is
		// expected.
		a.findViewById(R.id.upload).performClick();
		waitToast("谢谢您(13800000002)的关注，稍后客服人员会为您服务");
		assertEquals(1, server.records("consultations").size());
	}

	@Test
	public void customerRatesSubStepAndOpensQuestionnaire() throws Exception {
		login("13800000001");
		FieldSteward a = start(FieldSteward.class, steward("泥木工程"));
		View root = a.getWindow().getDecorView();
		waitFor(() -> count(root) == 3);
		// A finished step that has not been rated shows the three rating choices and a submit
		// button.
		assertEquals("防水施工\n已完成\n满意\n基本满意\n不满意\n提交\n", text(row(root, 0)));
		row(root, 0).findViewById(R.id.commit).performClick();
		// Submitting with no choice is refused. radio1, the 基本满意 choice, is then stored as score
		// "0", after which the row shows only that label.
		assertEquals("请选择评价", toast());
		row(root, 0).findViewById(R.id.radio1).performClick();
		row(root, 0).findViewById(R.id.commit).performClick();
		waitToast("评价成功");
		assertEquals("0", step(server, "防水施工").optString("score"));
		assertEquals("防水施工\n已完成\n基本满意\n", text(row(root, 0)));

		// With 泥木工程 finished, row 1 keeps its questionnaire button hidden, while the button on
		// 泥木工程's row opens Questionnaire.
		step(server, "泥木工程").put("status", "1");
		FieldSteward top = start(FieldSteward.class, steward(null));
		View topRoot = top.getWindow().getDecorView();
		waitFor(() -> count(topRoot) == 6);
		assertEquals(View.GONE, row(topRoot, 1).findViewById(R.id.tv_wen_commit).getVisibility());
		row(topRoot, 2).findViewById(R.id.tv_wen_commit).performClick();
		started(Questionnaire.class);
	}

	/**
	 * Opens the step list of one stage of project 1, passing the stage's id and name.
	 */
	private WallProjectPlan wall(String stage) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WallProjectPlan.class).putExtra("projectId", "1")
				.putExtra("stepId", step(server, stage).optString("stepId")).putExtra("titleText", stage);
		return start(WallProjectPlan.class, i);
	}

	/**
	 * The manager starts and finishes the steps inside a stage, then the customer accepts a
	 * waiting step, which finishes its stage.
	 */
	@Test
	public void stageStepsStartFinishAndAccept() throws Exception {
		login("13800000002");
		View installRoot = wall("安装工程").getWindow().getDecorView();
		waitFor(() -> count(installRoot) == 2);
		// As at the top level, a step in 安装工程 cannot start while the step before it is unfinished.
		row(installRoot, 1).findViewById(R.id.finish).performClick();
		assertEquals("温馨提示：上个流程还未完成", toast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Putting 乳胶漆涂刷 in progress lets row 1 of 油漆工程 be finished below without starting it
		// first.
		step(server, "乳胶漆涂刷").put("status", "0");
		View root = wall("油漆工程").getWindow().getDecorView();
		waitFor(() -> count(root) == 2);
		assertEquals("0\n墙面批灰\n点击开始\n", text(row(root, 0)));
		row(root, 0).findViewById(R.id.title).performClick();
		// Tapping a step that has not started gives a toast, while its finish button asks whether
		// to start it.
		assertEquals("流程尚未开始", toast());
		row(root, 0).findViewById(R.id.finish).performClick();
		confirm("是否开始");
		waitToast("已开始施工");
		assertEquals("0", step(server, "墙面批灰").optString("status"));
		waitFor(() -> text(row(root, 0)).contains("点击完成"));
		row(root, 0).findViewById(R.id.finish).performClick();
		confirm("是否已完成");
		waitToast("已完成施工，等待业主验收");
		assertEquals("1", step(server, "墙面批灰").optString("status"));
		// Finishing a step leaves the stage itself at "-1"; the step then waits for the customer.
		assertEquals("-1", step(server, "油漆工程").optString("status"));
		waitFor(() -> text(row(root, 0)).contains("已完成\n待验收"));
		row(root, 0).findViewById(R.id.title).performClick();
		// The title of a finished step opens the photo screen with userType "2".
		Intent photos = started(ContractProjectPlan.class);
		assertEquals("2", photos.getStringExtra("userType"));
		row(root, 1).findViewById(R.id.finish).performClick();
		confirm("是否已完成");
		waitFor(() -> text(row(root, 1)).contains("已完成\n待验收"));
		// Even with both of its steps finished, the stage status is unchanged; it moves only
		// through acceptance, as the customer part below shows.
		assertEquals("-1", step(server, "油漆工程").optString("status"));

		login("13800000001");
		// As the customer, 水电改造 is set to in progress; its row 3 is finished and waiting for
		// acceptance.
		step(server, "水电改造").put("status", "0");
		WallProjectPlan w = wall("水电改造");
		View waterRoot = w.getWindow().getDecorView();
		waitFor(() -> count(waterRoot) == 4);
		assertEquals("3\n打压测试\n已完成\n待验收\n", text(row(waterRoot, 3)));
		row(waterRoot, 3).findViewById(R.id.daiCheck).performClick();
		confirm("是否确认");
		// Accepting 打压测试 marks it confirmed and sets the stage to "1".
		waitFor(() -> step(server, "水电改造").optString("status").equals("1"));
		assertEquals("1", step(server, "打压测试").optString("userConfirm"));
		waitFor(() -> text(row(waterRoot, 3)).endsWith("已验收\n") && "已完成施工，等待业主验收".equals(toast()));

		// Upload sends a consultation for the customer's phone, and the 该步骤已经完成 toast must not
		// have appeared in this flow.
		w.findViewById(R.id.upload).performClick();
		waitToast("谢谢您(13800000001)的关注，稍后客服人员会为您服务");
		assertFalse(ShadowToast.showedToast("该步骤已经完成"));
	}

	/** As the manager, starts row i of the stages under parent (null: the top ones) and gives the list. */
	private View startStage(String parent, int i, String name) {
		login("13800000002");
		View root = start(FieldSteward.class, steward(parent)).getWindow().getDecorView();
		waitFor(() -> count(root) > i);
		row(root, i).findViewById(R.id.finish).performClick();
		confirm("确定开始？");
		// The wait is on the server record, so the start request has been handled before the
		// caller goes on.
		waitFor(() -> step(server, name).optString("status").equals("0"));
		return root;
	}

	/** As the customer, accepts each of the stage's finished steps in turn, which finishes the stage. */
	private void acceptAll(String stage, String... steps) throws Exception {
		login("13800000001");
		for (String name : steps) {
			// The steps are put straight into the finished, awaiting-acceptance state on the
			// server before the screen loads, so each row shows 待验收.
			step(server, name).put("status", "1").put("userConfirm", "0");
		}
		View root = wall(stage).getWindow().getDecorView();
		for (int i = 0; i < steps.length; i++) {
			// The loop index is copied because a lambda can only read effectively final locals.
			int r = i;
			// The row count is checked as well, since each acceptance may reload the list and rows
			// are read from the layout.
			waitFor(() -> count(root) == steps.length && text(row(root, r)).endsWith("待验收\n"));
			row(root, i).findViewById(R.id.daiCheck).performClick();
			confirm("是否确认");
			waitFor(() -> text(row(root, r)).endsWith("已验收\n"));
		}
		// Once every step is accepted, the stage record itself reaches status "1".
		waitFor(() -> step(server, stage).optString("status").equals("1"));
	}

	@Test
	public void acceptedStagesLetTheNextStageStart() throws Exception {
		// 开工准备 is made in progress and 水电改造 not started, so the first acceptance decides whether
		// 水电改造 may start.
		step(server, "开工准备").put("status", "0").put("userConfirm", "-1");
		step(server, "水电改造").put("status", "-1").put("userConfirm", "-1");
		acceptAll("开工准备", "现场交底", "材料进场");
		assertEquals("1", step(server, "开工准备").optString("userConfirm"));
		startStage(null, 1, "水电改造");

		// Accepting the steps of 墙砖铺贴 leaves its parent 饰面砖施工 in progress ("0"). After 地砖铺贴, the
		// second child, is accepted, the parent is confirmed and 泥木工程 above it goes to in
		// progress.
		acceptAll("墙砖铺贴", "墙砖排版", "墙砖粘贴");
		assertEquals("0", step(server, "饰面砖施工").optString("status"));
		startStage("饰面砖施工", 1, "地砖铺贴");
		acceptAll("地砖铺贴", "地砖找平", "地砖铺设");
		assertEquals("1", step(server, "饰面砖施工").optString("userConfirm"));
		assertEquals("0", step(server, "泥木工程").optString("status"));
		// Under 泥木工程, row 1 (饰面砖施工) now shows finished, so row 2 (木工吊顶) may start. Once its steps
		// are accepted, top row 3 can start, with 泥木工程 shown as finished.
		View mud = startStage("泥木工程", 2, "木工吊顶");
		assertTrue(text(row(mud, 1)).startsWith("饰面砖施工\n已完成"));
		acceptAll("木工吊顶", "龙骨安装", "石膏板封板");
		View top = startStage(null, 3, "油漆工程");
		assertTrue(text(row(top, 2)).startsWith("泥木工程\n已完成"));
		assertFalse(ShadowToast.showedToast("该步骤已经完成"));
	}

	/**
	 * Answers a content query with one row in which every column is index 0 and holds path. An app
	 * that reads a picked image's file path therefore gets the picture written by the test; other
	 * cursor calls fall through to BaseCursor.
	 */
	static class PathCursor extends BaseCursor {
		final String path;

		PathCursor(String path) {
			this.path = path;
		}

		@Override
		public int getColumnIndexOrThrow(String name) {
			return 0;
		}

		@Override
		public boolean moveToFirst() {
			return true;
		}

		@Override
		public String getString(int i) {
			return path;
		}
	}

	/**
	 * Writes an 80×60 PNG at f, creating its folders, and returns the path for the app to read.
	 */
	private String picture(File f) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	/** Picks the add tile, the dialog button, answers the picker with data (after a recreate if asked), then crops. */
	private ContractProjectPlan addPhoto(ActivityController<ContractProjectPlan> c, int button, Intent data, boolean recreate) throws Exception {
		ContractProjectPlan a = c.get();
		android.widget.GridView g = a.findViewById(R.id.gridView1);
		// The add tile is the last grid item, after the chosen pictures.
		int add = g.getAdapter().getCount() - 1;
		g.performItemClick(g.getAdapter().getView(add, null, g), add, add);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// A camera request carries EXTRA_OUTPUT and an album request does not. No camera runs, so
		// for a camera request the test writes the picture at that path itself.
		Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (out != null) {
			picture(new File(out.getPath()));
		}
		// With recreate, the picker result and the crop step go to the new instance, so the flow
		// depends on it handling a result for a request the old instance made.
		a = recreate ? c.recreate().get() : a;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, data);
		Intent crop = shadowOf(a).getNextStartedActivity();
		// The crop screen is run by hand, and its result code and intent are delivered back in the
		// same way as the picker result.
		CropImageActivity cr = start(CropImageActivity.class, crop);
		cr.findViewById(R.id.crop_ok).performClick();
		shadowOf(a).receiveResult(crop, shadowOf(cr).getResultCode(), shadowOf(cr).getResultIntent());
		return a;
	}

	@Test
	public void managerUploadsStepPhotos() throws Exception {
		login("13800000002");
		JSONObject st = step(server, "现场交底");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ContractProjectPlan.class).putExtra("projectId", "1")
				.putExtra("stepId", st.optString("stepId")).putExtra("userType", "2").putExtra("title", "现场交底")
				.putExtra("images", st.optJSONArray("images").toString());
		ActivityController<ContractProjectPlan> c = Robolectric.buildActivity(ContractProjectPlan.class, i).setup();
		ContractProjectPlan a = c.get();
		// The step's two seeded images are shown before anything is added.
		assertEquals(2, ((AbsListView) a.findViewById(R.id.con_up_gridView1)).getAdapter().getCount());
		a.findViewById(R.id.upload).performClick();
		assertEquals("请先选择要上传的图片", toast());

		// External storage is reported as mounted before the camera choice is made.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		a = addPhoto(c, R.id.choose_cam, null, true);
		Uri album = Uri.parse("content://picker/album/7");
		shadowOf(a.getContentResolver()).setCursor(album, new PathCursor(picture(new File(a.getCacheDir(), "album.png"))));
		addPhoto(c, R.id.choose_album, new Intent().setData(album), false);
		// Two chosen pictures plus the add tile make 3 items.
		assertEquals(3, ((android.widget.GridView) a.findViewById(R.id.gridView1)).getAdapter().getCount());
		AbsListView shown = a.findViewById(R.id.con_up_gridView1);

		ContractProjectPlan shot = a;
		// A one-element array lets the lambda record the upload count.
		int[] early = { -1 };
		held(() -> {
			shot.findViewById(R.id.upload).performClick();
			early[0] = server.records("uploads").size();
		});
		// No upload record exists yet when the click returns inside held, so the upload runs after
		// the click and not within it. The two files then raise the step's images from 2 to 4.
		assertEquals(0, early[0]);
		waitToast("上传图片成功");
		assertEquals(4, step(server, "现场交底").optJSONArray("images").length());
		assertEquals(2, server.records("uploads").size());
		assertEquals(4, shown.getAdapter().getCount());
	}

	@Test
	public void questionnaireSendsHintsOfChosenAnswers() {
		Questionnaire a = start(Questionnaire.class);
		// Taking child g%3 of each of the first six groups picks 0,1,2,0,1,2. The seventh group is
		// left empty, so submitting is refused and nothing is stored.
		int[] groups = { R.id.rad_01, R.id.rad_02, R.id.rad_03, R.id.rad_04, R.id.rad_05, R.id.rad_06, R.id.rad_07 };
		for (int g = 0; g < 6; g++) {
			((RadioGroup) a.findViewById(groups[g])).getChildAt(g % 3).performClick();
		}
		a.findViewById(R.id.comit).performClick();
		assertEquals("请选择评价！", toast());
		assertTrue(server.records("questionnaires").isEmpty());
		((RadioGroup) a.findViewById(groups[6])).getChildAt(2).performClick();
		a.findViewById(R.id.comit).performClick();
		waitToast("感谢您的评价");
		assertTrue(a.isFinishing());
		JSONObject q = server.records("questionnaires").get(0);
		// After the seventh group takes child 2, the answers read 1,0,2,1,0,2,2: child 0 is sent
		// as "1", child 1 as "0" and child 2 as "2".
		assertEquals("1021022", q.optString("q1") + q.optString("q2") + q.optString("q3") + q.optString("q4") + q.optString("q5")
				+ q.optString("q6") + q.optString("q7"));
	}
}

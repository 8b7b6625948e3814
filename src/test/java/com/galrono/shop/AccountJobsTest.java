/*
 * Robolectric tests of the account screens: the Me tab logged out and logged in, login,
 * registration, profile editing, avatar choice and cropping, and password change. Each test drives
 * real activities through the base-class helpers, then checks toasts, started intents, saved
 * preferences and the server's stored records. After a server request the tests generally wait for
 * a toast or a state change before asserting.
 */
package com.galrono.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Native graphics mode gives bitmaps real pixel data, which the alpha checks on the avatar images
 * read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest extends ShopTestBase {

	/**
	 * Fills both fields on a newly started LoginActivity and taps the button. The intent overload
	 * lets a test pass extras through, such as the one set after registration.
	 */
	private LoginActivity loginOn(Intent it, String name, String pw) {
		LoginActivity a = start(LoginActivity.class, it);
		type(a, R.id.username, name);
		type(a, R.id.password, pw);
		a.findViewById(R.id.loginBtn).performClick();
		return a;
	}

	private LoginActivity loginOn(String name, String pw) {
		return loginOn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), name, pw);
	}

	private String started() {
		Intent i = nextStarted();
		// Component intents reduce to their short class name, such as ".LoginActivity"; other
		// intents reduce to action plus data, such as the dial action with a tel: URI. The result
		// is null when nothing was started.
		return i == null ? null : i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction() + " " + i.getData();
	}

	@Test
	public void meTabLoggedOutSendsToLogin() {
		// Opening the Me tab while logged out starts LoginActivity at once, and the address entry
		// also leads there. Registration and the service call still open their own targets.
		View me = tab(4);
		assertEquals(".LoginActivity", started());
		assertTrue(text(me).contains("登录\n注册\n"));
		me.findViewById(R.id.tv_my_login).performClick();
		assertEquals(".LoginActivity", started());
		me.findViewById(R.id.tv_my_reg).performClick();
		assertEquals(".RegisterActivity", started());
		me.findViewById(R.id.ln_my_addres).performClick();
		assertEquals(".LoginActivity", started());
		me.findViewById(R.id.tv_online).performClick();
		assertEquals(Intent.ACTION_DIAL + " tel:4000000000", started());
	}

	@Test
	public void meTabLoggedInShowsAccountEntriesAndLogsOut() {
		login("13800000001");
		View me = tab(4);
		ImageView head = me.findViewById(R.id.head);
		// The check waits until the head shows a 120-pixel-wide bitmap before reading any pixels.
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 120);
		Bitmap round = ((BitmapDrawable) head.getDrawable()).getBitmap();
		// >>> 24 extracts the alpha byte of an ARGB pixel. The corner must be fully transparent
		// (0) and the centre opaque (255), so the face is shown masked rather than as a full
		// square.
		assertEquals(0, round.getPixel(0, 0) >>> 24);
		assertEquals(255, round.getPixel(round.getWidth() / 2, round.getHeight() / 2) >>> 24);
		// The tail-number line holds the last four digits of the account number.
		assertTrue(text(me), text(me).contains("账号：\n13800000001\n尾号\n0001\n编辑资料\n"));
		me.findViewById(R.id.textView10).performClick();
		Intent edit = nextStarted();
		assertEquals("13800000001", edit.getStringExtra("phoneStr"));
		// ids and screens pair by index. For example, ln_my_test opens MyPacket, ln_my_favo opens
		// MyMeal and ln_my_main opens MyIndent.
		int[] ids = { R.id.ln_my_news, R.id.ln_my_order, R.id.ln_my_test, R.id.ln_my_shop, R.id.ln_my_addres,
				R.id.ln_my_favo, R.id.ln_my_service, R.id.ln_my_main };
		String[] screens = { "MyNews", "MyOrder", "MyPacket", "MyShop", "MyAddres", "MyMeal", "MyService", "MyIndent" };
		for (int i = 0; i < ids.length; i++) {
			me.findViewById(ids[i]).performClick();
			assertEquals("." + screens[i], started());
		}
		me.findViewById(R.id.img_me_exit).performClick();
		// Each read defaults to null, and concatenating a null String gives "null". The sum is
		// therefore empty only if logout stored all five keys as empty strings rather than
		// removing them.
		assertEquals("", prefs().getString("userId", null) + prefs().getString("phomeStr", null) + prefs().getString("password", null)
				+ prefs().getString("type", null) + prefs().getString("mrealName", null));
		assertTrue(text(me).contains("登录\n注册\n") && !text(me).contains("尾号"));
	}

	@Test
	public void loginSavesTheSessionAndCloses() {
		LoginActivity a = loginOn("13800000001", "123456");
		waitFor(a::isFinishing);
		assertEquals("登录成功", toast());
		// The saved password is LoginActivity.digest of phone and password, not the typed text,
		// and face is stored as an absolute URL on the server.
		assertEquals("1|13800000001|张伟|" + LoginActivity.digest("13800000001", "123456") + "|1|" + server.url() + "/img/face1.png",
				String.join("|", prefs().getString("userId", ""), prefs().getString("phomeStr", ""), prefs().getString("mrealName", ""),
						prefs().getString("password", ""), prefs().getString("type", ""), prefs().getString("face", "")));
	}

	@Test
	public void loginRefusesBadInput() {
		// A one-space password is rejected as empty. The checks then run in this order: blank
		// fields, phone format, then the server's verdict on the password.
		LoginActivity a = loginOn("13800000001", " ");
		assertEquals("用户名或者密码不能为空", toast());
		type(a, R.id.password, "123456");
		type(a, R.id.username, "12345");
		a.findViewById(R.id.loginBtn).performClick();
		assertEquals("请输入正确的手机号码", toast());
		type(a, R.id.username, "13800000001");
		type(a, R.id.password, "654321");
		a.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> "用户名或密码错误".equals(toast()));
		assertEquals("", prefs().getString("userId", "") + (a.isFinishing() ? "closed" : ""));
		a.findViewById(R.id.forgetBtn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请联系客服:4000000000", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog button's handler runs through the main looper, so the looper is idled before
		// the dial intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_DIAL + " tel:4000000000", started());
	}

	@Test
	public void registerCreatesAnAccountThenLoginOpensTheMeTab() {
		RegisterActivity r = start(RegisterActivity.class);
		((Spinner) r.findViewById(R.id.sp_select)).setSelection(1);
		type(r, R.id.phone, "13512345678");
		r.findViewById(R.id.tv_getcode).performClick();
		waitFor(() -> "验证码已发送，请注意查收".equals(toast()));
		type(r, R.id.username, "xiaoli");
		type(r, R.id.password, "abc123");
		// The typed code is the one the server generated for that number.
		type(r, R.id.tv_code, server.smsCode("13512345678"));
		r.findViewById(R.id.btn_regist).performClick();
		waitFor(() -> "注册成功".equals(toast()));
		Intent toLogin = nextStarted();
		assertEquals(1, toLogin.getIntExtra("regist", 0));
		// The new user is at index 3 because three users exist beforehand, as
		// registerRefusesBadInput also relies on. Spinner selection 1 is stored as type 2.
		JSONObject u = server.records("users").get(3);
		assertEquals("13512345678 xiaoli 2", u.optString("phoneNumber") + " " + u.optString("userName") + " " + u.optString("type"));
		// Login also accepts the user name. With the regist extra set, login opens MainTabHost on
		// tab 4 instead of only closing.
		loginOn(toLogin, "xiaoli", "abc123");
		waitFor(() -> prefs().getString("userId", "").equals(u.optString("userId")));
		Intent tab = nextStarted();
		assertEquals(".MainTabHost 4", tab.getComponent().getShortClassName() + " " + tab.getIntExtra("tag", 0));
	}

	@Test
	public void registerRefusesBadInput() {
		RegisterActivity r = start(RegisterActivity.class);
		r.findViewById(R.id.tv_getcode).performClick();
		assertEquals("请输入手机号码", toast());
		// Each row holds a field name, a value and the expected toast. Values stay in place
		// between rows, so each row clears the previous error and exposes the next one. 1381234567
		// is one digit short.
		String[][] steps = { { "phone", "", "手机号码不能为空" }, { "phone", "1381234567", "请输入正确的手机号码" },
				{ "phone", "13512345678", "用户名不能为空" }, { "username", "xiaoli", "密码不能为空" },
				{ "password", "abc123", "请输入验证码" } };
		for (String[] s : steps) {
			type(r, r.getResources().getIdentifier(s[0], "id", r.getPackageName()), s[1]);
			r.findViewById(R.id.btn_regist).performClick();
			assertEquals(s[2], toast());
		}
		r.findViewById(R.id.tv_getcode).performClick();
		waitFor(() -> server.smsCode("13512345678") != null);
		// The server refuses the wrong code, and the user count stays at three.
		type(r, R.id.tv_code, "0");
		r.findViewById(R.id.btn_regist).performClick();
		waitFor(() -> "验证码错误".equals(toast()));
		assertEquals(3, server.records("users").size());
	}

	private MyInfor profile(String shown) {
		login("13800000001");
		MyInfor m = start(MyInfor.class, new Intent(RuntimeEnvironment.getApplication(), MyInfor.class).putExtra("phoneStr", "13800000001"));
		waitFor(() -> text(m).contains(shown));
		return m;
	}

	@Test
	public void profileLoadsEditsAndLinks() {
		MyInfor m = profile("13800000001\n小张\n男\n1988-05-12\n");
		type(m, R.id.my_infor_name, "大张");
		type(m, R.id.my_infor_sex, "女");
		type(m, R.id.my_infor_birth, "1990-01-02");
		m.findViewById(R.id.button).performClick();
		waitFor(() -> "保存成功".equals(toast()));
		// Reopening the profile shows the saved values, proving they were stored and not only kept
		// on screen.
		profile("13800000001\n大张\n女\n1990-01-02\n");
		assertEquals("大张", server.records("users").get(0).optString("nickname"));
		// This login uses the user name, checking that it is accepted in place of the phone.
		LoginActivity l = loginOn("zhangwei", "123456");
		waitFor(l::isFinishing);
		m.findViewById(R.id.lin_pwd).performClick();
		assertEquals(".MyUpdatePwd", started());
		m.findViewById(R.id.lin_address).performClick();
		assertEquals(".MyAddres", started());
	}

	@Test
	public void avatarFromAlbumOrCameraIsCroppedUploadedAndSaved() throws Exception {
		MyInfor m = profile("小张");
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri uri = Uri.parse("content://test.album/7");
		// The cursor answers the content URI with the file path in its DATA column. That path is
		// what MyInfor must pass on as PATH for cropping.
		RoboCursor c = new RoboCursor();
		c.setColumnNames(java.util.Arrays.asList(MediaStore.Images.Media.DATA));
		c.setResults(new Object[][] { { pic.getPath() } });
		shadowOf(m.getContentResolver()).setCursor(uri, c);
		m.findViewById(R.id.my_infor_img).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.choose_album).performClick();
		Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
		shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		Intent crop = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(pic.getPath(), crop.getStringExtra("PATH"));
		CropImageActivity ca = start(CropImageActivity.class, crop);
		ca.findViewById(R.id.crop_ok).performClick();
		shadowOf(m).receiveResult(crop, shadowOf(ca).getResultCode(), shadowOf(ca).getResultIntent());
		waitFor(() -> server.records("users").get(0).optString("face").contains("/upload/"));
		ImageView face = m.findViewById(R.id.my_infor_img);
		// The width of 60 follows from the crop: the 80x60 picture gives a 60x60 square, which is
		// below MAX_SIZE, so it isn't scaled.
		waitFor(() -> face.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth() == 60);
		assertEquals(0, ((BitmapDrawable) face.getDrawable()).getBitmap().getPixel(0, 0) >>> 24);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		m.findViewById(R.id.my_infor_img).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.choose_cam).performClick();
		Intent cam = shadowOf(m).getNextStartedActivityForResult().intent;
		Uri shot = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// The camera returns no data. The photo is expected at the EXTRA_OUTPUT URI, whose path
		// becomes the crop's PATH.
		shadowOf(m).receiveResult(cam, Activity.RESULT_OK, null);
		assertEquals(shot.getPath(), shadowOf(m).getNextStartedActivityForResult().intent.getStringExtra("PATH"));
	}

	@Test
	public void changePasswordChecksAndChangesIt() {
		login("13800000001");
		MyUpdatePwd p = start(MyUpdatePwd.class);
		// Each row holds old, new and confirm passwords plus the expected toast: blank old
		// password, mismatched new passwords, wrong old password.
		String[][] steps = { { "", "654321", "654321", "请输入密码" }, { "123456", "654321", "654322", "输入密码不相同，重新输入" },
				{ "111111", "654321", "654321", "输入密码不正确" } };
		for (String[] s : steps) {
			fill(p, new int[] { R.id.my_up_old, R.id.my_up_new, R.id.my_up_nextNew }, s[0], s[1], s[2]);
			p.findViewById(R.id.up_save).performClick();
			assertEquals(s[3], toast());
		}
		// Only the old password changes here; new and confirm keep 654321 from the last row.
		type(p, R.id.my_up_old, "123456");
		p.findViewById(R.id.up_save).performClick();
		waitFor(p::isFinishing);
		assertEquals("密码修改成功", toast());
		MyUpdatePwd again = start(MyUpdatePwd.class);
		fill(again, new int[] { R.id.my_up_old, R.id.my_up_new, R.id.my_up_nextNew }, "654321", "777777", "777777");
		again.findViewById(R.id.up_save).performClick();
		waitFor(again::isFinishing);
		// Preferences are cleared before logging in with the newest password, showing the change
		// reached the server and not just local state.
		prefs().edit().clear().commit();
		LoginActivity a = loginOn("13800000001", "777777");
		waitFor(a::isFinishing);
		assertEquals("1", prefs().getString("userId", ""));
	}
}

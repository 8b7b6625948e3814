/*
 * Lets the signed-in user view and edit their profile (nickname, sex, birthday and avatar) against
 * the shop server. On create, `OneInfo` queries the profile, and `InfoHand` copies the first
 * returned record into the form. Saving sends the form through `updateInfo`, which re-runs the
 * query when the server reports status "0". A new avatar comes from the camera or the album and
 * goes through `CropImageActivity`. `uploadFace` then posts it on a background thread, and
 * `handler` takes the returned URL back on the UI thread and saves the whole profile.
 */
package com.galrono.shop;

import com.Constant;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.callback.RoungBitmapLoadCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layout and the fields below are bound by xUtils when `ViewUtils.inject(this)` runs in
 * `onCreate`, so none of them may be used before that call.
 */
@ContentView(R.layout.my_infor)
public class MyInfor extends MyBase {

	@ViewInject(R.id.fanhui)
	ImageView fanhui;
	@ViewInject(R.id.button)
	private Button button;
	@ViewInject(R.id.my_infor_img)
	private ImageView face;
	@ViewInject(R.id.it_name)
	TextView tname;
	@ViewInject(R.id.my_infor_phone)
	EditText phone;
	@ViewInject(R.id.my_infor_name)
	EditText username;
	@ViewInject(R.id.my_infor_sex)
	EditText mSex;
	@ViewInject(R.id.my_infor_birth)
	EditText mBirth;

	/** 相册选取 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;

	/** 图片裁剪 */
	private static final int CAMERA_CROP_DATA = 3022;

	private static final int CAMERA_WITH_DATA = 3023; // 照相机

	/** 照片存储目录 */
	private File PHOTO_DIR;
	/** 拍照文件 */
	private File mCurrentPhotoFile;

	/** 照相的名字 */
	private String mFileName;

	/**
	 * The strings below hold the values that `updateInfo` posts. They are filled from preferences,
	 * the form or the upload reply, just before each save.
	 */
	private String type;
	private String usernameStr;
	private String sexStr;

	private SharedPreferences preferences;

	private AlertDialog alertDialog;
	private String birthStr;
	private String faceUrl;
	private String nickname;
	/**
	 * Filled by `OneInfo` with one map per returned record, using the keys birthday, face,
	 * nickname, phoneNumber, sex and userName.
	 */
	private List<Map<String, String>> mList;
	private List<Map<String, String>> newList;
	/**
	 * Inflated once and reused as the dialog body, which is why the dialog is only built on first
	 * use.
	 */
	private View mAvatarView;

	/**
	 * Runs after each profile query, even when the status was not "0", in which case the list
	 * keeps its earlier contents. Only the first record is shown.
	 */
	MyHandler InfoHand = new MyHandler() {
		@Override
		public void handleMessage(Message msg) {
			int lenght = mList.size();
			LogUtils.d("sssssss---》" + lenght);
			if (lenght >= 1) {
				Map<String, String> map = mList.get(0);
				username.setText(map.get("nickname"));
				// Moves the cursor to the end of the text: for nickname "Tom", `setSelection(3)`
				// puts it after the "m".
				username.setSelection(username.getText().toString().length());
				phone.setText(map.get("phoneNumber"));
				mSex.setText(map.get("sex"));
				mSex.setSelection(map.get("sex").length());
				mBirth.setText(map.get("birthday"));
				mBirth.setSelection(map.get("birthday").length());
				BitmapUtils bitmapUtils = new BitmapUtils(mContext);
				bitmapUtils.display(face, map.get("face"),
						new RoungBitmapLoadCallBack());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		preferences = getSharedPreferences("IJian1gou", Context.MODE_PRIVATE);
		// `phoneStr` read here is replaced a few lines down by the intent extra.
		phoneStr = preferences.getString("phomeStr", "");
		mrealName = preferences.getString("mrealName", "");
		nickname = preferences.getString("nickname", "");
		sexStr = preferences.getString("sex", "");
		faceUrl = preferences.getString("face", "");
		LogUtils.d("faceurl-2, "+faceUrl);
		usernameStr = preferences.getString("userName", "");
		type = preferences.getString("type", "");

		mAvatarView = getLayoutInflater().inflate(
				R.layout.choose_avatar, null);
		setImageSelect(mAvatarView);

		// `getStringExtra` returns null when the starting intent carries no "phoneStr", and that
		// value is then sent as phoneNumber by both requests.
		phoneStr = getIntent().getStringExtra("phoneStr");
		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		// Must follow the list creation just above, because the query callback clears and fills
		// `mList`.
		OneInfo();

		fanhui.setVisibility(View.VISIBLE);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The form is read at click time so the save sends what is currently typed, not
				// what the query last loaded.
				nickname = username.getText().toString().trim();
				sexStr = mSex.getText().toString().trim();
				birthStr = mBirth.getText().toString().trim();
				updateInfo();
			}
		});
		tname.setText("编辑信息");
		tname.setVisibility(View.VISIBLE);

		face.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Built lazily on the first tap; later taps reshow the same dialog with the same
				// avatar view.
				if (alertDialog == null) {
					alertDialog = new AlertDialog.Builder(mContext).setView(
							mAvatarView).create();
				}
				alertDialog.show();
			}
		});
	}

	/**
	 * 检查存储卡后拍照
	 */
	private void doPickPhotoAction() {
		// The camera is only launched when external storage is mounted, since the shot is written
		// to a file there.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			showToast("没有可用的存储卡");
		}
	}

	/**
	 * 拍照获取图片
	 */
	protected void doTakePhoto() {
		try {
			// The name is the current millisecond count plus ".jpg", and the file is remembered so
			// `onActivityResult` can find the shot.
			mFileName = System.currentTimeMillis() + ".jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			final Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE, null);
			// With EXTRA_OUTPUT the camera writes the full image to that file instead of returning
			// it in the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			showToast("未找到系统相机程序");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent mIntent) {
		// Cancelled or failed results are ignored for all three request codes.
		if (resultCode == RESULT_OK) {
			String currentFilePath;
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA: // 如果是直接从相册获取
				Uri originalUri = mIntent.getData();
				// Album results are turned into a file path, because the crop screen is given a
				// "PATH" extra rather than a URI.
				currentFilePath = getPath(originalUri);
				if (!AbStrUtil.isEmpty(currentFilePath)) {

					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("PATH", currentFilePath);
					startActivityForResult(intent, CAMERA_CROP_DATA);
				} else {
					showToast("未在存储卡中找到这个文件");
				}
				break;

			case CAMERA_WITH_DATA: // 照相机程序返回的,再次调用图片裁剪界面
				// Relies on `mCurrentPhotoFile` set by `doTakePhoto` in this same activity
				// instance.
				currentFilePath = mCurrentPhotoFile.getPath();
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("PATH", currentFilePath);
				startActivityForResult(intent, CAMERA_CROP_DATA);
				break;
			case CAMERA_CROP_DATA:
				// The crop screen hands back the path of the cropped image under the same "PATH"
				// key.
				String path = mIntent.getStringExtra("PATH");
				uploadFace(path);
				break;
			}
		}
	}

	private void uploadFace(String path) {
		// Sent as one multipart file keyed by its own name, with no extra form fields.
		final HashMap<String, File> files = new HashMap<String, File>();
		final File file = new File(path);
		files.put(file.getName(), file);
		LogUtils.d("files === " + files);
		// `postFile` blocks until the server answers, so it runs off the UI thread. The reply goes
		// back through `handler`, even when the post threw and `responseStr` is still null.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String responseStr = null;
				try {
					responseStr = AbFileUtil.postFile(
							Constant.HTTP_HOME + Constant.HTTP_UPLOAD_IMG,
							new HashMap<String, String>(), files);
				} catch (Exception e) {
					e.printStackTrace();
				}
				LogUtils.d(files + "\n === responseStr === " + responseStr);
				Message msg = new Message();
				msg.obj = responseStr;
				msg.what = UPLOADIMAGE_COMPLETED;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private static final int UPLOADIMAGE_COMPLETED = 102;

	/**
	 * Created with the activity, so its messages are handled on the thread that built the activity
	 * and may touch views.
	 */
	protected MyHandler handler = new MyHandler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPLOADIMAGE_COMPLETED:
				try {
					String result = (String) msg.obj;
					BitmapUtils bitmapUtils = new BitmapUtils(mContext);
					// Expects a reply like {"o":{"url":...}}. A null or different reply throws,
					// and the empty catch then skips the display and the save.
					faceUrl = new JSONObject(result).getJSONObject("o")
							.getString("url");
					LogUtils.d("faceurl-1, "+faceUrl);
					bitmapUtils.display(face, faceUrl,
							new RoungBitmapLoadCallBack());
					// The new avatar is saved together with whatever is currently in the form
					// fields.
					nickname = username.getText().toString().trim();
					sexStr = mSex.getText().toString().trim();
					birthStr = mBirth.getText().toString().trim();
					updateInfo();
					break;
				} catch (Exception e) {
				}

			}

		};
	};

	public String getPath(Uri uri) {
		String path = null;
		// Only URIs with an authority are queried; others give back a null path, which the caller
		// reports as file not found.
		if (!AbStrUtil.isEmpty(uri.getAuthority())) {
			String[] projection = new String[] { MediaStore.Images.Media.DATA };
			// Reads the DATA column of the first row, which holds the file path of the chosen
			// image.
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		}
		return path;
	}

	/**
	 * Declared here but used from the start: `onCreate` fills them from preferences, and
	 * `updateInfo` and `OneInfo` send them.
	 */
	private String phoneStr = "";
	private String mrealName = "";

	private void setImageSelect(View mAvatarView) {
		String photo_dir = AbFileUtil.getDefaultImageDownPathDir();
		if (AbStrUtil.isEmpty(photo_dir)) {
			showToast("存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);// 照片的存储
		}

		// The buttons live in the dialog's view, so each handler closes `alertDialog` first; by
		// then it exists, because the dialog is built before it is shown.
		Button albumButton = (Button) mAvatarView
				.findViewById(R.id.choose_album);
		Button camButton = (Button) mAvatarView.findViewById(R.id.choose_cam);
		Button cancelButton = (Button) mAvatarView
				.findViewById(R.id.choose_cancel);

		albumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				try {
					final Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
							null);
					intent.setType("image/*");
					startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
				} catch (ActivityNotFoundException e) {
					showToast("没有找到照片");
				}
			}
		});

		camButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				doPickPhotoAction();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	@OnClick(R.id.lin_pwd)
	private void lineClick(View v) {
		startActivity(new Intent(mContext, MyUpdatePwd.class));
	}

	@OnClick(R.id.lin_address)
	private void linearClick(View v) {
		startActivity(new Intent(mContext, MyAddres.class));
	}

	private void updateInfo() {
		// Only logs which values are blank; the request below is sent in either case.
		if (StringUtils.isBlank(phoneStr) || StringUtils.isBlank(mrealName)
				|| StringUtils.isBlank(nickname)
				|| StringUtils.isBlank(birthStr)
				|| StringUtils.isBlank(faceUrl)) {
			LogUtils.d("参数错误！  ===》 phoneStr" + phoneStr + ", mrealName " + mrealName
					+ ", usernameStr " + nickname + ", birthStr " + birthStr
					+ ", faceUrl " + faceUrl + ", sexStr " + sexStr);
		}

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phoneNumber", phoneStr);
		// "update" tells the shared profile endpoint family to write; `OneInfo` sends "query" to
		// read.
		params.addBodyParameter("type", "update");
		params.addBodyParameter("userName", mrealName);
		params.addBodyParameter("nickname", nickname);
		params.addBodyParameter("birthday", birthStr);
		params.addBodyParameter("face", faceUrl);
		params.addBodyParameter("sex", sexStr);
		LogUtils.d("xingbie--->" + nickname + "\n" + phoneStr + "\n" + sexStr + "\n" + mrealName);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Constant.HTTP_HOME + Constant.HTTP_MY_INFO_UPDATE,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						JSONObject jo;
						try {
							LogUtils.d("result---->" + result);
							jo = new JSONObject(result);
							// A reply like {"status":"0","statusMsg":...} shows the message and
							// reloads the profile so the form reflects the stored values. Other
							// statuses are dropped silently.
							if (jo.getString("status").equals("0")) {
								showToast(jo.getString("statusMsg"));
								OneInfo();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	private void OneInfo() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phoneNumber", phoneStr);
		params.addBodyParameter("type", "query");
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Constant.HTTP_HOME + Constant.HTTP_MY_INFO,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jo;
						String result = responseInfo.result;
						try {
							LogUtils.d("reuslteeew---->" + result);
							jo = new JSONObject(result);
							if (jo.getString("status").equals("0")) {
								JSONArray ja = jo.getJSONArray("o");
								mList.clear();
								// Each array element becomes one map. A missing key makes
								// `getString` throw, which abandons the loop and skips the
								// `InfoHand` message.
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo1 = ja.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("birthday", jo1.getString("birthday"));
									map.put("face", jo1.getString("face"));
									map.put("nickname", jo1.getString("nickname"));
									map.put("phoneNumber", jo1.getString("phoneNumber"));
									map.put("sex", jo1.getString("sex"));
									map.put("userName", jo1.getString("userName"));
									mList.add(map);
								}
							}
							InfoHand.sendMessage(new Message());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Empty subclass; the default `Handler` constructor binds each instance to the looper of the
	 * creating thread.
	 */
	private static class MyHandler extends Handler {
	}

}

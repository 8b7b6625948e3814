/*
 * Crops a picture file to its centred square. onCreate decodes the PATH extra at reduced size into
 * bitmap and previews it, and okClick cuts and saves the square; each path sets a result and
 * finishes. If decoding fails, the activity closes cancelled before any click can happen, so
 * okClick can rely on bitmap being set.
 */
package com.galrono.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片：传入PATH(原图路径)，取图片中间的正方形，确定后保存到缓存目录，
 * 以RESULT_OK返回，PATH为裁剪后图片的路径；取消返回RESULT_CANCELED。
 */
@ContentView(R.layout.crop_image)
public class CropImageActivity extends MyBase {
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.it_name)
	private TextView tname;
	@ViewInject(R.id.crop_img)
	private ImageView img;

	/** 裁剪后的边长上限 */
	private static final int MAX_SIZE = 600;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		fanhui.setVisibility(View.VISIBLE);
		tname.setVisibility(View.VISIBLE);
		tname.setText("裁剪图片");
		String path = getIntent().getStringExtra("PATH");
		LogUtils.d("PATH == " + path);
		bitmap = decode(path);
		if (bitmap == null) {
			showToast("未找到这个图片");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// 正方形预览区(centerCrop)，显示的正是要裁出的中间部分
		img.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels;
		img.setImageBitmap(bitmap);
	}

	/**
	 * 按MAX_SIZE缩小读入，避免大图占用过多内存
	 */
	private Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// The sample size doubles while the shorter side would still be at least MAX_SIZE after
		// the next doubling. For a 4000x3000 file the shorter side gives 1500 at 2 and 750 at 4,
		// then 375 stops the loop, so the file is read at 1000x750. A shorter side that starts at
		// MAX_SIZE or more therefore never drops below it.
		while (Math.min(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIZE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		// New options clear inJustDecodeBounds; a file that can't be decoded yields null here,
		// which onCreate treats as not found.
		return BitmapFactory.decodeFile(path, opts);
	}

	@OnClick(R.id.crop_ok)
	public void okClick(View v) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int size = Math.min(w, h);
		// Continuing the 1000x750 example: size is 750, the square starts at x 125 and y 0, and it
		// is then scaled to 600x600. An 80x60 picture becomes a 60x60 square and is not scaled.
		Bitmap square = Bitmap.createBitmap(bitmap, (w - size) / 2, (h - size) / 2, size, size);
		if (size > MAX_SIZE) {
			square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
		}
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			showToast("图片保存失败");
			// A save failure returns before setResult, so the activity stays open and the user can
			// try again or cancel.
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		LogUtils.d("裁剪后的图片 == " + file.getPath());
		setResult(RESULT_OK, new Intent().putExtra("PATH", file.getPath()));
		finish();
	}

	@OnClick(R.id.crop_cancel)
	public void cancelClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
}

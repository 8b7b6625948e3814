/*
 * Shows one combo or case picture. A non-empty generalView360url extra is loaded as a web page in
 * the WebView; otherwise the url extra is drawn into the ImageView. Only the chosen view is left
 * visible. The title uses the name extra first, then a panorama title, then a generic one.
 * ComboImageShow2 inherits all of this unchanged.
 */
package com.galrono.shop;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 查看套餐/案例图片：有360全景地址(generalView360url)时用WebView打开全景，否则显示图片url。
 * 标题取name。
 */
@ContentView(R.layout.combo_image_show)
public class ComboImageShow extends MyBase {
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.it_name)
	private TextView tname;
	@ViewInject(R.id.combo_img)
	private ImageView img;
	@ViewInject(R.id.combo_web)
	private WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		String url = getIntent().getStringExtra("url");
		String url360 = getIntent().getStringExtra("generalView360url");
		String name = getIntent().getStringExtra("name");
		LogUtils.d("url == " + url + ", generalView360url == " + url360 + ", name == " + name);
		// Null and empty both count as no panorama, so an empty extra falls back to the plain
		// picture.
		boolean is360 = url360 != null && !url360.equals("");
		fanhui.setVisibility(View.VISIBLE);
		tname.setVisibility(View.VISIBLE);
		if (name != null && !name.equals("")) {
			tname.setText(name);
		} else if (is360) {
			tname.setText("360度全景图");
		} else {
			tname.setText("查看图片");
		}
		if (is360) {
			img.setVisibility(View.GONE);
			web.setVisibility(View.VISIBLE);
			web.getSettings().setJavaScriptEnabled(true);
			// A plain WebViewClient keeps links opened inside this WebView instead of handing them
			// to another app.
			web.setWebViewClient(new WebViewClient());
			web.loadUrl(url360);
		} else {
			web.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(img, url);
		}
	}
}

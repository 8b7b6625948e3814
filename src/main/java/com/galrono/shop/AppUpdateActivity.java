/*
 * Update prompt dialog: the cancel button closes it, and the OK button opens a fixed download page
 * in whatever app handles web links.
 */
package com.galrono.shop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 自定义app更新对话框
 */
@ContentView(R.layout.app_update)
public class AppUpdateActivity extends MyBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
    }

    @OnClick(R.id.cancle)
    public void cancelBut(View view){
        finish();
    }

    @OnClick(R.id.ok)
    public void OK(View view){
        Uri webpage = Uri.parse("http://openbox.mobilem.360.cn/index/d/sid/2826134");
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // resolveActivity returns null when no installed app can show the page. In that case the
        // dialog stays open instead of startActivity throwing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
            finish();
        }
    }

}

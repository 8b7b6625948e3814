/*
 * Multipart-posts a map of files to a URL with no text fields when run on an executor. It logs the
 * reply and returns it, or returns null if the post throws.
 */
package com.galrono.shop;

import com.ab.util.AbFileUtil;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Callable;

class UploadImgTask implements Callable<String> {

	HashMap<String, File> files;
	String url;
	
	public UploadImgTask(HashMap<String, File> files, String url) {
		this.files = files;
		this.url = url;
	}
	
	@Override
	public String call() throws Exception {
		String responseStr = null;
		try {
			HashMap<String, String> texts = new HashMap<String, String>();
			// Exceptions are caught here, so call() returns null instead of throwing.
			responseStr = AbFileUtil.postFile(url, texts, files);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		LogUtils.d(files + "\n === responseStr === " + responseStr);
		return responseStr;
	}
}

// Stand-in for xUtils 2 (com.lidroid.xutils): written from this app's callers.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Result of HttpUtils.send, called on the main thread. */
public abstract class RequestCallBack<T> {

	/** The server answered with an HTTP 2xx status. */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** Network error or a status other than 2xx; msg is the error's message. */
	public abstract void onFailure(HttpException error, String msg);
}

// Stand-in for xUtils 2 (com.lidroid.xutils): written from this app's callers.
package com.lidroid.xutils.http;

/** A successful reply; result is the body text. */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}

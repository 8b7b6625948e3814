// Stand-in for xUtils 2 (com.lidroid.xutils): written from this app's callers.
package com.lidroid.xutils.exception;

/** Failure of an HttpUtils request. */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}

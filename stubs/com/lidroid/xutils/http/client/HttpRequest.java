// Stand-in for xUtils 2 (com.lidroid.xutils): written from this app's callers.
package com.lidroid.xutils.http.client;

/** Holds the request methods HttpUtils.send takes. */
public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}

// Stand-in for AndBase (com.ab): one item of AbHttpQueue, written from this app's callers.
package com.ab.net;

public class AbHttpItem {

	public AbHttpCallback callback;
}

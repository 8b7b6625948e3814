// Stand-in for AndBase (com.ab): the app only takes the shared instance, written from this app's callers.
package com.ab.net;

public class AbHttpPool {

	private static final AbHttpPool INSTANCE = new AbHttpPool();

	private AbHttpPool() {
	}

	public static AbHttpPool getInstance() {
		return INSTANCE;
	}
}

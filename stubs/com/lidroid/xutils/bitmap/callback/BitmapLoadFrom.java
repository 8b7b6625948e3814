// Stand-in for xUtils 2 (com.lidroid.xutils): written from this app's callers.
package com.lidroid.xutils.bitmap.callback;

/** Where a displayed picture came from; this stand-in always loads it from its uri. */
public enum BitmapLoadFrom {
	URI
}

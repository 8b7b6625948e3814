// Stand-in for xUtils 2 (com.lidroid.xutils): written from this app's callers.
package com.lidroid.xutils.bitmap;

/** Display settings handed to BitmapLoadCallBack.onLoadCompleted; the app sets none. */
public class BitmapDisplayConfig {
}

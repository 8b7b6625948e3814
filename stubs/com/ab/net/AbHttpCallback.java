// Stand-in for AndBase (com.ab): the work of one queued item, written from this app's callers.
package com.ab.net;

/** get() runs on the queue's worker thread, then update() runs on the main thread. */
public interface AbHttpCallback {

	void get();

	void update();
}

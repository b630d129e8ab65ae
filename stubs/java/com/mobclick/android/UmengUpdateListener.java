// Stand-in for the Umeng update service's listener: 0 update, 1 none, 2 no wifi, 3 time-out.
package com.mobclick.android;

public interface UmengUpdateListener {
	void onUpdateReturned(int status);
}

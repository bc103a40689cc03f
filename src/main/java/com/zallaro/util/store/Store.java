/*
 * Loads the ZALLAROLibAndroid native library and declares getString, whose native code must be
 * loaded before it is called.
 */
package com.zallaro.util.store;

import android.util.Log;

public class Store {

	private static final String TAG = Store.class.getSimpleName();

	/**
	 * Returns 0 on success, or -1 after logging any Throwable.
	 */
	public static int loadNativeLibrary() {
		try {
			Log.i(TAG, "==> loading: " + "ZALLAROLibAndroid");
			System.loadLibrary("ZALLAROLibAndroid");
			Log.i(TAG, "==> loaded: " + "ZALLAROLibAndroid");
			return 0;
		} catch (Throwable th) {
			Log.e(TAG, "==> exception", th);
			return -1;
		}
	}

	public static native String getString(long value);
}

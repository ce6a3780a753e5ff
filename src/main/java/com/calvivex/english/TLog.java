/*
 * Wraps android.util.Log behind a per-class tag and a constant DEBUG switch. Each level (i, d, e,
 * w, v) has three forms: the instance tag, a caller-given tag, or a tag plus a Throwable. Every
 * form frames the message between two lines of hash marks.
 */
package com.calvivex.english;

import android.util.Log;

public class TLog {

	/**
	 * Every method tests this first, so while it is false nothing reaches Log and formatMsg never
	 * runs.
	 */
	private static final boolean DEBUG = false;

	private static final String prefix = "###########################################\n";

	private String TAG = "Logger";

	private TLog(String tag) {
		TAG = tag;
	}

	/**
	 * The tag is the simple class name, e.g. WeixinPlugin for WeixinPlugin.class; each call makes
	 * a new logger.
	 */
	public static TLog getLogger(Class<?> clazz) {
		return new TLog(clazz.getSimpleName());
	}

	public void i(String msg) {
		if (DEBUG) {
			Log.i(TAG, formatMsg(msg));
		}
	}

	/**
	 * The TAG parameter shadows the field, so the caller's tag is used here, not the getLogger
	 * one.
	 */
	public void i(String TAG, String msg) {
		if (DEBUG) {
			Log.i(TAG, formatMsg(msg));
		}
	}

	public void i(String TAG, String msg, Throwable tr) {
		if (DEBUG) {
			Log.i(TAG, formatMsg(msg), tr);
		}
	}

	public void d(String msg) {
		if (DEBUG) {
			Log.d(TAG, formatMsg(msg));
		}
	}

	public void d(String TAG, String msg) {
		if (DEBUG) {
			Log.d(TAG, formatMsg(msg));
		}
	}

	public void d(String TAG, String msg, Throwable tr) {
		if (DEBUG) {
			Log.d(TAG, formatMsg(msg), tr);
		}

	}

	public void e(String msg) {
		if (DEBUG) {
			Log.e(TAG, formatMsg(msg));
		}

	}

	public void e(String TAG, String msg) {
		if (DEBUG) {
			Log.e(TAG, formatMsg(msg));
		}
	}

	public void e(String TAG, String msg, Throwable tr) {
		if (DEBUG) {
			Log.e(TAG, formatMsg(msg), tr);
		}
	}

	public void w(String msg) {
		if (DEBUG) {
			Log.w(TAG, formatMsg(msg));
		}
	}

	public void w(String TAG, String msg) {
		if (DEBUG) {
			Log.w(TAG, formatMsg(msg));
		}
	}

	public void w(String TAG, String msg, Throwable tr) {
		if (DEBUG) {
			Log.w(TAG, formatMsg(msg), tr);
		}
	}

	public void v(String msg) {
		if (DEBUG) {
			Log.v(TAG, formatMsg(msg));
		}
	}

	public void v(String TAG, String msg) {
		if (DEBUG) {
			Log.v(TAG, formatMsg(msg));
		}
	}

	public void v(String TAG, String msg, Throwable tr) {
		if (DEBUG) {
			Log.v(TAG, formatMsg(msg), tr);
		}
	}

	/**
	 * For msg "x" this gives the prefix line, then "x" and a newline, then the prefix again.
	 */
	private String formatMsg(String msg) {
		StringBuilder sb = new StringBuilder();
		sb.append(prefix);
		sb.append(msg + "\n");
		sb.append(prefix);
		return sb.toString();
	}
}

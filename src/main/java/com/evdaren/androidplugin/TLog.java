/*
 * Thin wrapper over android.util.Log that frames every message between two lines of '#' characters
 * and logs only while DEBUG is true. All callers share one instance and one static TAG. getLogger
 * overwrites the tag on each call, so the tag in the output is the simple name of whichever class
 * called getLogger last, not necessarily the class that logs.
 */
package com.evdaren.androidplugin;

import android.util.Log;

public class TLog {

    private static String TAG = "Logger";
    /**
     * Constant true, so every method logs; setting it to false turns every method into a no-op.
     */
    private static final boolean DEBUG = true;

    private static TLog log = null;
    private static final String prefix = "###########################################\n";

    private TLog() {
    }

    public static TLog getLogger(Class<?> cls) {
        if (log == null) {
            log = new TLog();
        }
        // The tag is replaced even when the instance already exists; for example, a getLogger call
        // from RecorderService makes PlayService messages also appear under the tag
        // "RecorderService".
        TAG = cls.getSimpleName();
        return log;
    }

    public void i(String msg) {
        if (DEBUG) {
            Log.i(TAG, formatMsg(msg));
        }
    }

    public void i(String msg, Throwable tr) {
        if (DEBUG) {
            Log.i(TAG, formatMsg(msg), tr);
        }
    }

    public void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, formatMsg(msg));
        }
    }

    public void d(String msg, Throwable tr) {
        if (DEBUG) {
            Log.d(TAG, formatMsg(msg), tr);
        }
    }

    public void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, formatMsg(msg));
        }
    }

    public void e(String msg, Throwable tr) {
        if (DEBUG) {
            Log.e(TAG, formatMsg(msg), tr);
        }
    }

    public void w(String msg) {
        if (DEBUG) {
            Log.w(TAG, formatMsg(msg));
        }
    }

    public void w(String msg, Throwable tr) {
        if (DEBUG) {
            Log.w(TAG, formatMsg(msg), tr);
        }
    }

    public void v(String msg) {
        if (DEBUG) {
            Log.v(TAG, formatMsg(msg));
        }
    }

    public void v(String msg, Throwable tr) {
        if (DEBUG) {
            Log.v(TAG, formatMsg(msg), tr);
        }
    }

    private String formatMsg(String msg) {
        // For example, e("x") logs the prefix line, then "x", then the prefix line again, as one
        // entry.
        return prefix + msg + "\n" + prefix;
    }
}

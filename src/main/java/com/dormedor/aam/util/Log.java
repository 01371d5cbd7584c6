package com.dormedor.aam.util;

/**
 * Wrapper around android.util.Log with a global switch; nothing is logged while LOG is false.
 * Null messages (e.g. from e.getMessage()) are logged as "null" instead of failing.
 */
public class Log {

    /**
     * Set from the config's debugMode at application start (LIApplication.initLogs).
     */
    public static boolean LOG = false;

    public static void d(String tag, String msg) {
        if (LOG) android.util.Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (LOG) android.util.Log.d(String.valueOf(tag), String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        if (LOG) android.util.Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (LOG) android.util.Log.e(String.valueOf(tag), String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        if (LOG) android.util.Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (LOG) android.util.Log.w(String.valueOf(tag), String.valueOf(msg));
    }
}

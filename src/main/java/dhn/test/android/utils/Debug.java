/*
 * Thin wrappers over android.util.Log that pass each message through String.valueOf, so a null
 * message logs as the text "null".
 */
package dhn.test.android.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logging helpers.
 */
public class Debug {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void PrintException(Exception e) {
        Log.e("Exception", Log.getStackTraceString(e));
    }

    /**
     * The context is not used; the where text becomes the log tag.
     */
    public static void printStackTrace(Context context, String where, Exception e) {
        Log.e(where, Log.getStackTraceString(e));
    }
}

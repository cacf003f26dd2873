/*
 * Static methods pass tag, message and throwable unchanged to android.util.Log, so all app logging
 * goes through this one class.
 */
package de.garvitor.auszeit.android.utils;

/**
 * The app's logging, handed on to the platform log.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        android.util.Log.e(tag, msg, throwable);
    }
}

/*
 * Wraps android.util.Log with one static switch per level, so each call logs only while its flag
 * is true; by default only debug output is on.
 */
package com.vellenia.aromadiffuser.untils;

import android.util.Log;

public class LogUtils {


	/**
	 * The flags are public and not final, so any code can turn a level on or off at runtime, and
	 * every later call follows the change.
	 */
	public static boolean DEBUG = true;

	public static boolean INFO = false;

	public static boolean WARN = false;

	public static boolean ERROR = false;

	public static void debug(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		if (INFO) {
			Log.i(tag, msg);
		}
	}

	public static void warn(String tag, String msg, Throwable tr) {
		if (WARN) {
			Log.w(tag, msg, tr);
		}
		
	}

	public static void error(String tag, String msg, Throwable tr) {
		if (ERROR) {
			Log.e(tag, msg, tr);
		}
	}
	
	
	/**
	 * The Class overloads use the fully qualified class name as the tag.
	 */
	public static void debug(Class clazz, String msg) {
		if (DEBUG) {
			Log.d(clazz.getName(), msg);
		}
	}

	public static void info(Class clazz, String msg) {
		if (INFO) {
			Log.i(clazz.getName(), msg);
		}
	}

	public static void warn(Class clazz, String msg, Throwable tr) {
		if (WARN) {
			Log.w(clazz.getName(), msg, tr);
		}
		
	}

	public static void error(Class clazz, String msg, Throwable tr) {
		if (ERROR) {
			Log.e(clazz.getName(), msg, tr);
		}
	}

}

/*
 * A single static switch gates Log.d for the whole process. Messages logged while it is off are
 * dropped, not held back.
 */
package com.beldavel.LLActivity.util;

import android.util.Log;

/** Debug log of the plug-ins, off until LLActivity.LLActivitySetDebugEnable(true) */
public class LLCustomDebug {
	private static boolean isEnable = false;

	public static void setEnable(boolean value) {
		isEnable = value;
	}

	public static void logDebug(String tag, String message) {
		if (isEnable)
			Log.d(tag, message);
	}
}

/*
 * Holds the listener interface that LLActivity calls on each lifecycle step and on each activity
 * result.
 */
package com.beldavel.LLActivity.util;

import android.content.Intent;

public class LLInterfaces {
	/** Listener for the lifecycle of LLActivity, added with LLActivity.AddHandler */
	public interface ILLActivityListener {
		/** Returns true to consume the result */
		boolean onActivityResult(int requestCode, int resultCode, Intent data);
		void onPause();
		void onResume();
		void onStop();
		void onDestroy();
	}
}

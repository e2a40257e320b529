/*
 * Lets code fire an ILLLibSetCallback without a null check. With SaveThread, setCallback keeps the
 * Looper of the thread that calls it, and OnCallback posts each call there. Otherwise the call
 * runs on the thread that calls OnCallback.
 */
package com.beldavel.LLActivity.util;

import android.os.Handler;
import android.os.Looper;

import com.beldavel.LLActivity.ILLLibSetCallback;

/**
 * Hands its arguments on to an ILLLibSetCallback, and does nothing while none is set. Without a
 * mode the call is direct.
 */
public class BeldaVelCallbackProxy {
	public enum HandlerMode {
		/** Posts the call to the Looper of the thread that set the callback; direct where it has none */
		SaveThread
	}

	private ILLLibSetCallback _callback;
	private Handler _handler;

	public BeldaVelCallbackProxy() {
	}

	public BeldaVelCallbackProxy(ILLLibSetCallback callback, HandlerMode mode) {
		setCallback(callback, mode);
	}

	public void setCallback(ILLLibSetCallback callback) {
		setCallback(callback, null);
	}

	public void setCallback(ILLLibSetCallback callback, HandlerMode mode) {
		_callback = callback;
		Looper looper = Looper.myLooper();
		// Every setCallback replaces both the callback and the handler, so a later call without a
		// mode stops the posting.
		_handler = (mode == HandlerMode.SaveThread && looper != null) ? new Handler(looper) : null;
	}

	public void OnCallback(final Object... args) {
		// The field is read once, so the null check and the call always use the same callback even
		// if setCallback runs in between.
		final ILLLibSetCallback callback = _callback;
		if (callback == null)
			return;

		if (_handler == null) {
			callback.OnCallback(args);
			return;
		}
		_handler.post(new Runnable() {
			@Override
			public void run() {
				callback.OnCallback(args);
			}
		});
	}
}

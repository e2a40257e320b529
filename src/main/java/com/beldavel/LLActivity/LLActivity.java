/*
 * Hosts the Unity player activity, forwards its lifecycle events and activity results to
 * registered listeners, and offers static entry points for debug logging, toasts and popup
 * dialogs. onCreate stores the instance in a static field and creates both the listener list and
 * the visibility callback proxy, so AddHandler and the static methods depend on it having run
 * first. onStop and onRestart share the isBackground flag: the proxy is told false when the app
 * leaves the foreground and true when the activity restarts after that. onDestroy notifies every
 * listener and then empties the list.
 */
package com.beldavel.LLActivity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.LLInterfaces.ILLActivityListener;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy.HandlerMode;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class LLActivity extends UnityPlayerActivity {
	private static final String TAG 					= LLActivity.class.getSimpleName();
	public static LLActivity selfInstance 				= null;
	private static BeldaVelCallbackProxy callbackChangeVisibleState;
 
	/**
	 * Listeners in registration order; each lifecycle method walks this list.
	 */
	private List<ILLActivityListener> _handlers;					//Callback from LLActivity	
	/**
	 * Set in onStop only when no foreground process lists this package, and cleared in onRestart,
	 * so each false report is followed by at most one true report.
	 */
	boolean isBackground;											//Flag of background running for LLActivity	
	
	@Override
 	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		selfInstance = this;
		_handlers = new Vector<ILLActivityListener>(); 
		callbackChangeVisibleState = new BeldaVelCallbackProxy();
		LLCustomDebug.logDebug(TAG,"Start LLActivity");
	}
	//Callback from UnityActivity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		LLCustomDebug.logDebug(TAG, "onActivityResult("+requestCode+","+resultCode+","+data+")");
				
		// Listeners get the result in order, and the first one returning true ends dispatch and
		// skips super. When requestCode is 5000, every listener is called and super still runs,
		// whatever they return.
		Iterator<ILLActivityListener> itr = this._handlers.iterator();
		while (itr.hasNext()) 
		{
			if ((itr.next()).onActivityResult(requestCode, resultCode, data) && requestCode != 5000)
			{
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
   	protected void onPause()
   	{
       	Iterator<ILLActivityListener> itr = this._handlers.iterator();
       	while (itr.hasNext()) 
       	{
       		(itr.next()).onPause();
   		}
   		
		super.onPause();
   	}
    
    @Override
   	protected void onResume()
   	{
		super.onResume();
		
		// Listeners hear of a resume after the superclass has resumed, while in onPause they are
		// told before super.
		Iterator<ILLActivityListener> itr = this._handlers.iterator();
       	while (itr.hasNext()) 
       	{
       		(itr.next()).onResume();
   		}
   	}

    @Override
    protected void onStop() 
    {
    	Iterator<ILLActivityListener> itr = this._handlers.iterator();
    	while (itr.hasNext()) 
    	{
    		(itr.next()).onStop();
		}
		// The foreground check runs after listeners are notified and before super.onStop.
		if (isBackgroundRunning(this))
		{
			LLCustomDebug.logDebug(TAG,"isBackgroundRunning: true");
			isBackground = true;
			callbackChangeVisibleState.OnCallback(false);
		}		
		super.onStop();
    }
	
	@Override
	protected void onRestart()
	{
		// A restart reports visibility only when the matching stop reported the app hidden, so a
		// stop while still in the foreground produces no callback pair.
		if(isBackground)
		{
			isBackground = false;
			callbackChangeVisibleState.OnCallback(true);
		}		
		super.onRestart();
	}
    
    @Override
	public void onDestroy()
	{
		Iterator<ILLActivityListener> itr = this._handlers.iterator();
   		while (itr.hasNext()) 
   		{
   			(itr.next()).onDestroy();
       	}   	
   		// After the final onDestroy dispatch the list is emptied, so a later AddHandler call adds
   		// to this same emptied list.
   		this._handlers.clear();		
		super.onDestroy();		
	}

	public static LLActivity getSelfInstance() 	{
		return selfInstance;
	}
	
	public void AddHandler(ILLActivityListener listener) {
		this._handlers.add(listener);
	}
	
	public void RemoveHandler(ILLActivityListener listener)	{
		this._handlers.remove(listener);
	}
	
	/**
	 * Returns true unless some process with IMPORTANCE_FOREGROUND lists this package in pkgList. A
	 * missing ActivityManager or a null process list also yields true.
	 */
	private static boolean isBackgroundRunning(Context context)
	{
	    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

	    if (am != null)
	    {
	        List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();

	        if (processes != null)
	        {	        		
		        for (RunningAppProcessInfo process : processes)
		        {
			        if (process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
			        {
			            if (process.pkgList != null) 
			            {	            		
			                for (String activeProcess : process.pkgList)
				            {
					            if (activeProcess.equals(context.getPackageName()))
					            {
					                LLCustomDebug.logDebug(TAG,"isBackgroundRunning: false");
					                return false;
					            }
				            }
			            }
			        }
			    }
			}
		}		
		return true;
	}
	
	private void showToast(String text) 
	{
		Toast.makeText(selfInstance, text, Toast.LENGTH_SHORT).show();
	}
	
	void showPopup(String title, String message, boolean isCancelable, String[] buttons, ILLLibSetCallback[] callbacks)
	{
		DialogInterface.OnClickListener onClickListener = getDialogInterfaceListener(callbacks);
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(isCancelable);
		builder.setMessage(message);
		
		// Set the Title
		if(title != null && !title.isEmpty()) {
			builder.setTitle(title);
		}
		
		// The array index picks the button slot: 0 positive, 1 neutral, 2 negative. Higher indexes
		// are ignored, and a null or empty label leaves its slot out. For example, {"OK", null,
		// "Cancel"} shows only the positive and negative buttons.
		int countButton = (buttons != null) ? buttons.length : 0;
		
		for(int i = 0; i < countButton; i++) {
			if( buttons[i] != null && !buttons[i].isEmpty()) {
				switch(i) {
					case 0 : 
						builder.setPositiveButton(buttons[i], onClickListener);
						break;
					case 1 :
						builder.setNeutralButton(buttons[i], onClickListener);						
						break;
					case 2 :
						builder.setNegativeButton(buttons[i], onClickListener);
						break;	
				}					
			}
		}
		builder.create().show();
	}
	
	private DialogInterface.OnClickListener getDialogInterfaceListener(ILLLibSetCallback[] callbacks)
	{	
		// One proxy per slot, filled with the same index mapping as the buttons. A slot with no
		// callback still gets a proxy on which setCallback is never called.
		final BeldaVelCallbackProxy positiveCallback = new  BeldaVelCallbackProxy();
		final BeldaVelCallbackProxy neutralCallback = new   BeldaVelCallbackProxy();
		final BeldaVelCallbackProxy negativeCallback = new  BeldaVelCallbackProxy();
		
		int countCallbacks = (callbacks != null)? callbacks.length: 0;
		for(int i = 0; i < countCallbacks; i++) {
			switch(i) {
		    	case 0:
		    		positiveCallback.setCallback(callbacks[i]);
		        	break;
		    	case 1:
		    		neutralCallback.setCallback(callbacks[i]);
		        	break;
		    	case 2:
		    		negativeCallback.setCallback(callbacks[i]);
		    		break;
			}
		}
		
		// The single listener maps the clicked button id back to its proxy, so it serves all three
		// buttons.
		return new DialogInterface.OnClickListener(){		      
	      @Override
	      public void onClick(DialogInterface dialog, int id) {
	        switch(id){
		        case DialogInterface.BUTTON_NEGATIVE:
		        	 LLCustomDebug.logDebug(TAG, "BUTTON_NEGATIVE click");
		        	 negativeCallback.OnCallback();
		        	 break;
		        case DialogInterface.BUTTON_POSITIVE:
		          	 LLCustomDebug.logDebug(TAG, "BUTTON_POSITIVE click");
		          	 positiveCallback.OnCallback();
		        	 break;
		        case DialogInterface.BUTTON_NEUTRAL:
		        	 LLCustomDebug.logDebug(TAG, "BUTTON_NEUTRAL click");
		        	 neutralCallback.OnCallback();
		        	 break;
		    }
	     }
		};
	}	
	
	public static void LLActivitySetDebugEnable(boolean value) {
		LLCustomDebug.setEnable(value);
	}
	
	/**
	 * Registers on the proxy created in onCreate, so onCreate must already have run.
	 * HandlerMode.SaveThread is passed through as it stands.
	 */
	public static void LLActivitySetCallbackChangeVisibleState(ILLLibSetCallback callback)
	{
		callbackChangeVisibleState.setCallback(callback, HandlerMode.SaveThread);
	}
	
	/**
	 * Like the popup wrapper below, this does nothing while no instance has been stored.
	 */
	public static void LLActivityShowToast(String text)
	{
		LLActivity activity = getSelfInstance();
		if(activity != null)
			activity.showToast(text);
	}
	
	public static void LLActivityShowPopup(String title, String message, boolean isCancelable, String[] buttons, ILLLibSetCallback[] callbacks)
	{
		LLActivity activity = getSelfInstance();
		if(activity != null)
			activity.showPopup(title, message, isCancelable, buttons, callbacks);
	}
}

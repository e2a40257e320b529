package com.beldavel.LLTapjoyManager;

import android.app.Activity;
import android.content.Intent;

import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.LLInterfaces;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class LLTapjoyManager{
	
	/** Tag for debug */
	private static final String TAG = LLTapjoyManager.class.getSimpleName();
	
	/** Callback for result when tapjoy feature is initialized */
	private BeldaVelCallbackProxy _callbackTapjoyIsInitialized;
	
	/** Callback for result when offerwall content was displayed  */
	private BeldaVelCallbackProxy _callbackContentForPlacementDidPresent;
	
	/** Callback for result when offerwall content dismissed  */
	private BeldaVelCallbackProxy _callbackContentForPlacementDidDismiss;
	
	/** Callback for result when offerwall content earn currency  */
	private BeldaVelCallbackProxy _callbackContentForPlacementEarnCurrency;
	
	/** Callback for result when offerwall content spend currency  */
	private BeldaVelCallbackProxy _callbackContentForPlacementSpendCurrency;
	
	/** Whether the dismiss callback must be sent with the next balance response */
	boolean isNeedSendDismissCallback = false;
	
	/** Placement name for offerwall */
	private String _offerwallPlacementName = "";
	/** Object of offerwall */
	TJPlacement _offerwallPlacement;
	
	private boolean _isOfferWallLoaded = false;
	private boolean _isNeedShowOfferwallAfterLoad = false;
	
	/**
	 * Function to create LLTapjoy
	 */
	private LLTapjoyManager ()
	{
		LLCustomDebug.logDebug(TAG, "Start LLTapjoy");
		// The first getInstance call runs this, so LLActivity.selfInstance must already be set by
		// then.
		LLActivity.selfInstance.AddHandler(_activityListener);
	}
	
	//  ---------------------------------------------------------
	//  Singleton instance
	//  ---------------------------------------------------------
	private static class Singleton {
		/**
		 * The holder class builds the instance the first time getInstance is called. The JVM class
		 * initialisation makes that creation happen only once.
		 */
		private static final LLTapjoyManager instance = new LLTapjoyManager();
		
		private Singleton() { }
		
		private static LLTapjoyManager getInstance() { return Singleton.instance; }
	}
	
	/**
	 * Function that return single object of class
	 * @return {@link LLTapjoyManager}
	 */
	private static LLTapjoyManager getInstance()
	{
		return Singleton.getInstance();
	}
	
	/***
	 * Function that handle LLActivity state
	 */
	private LLInterfaces.ILLActivityListener _activityListener = new LLInterfaces.ILLActivityListener()
	{
		@Override
		public void onStop() {
			// Stop is the only lifecycle event forwarded to Tapjoy; the other handlers do nothing.
			Tapjoy.onActivityStop(getCurrentActivity());
		}
		
		@Override
		public void onResume() {}
		
		@Override
		public void onPause() {}
		
		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			// Returning false leaves the activity result for other handlers.
			return false;
		}
		
		@Override
		public void onDestroy() {}
	};

	/**
	 * Connects to Tapjoy and stores the offerwall placement name
	 */
	private void initialize(String tapjoyAppID, Boolean tapjoyDebugMode,String offerwallPlacement)
	{
		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		
		// The flag is passed as the text "true" or "false", not as a Boolean.
		connectFlags.put("TJC_OPTION_ENABLE_LOGGING", tapjoyDebugMode.toString());
		
		LLCustomDebug.logDebug(TAG, "Initialize Tapjoy, debug : " + tapjoyDebugMode.toString() + " , offerwall placement id : " + offerwallPlacement);
		
		Tapjoy.connect(getCurrentActivity().getApplicationContext(),
					   tapjoyAppID,
					   connectFlags,
					   new TJConnectListener()
					   {
						   @Override
						public void onConnectSuccess()
						   {
							   LLCustomDebug.logDebug(TAG, "Connection successful");
							   tapjoyWasInitialized(true);
							   // The offerwall is preloaded only after a successful connection. A
							   // failed connection leaves it unloaded.
							   prepareOfferwall();
						   }
						
						   @Override
						public void onConnectFailure()
						   {
							   LLCustomDebug.logDebug(TAG, "Connection failed");
							   tapjoyWasInitialized(false);
						   }
					   });
		
		// Tapjoy.onActivityStart is run on the UI thread. It pairs with Tapjoy.onActivityStop in
		// the onStop handler.
		getCurrentActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Tapjoy.onActivityStart(getCurrentActivity());
			}
		});
		
		// Earned currency is reported through this listener, separately from balance requests.
		Tapjoy.setEarnedCurrencyListener(earnedCurrencyListener);
		_offerwallPlacementName = offerwallPlacement;

		LLCustomDebug.logDebug(TAG, "LLTapjoy initialized");
	}
	
	/***
	 * Function that displayed offerwall content
	 */
	private void showOfferwall()
	{
		// Loaded content is shown only once. The flag is cleared so the next show request goes
		// through prepareOfferwall and loads fresh content.
		_isOfferWallLoaded = false;
		// A placement always exists here, because this method runs only after prepareOfferwall
		// created one and its content became ready.
		_offerwallPlacement.showContent();
	}

	/**
	 *  Shows the offerwall if it is loaded, otherwise loads it and shows it once ready
	 */
	private void needShowOfferwall()
	{
		if(_isOfferWallLoaded == true)
		{
			LLCustomDebug.logDebug(TAG, "show offerwall");
			showOfferwall();
		}
		else
		{
			LLCustomDebug.logDebug(TAG, "offerwall is not loaded");
			// This stays true until content is ready. If Tapjoy is not yet connected, the show
			// happens after the connection succeeds and the content loads.
			_isNeedShowOfferwallAfterLoad = true;
			prepareOfferwall();
		}
	}

	/***
	 * Function that create placement object for offerwall and request data
	 */
	private void prepareOfferwall()
	{
		LLCustomDebug.logDebug(TAG, "preparing offerwall...");
		LLCustomDebug.logDebug(TAG,"Is offerwall connected: " + Tapjoy.isConnected());
		// A new placement object is made on every call and replaces the old one. Content is
		// requested only when connected; otherwise onConnectSuccess calls this method again once
		// the connection is up.
		_offerwallPlacement = Tapjoy.getPlacement(_offerwallPlacementName, offerwallListener);
		if(Tapjoy.isConnected()) {
			_offerwallPlacement.requestContent();
		}
	}

	/***
	 * Wraps the given callbacks so they run on the calling thread
	 */
	private void setOfferwallCallbacks(ILLLibSetCallback callbackInitialise,
			ILLLibSetCallback callbackOnContentShow,
			ILLLibSetCallback callbackOnContentDismiss,
			ILLLibSetCallback earnCurrencyCallback,
			ILLLibSetCallback spendCurrencyCallBack)
	{
		_callbackTapjoyIsInitialized =
				new BeldaVelCallbackProxy(callbackInitialise, BeldaVelCallbackProxy.HandlerMode.SaveThread);
		
		_callbackContentForPlacementDidPresent =
				new BeldaVelCallbackProxy(callbackOnContentShow, BeldaVelCallbackProxy.HandlerMode.SaveThread);
		
		_callbackContentForPlacementDidDismiss =
				new BeldaVelCallbackProxy(callbackOnContentDismiss, BeldaVelCallbackProxy.HandlerMode.SaveThread);
		
		_callbackContentForPlacementEarnCurrency =
				new BeldaVelCallbackProxy(earnCurrencyCallback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
		
		_callbackContentForPlacementSpendCurrency =
				new BeldaVelCallbackProxy(spendCurrencyCallBack, BeldaVelCallbackProxy.HandlerMode.SaveThread);

	}

	/***
	 * Listener for offerwall
	 */
	private TJPlacementListener offerwallListener = new TJPlacementListener()
	{
		@Override
		public void onRequestSuccess(TJPlacement placement)
		{
			LLCustomDebug.logDebug(TAG, "Offerwall request successful : " + placement.getName());
			
		}
		
		@Override
		public void onRequestFailure(TJPlacement placement, TJError tjError)
		{
			LLCustomDebug.logDebug(TAG, "Offerwall request failed : " + placement.getName() + " , error : " + tjError.message + " , code : "  + tjError.code);
			
		}
		
		@Override
		public void onContentReady(TJPlacement placement)
		{
			LLCustomDebug.logDebug(TAG, "Offerwall content is ready");
			
			// If a show was requested while loading, the content is shown at once and the loaded
			// flag stays false. Clearing the pending flag first means a later ready event only
			// marks the content as loaded and does not show it again.
			if(_isNeedShowOfferwallAfterLoad){
				_isNeedShowOfferwallAfterLoad = false;
				showOfferwall();
				return;
			}
			else{
				_isOfferWallLoaded = true;
			}
			
		}
		
		@Override
		public void onContentShow(TJPlacement placement)
		{
			LLCustomDebug.logDebug(TAG, "Offerwall show content");
			
			if (_callbackContentForPlacementDidPresent != null)
			{
				// Reports the placement name together with true.
				_callbackContentForPlacementDidPresent.OnCallback(placement.getName(), true);
			}
		}
		
		@Override
		public void onContentDismiss(TJPlacement placement)
		{
			LLCustomDebug.logDebug(TAG, "Offerwall content dismiss");
			
			// The flag must be set before the balance request. Only a balance response that
			// arrives while it is true reaches the dismiss callback.
			isNeedSendDismissCallback = true;
			
			// The placement is reloaded right away so the next show can be immediate. The balance
			// request then delivers the dismiss callback.
			prepareOfferwall();
			
			getCurrencyBalance();
			
		}
		
		@Override
		public void onPurchaseRequest(TJPlacement placement, TJActionRequest tjActionRequest, String productId)
		{
			LLCustomDebug.logDebug(TAG, "Offerwall purchase requested : " + productId);
		}
		
		@Override
		public void onRewardRequest(TJPlacement placement, TJActionRequest tjActionRequest, String itemID, int quantity)
		{
			LLCustomDebug.logDebug(TAG, "Offerwall reward requested : " + itemID);
		}
	};

	/**
	 *
	 * @param amount the value to make the transaction in tapjoy
	 */
	private void spendCurrency(final int amount)
	{
		// The balance after spending arrives in spendCurrencyListener, not as a return value.
		Tapjoy.spendCurrency(amount, spendCurrencyListener);
	}

	/**
	 * Request information about currency balance
	 */
	private void getCurrencyBalance()
	{
		Tapjoy.getCurrencyBalance(getCurrencyBalanceListener);
	}

	/**
	 * Listener for spend currency information request
	 */
	private TJSpendCurrencyListener spendCurrencyListener = new TJSpendCurrencyListener()
	{
		@Override
		public void onSpendCurrencyResponse(String currencyName, int balance)
		{
			LLCustomDebug.logDebug(TAG, "Offerwall spend currency : " + balance);
			if(_callbackContentForPlacementSpendCurrency != null) {
				_callbackContentForPlacementSpendCurrency.OnCallback(balance);
			}
		}
		
		@Override
		public void onSpendCurrencyResponseFailure(String errorMessage)
		{
			LLCustomDebug.logDebug(TAG, "Offerwall failed to spend currency : " + errorMessage);
			
			if(_callbackContentForPlacementSpendCurrency != null) {
				// A failed spend reports 0 in place of the balance.
				_callbackContentForPlacementSpendCurrency.OnCallback(0);
			}
		}

	};

	/**
	 * Listener for earned currency information
	 */
	private TJEarnedCurrencyListener earnedCurrencyListener = new TJEarnedCurrencyListener()
	{
		@Override
		public void onEarnedCurrency(String currencyName, int amount)
		{
			LLCustomDebug.logDebug(TAG, "Offerwall currency earned : " + amount);
			
			if(_callbackContentForPlacementEarnCurrency != null) {
				_callbackContentForPlacementEarnCurrency.OnCallback(amount);
			}
		}
	};

	/**
	 * Listener for currency balance information request
	 */
	private TJGetCurrencyBalanceListener getCurrencyBalanceListener = new TJGetCurrencyBalanceListener()
	{
		@Override
		public void onGetCurrencyBalanceResponse(String currencyName, int balance)
		{
			LLCustomDebug.logDebug(TAG, "Get balance: " + currencyName + " , " + balance);
			sendDismissCallback(balance);
		}
		
		@Override
		public void onGetCurrencyBalanceResponseFailure(String errorMessage)
		{
			LLCustomDebug.logDebug(TAG, "Failed to get balance: " + errorMessage);
			// A failed balance request reports 0, so the receiver cannot tell it apart from an
			// empty balance.
			sendDismissCallback(0);
		}
	};

	/**
	 * Reports the result of the Tapjoy connection
	 * @param val whether the connection succeeded
	 */
	private void tapjoyWasInitialized(boolean val)
	{
		if (_callbackTapjoyIsInitialized != null)
		{
			_callbackTapjoyIsInitialized.OnCallback(val);
		}
	}

	/**
	 * Sends the dismiss callback once after the offerwall was dismissed
	 * @param balance currency balance to report
	 */
	private void sendDismissCallback(int balance)
	{
		// The flag is cleared before the callback runs, so each dismiss gives at most one dismiss
		// callback. A balance response with the flag false, such as one from
		// LLTapjoyManagerGetCurrencyBalance, is only logged.
		if(isNeedSendDismissCallback){
			isNeedSendDismissCallback = false;
			if (_callbackContentForPlacementDidDismiss != null)
			{
				_callbackContentForPlacementDidDismiss.OnCallback(balance);
			}
		}
	}

	/**
	 * Function that get activity object
	 * @return activity object
	 */
	private Activity getCurrentActivity(){
		return LLActivity.selfInstance;
	}

	/**
	 * LLTapjoyManagerInit function initialize the Tapjoy feature
	 * @param tapjoyAppID ID of Application obtained from Tapjoy
	 * @param tapjoyDebugMode Debug flag that shows the logs or not
	 * @param offerwallPlacement Placement name for offerwall which was registered in Tapjoy
	 */
	public static void LLTapjoyManagerInit(String tapjoyAppID,boolean tapjoyDebugMode,String offerwallPlacement)
	{
		// The primitive flag is boxed to the Boolean that initialize expects.
		LLTapjoyManager.getInstance().initialize(tapjoyAppID, tapjoyDebugMode, offerwallPlacement);
	}

	/**
	 * LLTapjoyManagerLogEvent function tracks an event in tapjoy
	 * @param eventName Tapjoy event name
	 * @param category Tapjoy event category
	 * @param p1 Parameter 1
	 * @param p2 Parameter 2
	 */
	public static void LLTapjoyManagerLogEvent(String eventName, String category, String p1, String p2) {

		LLCustomDebug.logDebug(TAG, "logEvent " + eventName + ", category " + category + ", param1 " + p1 + ", param2 " + p2);

		// Tapjoy takes the category first and the event name second, which is the reverse of this
		// method's parameters.
		Tapjoy.trackEvent(category, eventName, p1, p2);
		
	}

	/**
	 * LLTapjoyManagerLogEvent function tracks an event with a value in tapjoy
	 * @param eventName Tapjoy event name
	 * @param category Tapjoy event category
	 * @param p1 Parameter 1
	 * @param p2 Parameter 2
	 * @param value the int value of the event
	 */
	public static void LLTapjoyManagerLogEvent(String eventName, String category, String p1, String p2 , int value) {
		
		LLCustomDebug.logDebug(TAG, "logEvent " + eventName + ", category " + category + ", param1 " + p1 + ", param2 " + p2 + ", value " + value);
		
		Tapjoy.trackEvent(category, eventName, p1, p2, value);
	}

	/**
	 * LLTapjoyManagerSetContentForPlacementCallbacks function sets the callbacks for Tapjoy events
	 * @param callbackInitialise is called with the result of the Tapjoy connection
	 * @param callbackOnContentShow is called when the offerwall content is shown
	 * @param callbackOnContentDismiss is called after the offerwall is dismissed, with the
	 *                                 currency balance
	 * @param earnedCurrencyCallback is called when the user earns currency, with the earned amount
	 * @param spendCurrencyCallBack is called with the result of spending currency
	 */
	public static void LLTapjoyManagerSetContentForPlacementCallbacks(ILLLibSetCallback callbackInitialise,
																	  ILLLibSetCallback callbackOnContentShow,
																	  ILLLibSetCallback callbackOnContentDismiss,
																	  ILLLibSetCallback earnedCurrencyCallback,
																	  ILLLibSetCallback spendCurrencyCallBack)
	{
		LLTapjoyManager.getInstance().setOfferwallCallbacks(callbackInitialise, callbackOnContentShow, callbackOnContentDismiss, earnedCurrencyCallback, spendCurrencyCallBack);
	}

	/**
	 * LLTapjoyManagerShowContentForPlacement function shows the offerwall, loading it first if needed
	 */
	public static void LLTapjoyManagerShowContentForPlacement()
	{
		LLTapjoyManager.getInstance().needShowOfferwall();
	}
	
	
	/**
	 * LLTapjoyManagerSpendCurrency function spend currency from ower balance
	 */
	public static void LLTapjoyManagerSpendCurrency(final int currency)
	{
		LLTapjoyManager.getInstance().spendCurrency(currency);
	}
	
	/**
	 * LLTapjoyManagerGetCurrencyBalance receives balance information from tapjoy
	 */
	public static void LLTapjoyManagerGetCurrencyBalance()
	{
		LLTapjoyManager.getInstance().getCurrencyBalance();
	}
}

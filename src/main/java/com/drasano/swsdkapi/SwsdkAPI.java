/*
 * Singleton front end that game code calls to start tracking, log in and log events, and to reach
 * the attribution, support, push and billing helpers. Each static entry point forwards to a
 * private method on the single instance. sdk_init loads the config and the save file and
 * initializes the helpers. sdk_start records the main activity, registers the billing receivers
 * and waits in the background until util.getAdidCompleted() is true; only then is
 * isSDKInitCompleted set. A login "init" reply stores trackID and the token, marks the track ID as
 * retrieved, logs access and starts the heartbeat. Event calls need both flags and turn server
 * replies into SwNotificationCenter notifications.
 */
package com.drasano.swsdkapi;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.drasano.swsdkapi.module.FirebaseFcmHelper;

/**
 * One instance takes four roles: it receives login replies, REST replies, heartbeat ticks and
 * activity lifecycle events, so every result flows back into the same shared fields.
 */
public class SwsdkAPI implements CallLoginAPI.loginAPICallBack, CallRestAPI.restAPICallBack, HeartBeatTask.HeartBeatCallBack, Application.ActivityLifecycleCallbacks {

	//<!--constant vars start
	public static final String SWLevelUser = "level_user";
	/**
	 * The level-type strings double as keys of levelDurationDict and of the save file;
	 * internal_logLevel rejects any other value before contacting the server.
	 */
	public static final String SWLevelMap = "level_map";
	public static final String SWLevelPvp = "level_pvp";
	public static final String SWLevelGuild = "level_guild";
	public static final String SWLevelKingdom = "level_kingdom";
	/**
	 * Keys of the error dictionary attached to every login and REST fail notification.
	 */
	private static final String SWSDK_ERROR_CODE = "code";
	private static final String SWSDK_ERROR_MESSAGE = "message";
	/**
	 * Reported as the error code when a reply cannot be parsed or lacks an expected field; the
	 * exception's message becomes the error message.
	 */
	private static final String SWSDK_ERROR_CODE_SERVER_ERR = "1000";
	private static final String SWSDK_ERROR_CODE_SDK_INIT_FAIL = "-1";
	private static final String SWSDK_ERROR_CODE_SDK_NOT_INIT = "-2";
	private static final String SWSDK_ERROR_CODE_LOGIN_NOT_INIT = "-3";

	//<!--FCM event name and params
	public static final String SWSDK_FCM_DEFAULT_TOPIC = "drasano_topic";
	public static final String SWSDK_FCM_PUSH_TITLE = "title";
	public static final String SWSDK_FCM_PUSH_BODY = "body";
	public static final String SWSDK_FCM_TOKEN_KEY = "SwfcmToken";
	/**
	 * Looked up in a created activity's saved state and launch-intent extras, and reused as the
	 * key of the dictionary posted with SdkReceivePushMsg.
	 */
	public static final String SWSDK_PUSH_KEY = "SwPush";
	//-->
	//constant vars end-->
	private static SwsdkAPI s_instance;
	/**
	 * Combined with a level prefix and the SDK version into the log tag, e.g. "[DEBUG]SwsdkAPI
	 * v2.2.2".
	 */
	private static String logTAG = "SwsdkAPI v";
	/**
	 * debugLog prints when either this public flag or the instance's isForceLogging is true.
	 */
	public static boolean isDebug = false;
	/**
	 * Sent as the "int" parameter of every heartbeat request.
	 */
	public static int HEARTBEAT_INTERVAL = 120;
	private String sdkVersion = "2.2.2";

	/**
	 * For each of the five level types, the millisecond timestamp of that type's last level log,
	 * seeded from the save file; internal_logLevel sends the elapsed seconds and then resets the
	 * entry to now. Stays null until sdk_init reaches its creation.
	 */
	private Map<String,Long> levelDurationDict;

	//if finished sdk_init
	private boolean isSDKInitCompleted = false;
	//track fail sdk_init
	private boolean isSDKInitFailed = false;
	//if finished calling loginInit api and retrieved trackID
	private boolean isTrackIdRetrieved;

	/**
	 * Application context saved by sdk_init; notifications posted before then receive null.
	 */
	private Context appContext = null;
	private Activity appMainActivity = null;
	/**
	 * Push payload captured when an activity is created; delivered once as SdkReceivePushMsg when
	 * init completes, then cleared.
	 */
	private String launchPushMsgCache = null;
	private boolean isForceLogging = false;
	/**
	 * Null whenever no heartbeat is running; stopHeartBeat clears it so the next start builds a
	 * fresh task.
	 */
	private HeartBeatTask heartBeatTask;
	/**
	 * Keeps the custom id and gen id, reads and writes the save file and builds the base request
	 * parameters.
	 */
	private GeneralUtil util = new GeneralUtil();

	//!--sw constants start
	private String swAppKey;
	private String swIOSAppId;
	private String iosAppId;
	private String swAndroidAppId;
	//--sw constants end

	//!--sw global session vars start
	private String accessToken;
	private String userID;
	private String restoreCode;
	private String trackID;
	//--sw global session vars end

	//!--sw optional constants start
	private String appsFlyerDevKey;
	private String helpshiftAppKey;
	private String helpshiftDomainName;
	private String helpshiftAndroidAppId;
	private String adjustAppToken;
	private String adjustAppSercetId;
	private String adjustAppSercetInfo1;
	private String adjustAppSercetInfo2;
	private String adjustAppSercetInfo3;
	private String adjustAppSercetInfo4;
	//--sw optional constants end

	private SwsdkAPI(){
		// Private so that getInstance is the only way to obtain the object.
		appContext = null;
		appMainActivity = null;
	}


	/**
	 * Creates the instance lazily on first use; every static entry point and getter, and even
	 * debugLog, goes through here, so any of them can trigger the creation.
	 */
	public static SwsdkAPI getInstance(){
		if(s_instance==null) {
			s_instance = new SwsdkAPI();
		}
		return s_instance;
	}

	private void dispose(){
		appMainActivity = null;
		appContext = null;
		util.dispose();
		util = null;
		heartBeatTask = null;
	}

	/**
	 * The instance's isForceLogging is false until a config or save file enables it.
	 */
	public static void debugLog(String str){
		if(SwsdkAPI.isDebug || getInstance().isForceLogging) {
			largeLog("[DEBUG]"+logTAG+SwsdkAPI.getSdkVersion(), str);
		}
	}

	public static void infoLog(String str){
		largeLog("[INFO]"+logTAG+SwsdkAPI.getSdkVersion(), str);
	}

	public static void errorLog(String str){
		largeErrorLog("[ERROR]"+logTAG+SwsdkAPI.getSdkVersion(), str);
	}


	//split long messages into chunks of at most 4000 chars so logcat does not truncate them
	private static void largeLog(String tag, String content) {
		// Recurses on the remainder, so a 9,000-character message becomes log lines of 4,000,
		// 4,000 and 1,000 characters.
		if (content.length() > 4000) {
			Log.d(tag, content.substring(0, 4000));
			largeLog(tag, content.substring(4000));
		} else {
			Log.d(tag, content);
		}
	}

	/**
	 * Same splitting as largeLog, but at error priority.
	 */
	private static void largeErrorLog(String tag, String content) {
		if (content.length() > 4000) {
			Log.e(tag, content.substring(0, 4000));
			largeErrorLog(tag, content.substring(4000));
		} else {
			Log.e(tag, content);
		}
	}

	//hide secret config values in logs, only show whether they are set
	private static String maskSecret(String value) {
		// After string concatenation an unset value prints as "null" and a set one as "***".
		return value == null ? null : "***";
	}

	/**
	 * This api should be called by sw sdk core to initialize sw sdk
	 */
	protected static void sdk_init(Application app){
		// Passes no config string and no platform string, so the config is read from assets and
		// all third-party helpers get initialized.
		getInstance().internal_sdk_init(app);
	}

	/**
	 * This api should be called before performing any other calls
	 * of sw sdk
	 * @param mainActivity: The main activity of the host application, this activity will be used to show faq or help center and tracking pause
	 */
	public static void sdk_start(Activity mainActivity){
		// Must follow sdk_init; it depends on appContext, which sdk_init sets.
		getInstance().internal_sdk_start(mainActivity);
	}

	/**
	 * init drasano authentication api, will return trackID and session access token on login api success
	 */
	public static void loginInit(){
		getInstance().internal_loginInit();
	}

	/**
	 * Unlike loginInit, this contacts no login server; see internal_loginInitWithCustomId.
	 */
	public static void loginInitWithCustomId(String _customId){
		getInstance().internal_loginInitWithCustomId(_customId);
	}

	public static void loginGetUser(){
		getInstance().internal_loginGetUser();
	}

	public static void loginNewUser(){
		getInstance().internal_loginNewUser();
	}

	/**
	 * The code is the one returned as "code" by the getuser, newuser or restoreuser replies.
	 */
	public static void loginRestoreUser(String restoreCode){
		getInstance().internal_loginRestoreUser(restoreCode);
	}

	/**
	 * ftue event log, pass ftue step
	 */
	public static void logFtue(int step){
		getInstance().internal_logFtue(step);
	}


	/**
	 * iap purchase event log
	 * @param productId --product id
	 * @param value --currency value of a product
	 * @param receipt --purchase receipt
	 * @param currency --currency code
	 */
	public static void logIapPurchase(String productId, double value, String receipt, String currency){
		getInstance().internal_logIapPurchase(productId,  value, receipt,  currency);
	}

	/**
	 * vi purchase event log
	 * @param productId --productId
	 * @param value --currency value
	 * @param currency --currency code
	 * @param qty --purchase quantity
	 * @param tag --tag
	 */
	public static void logViPurchase(String productId, double value, String currency, int qty, String tag){
		getInstance().internal_logViPurchase(productId,  value, currency,  qty,  tag);
	}


	/**
	 * level event log, pass in level only, if you need log multiple levels, please refer to logLevel(int, String)
	 * @param level --the user current level
	 */
	public static void logLevel(int level){
		// Shorthand that records the level under SWLevelUser.
		getInstance().internal_logLevel(level, SwsdkAPI.SWLevelUser);
	}

	/**
	 * level event log, pass in level and levelType
	 * @param level --level
	 * @param levelType --type, should be one of the SW level constants:
            SwsdkAPI.SWLevelUser = "level_user";
            SwsdkAPI.SWLevelMap = "level_map";
            SwsdkAPI.SWLevelPvp = "level_pvp";
            SwsdkAPI.SWLevelGuild = "level_guild";
            SwsdkAPI.SWLevelKingdom = "level_kingdom";
	 */
	public static void logLevel(int level, String levelType){
		getInstance().internal_logLevel(level, levelType);
	}

	/**
	 * log tutorial complete event
	 */
	public static void logTutorialComplete(){
		getInstance().internal_logTutorialComplete();
	}

	/**
	 * log patching start
	 */
	public static void logPatchingStart(){
		SwsdkAPI.debugLog("logPatchingStart");
		// The patch and unzip events need only the SDK init, not a track ID, and carry no values.
		getInstance().internal_logCustomEvent("sw_patch_start", null);
	}

	/**
	 * log patching end
	 */
	public static void  logPatchingEnd(){
		SwsdkAPI.debugLog("logPatchingEnd");
		getInstance().internal_logCustomEvent("sw_patch_complete", null);
	}

	/**
	 * log resource unzip start
	 */
	public static void  logResourceUnzipStart(){
		SwsdkAPI.debugLog("logResourceUnzipStart");
		getInstance().internal_logCustomEvent("sw_unzip_start", null);
	}

	/**
	 * log resource unzip end
	 */
	public static void  logResourceUnzipEnd(){
		SwsdkAPI.debugLog("logResourceUnzipEnd");
		getInstance().internal_logCustomEvent("sw_unzip_complete", null);
	}

	/**
	 * log custom event
	 * @param eventName --event name
	 * @param json --json string of the event values
	 */
	public static void logCustomEvent(String eventName, String json){
		getInstance().internal_logCustomEvent(eventName,  json);
	}


	/**
	 * show faq
	 */
	public static void showFaq(){
		// Passes the activity from sdk_start, which is null until that call.
		HelpshiftHelper.showFaq(getInstance().appMainActivity);
	}

	/**
	 * show contact us, this method accept a json string for contact us metadata
	 * @param jsonMetaData --json string of the metadata
	 */
	public static void showContactUs(String jsonMetaData){
		// Invalid JSON only prints a stack trace and shows nothing.
		try {
			JSONObject obj = new JSONObject(jsonMetaData);
			showContactUs(getInstance().util.jsonObjectToMap(obj));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * show contact us, this method accept a Map<String, Object> for contact us metadata
	 * @param metaData -- a map object of metadata
	 */
	public static void showContactUs(Map<String,Object> metaData){
		HelpshiftHelper.showContactUs(getInstance().appMainActivity,metaData);
	}


	/**
	 * log adjust event
	 * @param token --event token from adjust
	 */
	public static void logAdjustEvent(String token){
		// Goes straight to the helper, with none of the init or track ID checks of the logging
		// methods.
		AdjustHelper.trackEvent(token);
	}

	/**
	 * log adjust event with revenue
	 * @param token --event token from adjust
	 * @param value --currency value
	 * @param currency --currency code
	 */
	public static void logAdjustRevenueEvent(String token, double value, String currency){

		AdjustHelper.trackRevenueEvent(token,value,currency);
	}

	//some wrappers for Firebase APIs


	/**
	 * call this api to fetch FCM push device token from Firebase.
	 */
	public static void fetchFcmToken(){
		// Uses the main activity recorded by sdk_start.
		FirebaseFcmHelper.fetchFcmToken(getInstance().appMainActivity);
	}

	/**
	 * call this method to subscribe to a topic
	 * @param topic
	 */
	public static void subscribeToTopic(String topic){
		FirebaseFcmHelper.subscribeToTopic(topic);
	}

	/**
	 * call this method to unsubscribe from a topic
	 * @param topic
	 */
	public static void unsubscribeFromTopic(String topic){
		FirebaseFcmHelper.unsubscribeFromTopic(topic);
	}


	//<!--------IAP Helper Wrappers---------->
	public static void initializeIAPHelper(){
		// Also called by internal_sdk_start on the first start, with the same arguments.
		SWIAPHelper.getSharedInstance().initializeIAPHelper(getInstance().appMainActivity, getInstance().appContext);
	}

	public static void initializeIAPHelperWithConfig(String iapConfigJson){
		SWIAPHelper.getSharedInstance().initializeIAPHelperWithConfig(getInstance().appMainActivity, getInstance().appContext, iapConfigJson);
	}

	public static void retrieveProducts(){
		SWIAPHelper.getSharedInstance().retrieveProducts();
	}

	public static void purchase(String productIdentifier){
		// A custom id wins over the server user id; with neither set, the helper's account id is
		// left as it was.
		if (SwsdkAPI.getCustomId() != null){
			SWIAPHelper.getSharedInstance().setAccountId(SwsdkAPI.getCustomId());
		} else if (SwsdkAPI.getUserID() != null) {
			SWIAPHelper.getSharedInstance().setAccountId(SwsdkAPI.getUserID());
		}
		SWIAPHelper.getSharedInstance().purchase(getInstance().appMainActivity, productIdentifier);
	}

	public static void finishTransaction(String transactionId){
		SWIAPHelper.getSharedInstance().finishTransaction(transactionId);
	}

	public static void restorePurchases(){
		SWIAPHelper.getSharedInstance().restorePurchases();
	}

	public static void resumePurchases(){
		SWIAPHelper.getSharedInstance().resumePurchases();
	}

	public static String getQueryTransactions (boolean isIncludeAcknowledgedPurchase){
        return SWIAPHelper.getSharedInstance().getQueryTransactions(isIncludeAcknowledgedPurchase);
	}

	public static void setIAPDebug(boolean isDebug){
		SWIAPHelper.getSharedInstance().setIsDebug(isDebug);
	}

	public static boolean isIAPReady(){
		return SWIAPHelper.getSharedInstance().isIAPReady();
	}
	//-------IAP Helper Wrappers------>

	public static String getSdkVersion() {
		// Each getter reads the singleton's current field; config values stay null until
		// loadSdkConfig runs and session values until a login reply sets them.
		return getInstance().sdkVersion;
	}

	public static String getSwAppKey() {
		return getInstance().swAppKey;
	}

	public static String getSwIOSAppId() {
		return getInstance().swIOSAppId;
	}

	public static String getSwAndroidAppId() {
		return getInstance().swAndroidAppId;
	}

	public static String getIosAppId() {
		return getInstance().iosAppId;
	}

	public static String getAccessToken() {
		return getInstance().accessToken;
	}

	public static String getUserID() {
		return getInstance().userID;
	}

	public static String getCustomId() {
		return getInstance().util.getCustomId();
	}

	public static String getRestoreCode() {
		return getInstance().restoreCode;
	}

	public static String getTrackId() {
		return getInstance().trackID;
	}

	public static String getGenId() {
		return getInstance().util.getGenID();
	}

	public static String getAppsFlyerDevKey() {
		return getInstance().appsFlyerDevKey;
	}

	public static String getHelpshiftAppKey() {
		return getInstance().helpshiftAppKey;
	}

	public static String getHelpshiftAndroidAppId() {
		return getInstance().helpshiftAndroidAppId;
	}

	public static String getHelpshiftDomainName() {
		return getInstance().helpshiftDomainName;
	}

	public static String getAdjustAppToken() {
		return getInstance().adjustAppToken;
	}

	public static String getAdjustAppSercetId() {
		return getInstance().adjustAppSercetId;
	}

	public static String getAdjustAppSercetInfo1() {
		return getInstance().adjustAppSercetInfo1;
	}

	public static String getAdjustAppSercetInfo2() {
		return getInstance().adjustAppSercetInfo2;
	}

	public static String getAdjustAppSercetInfo3() {
		return getInstance().adjustAppSercetInfo3;
	}

	public static String getAdjustAppSercetInfo4() {
		return getInstance().adjustAppSercetInfo4;
	}

	public static void copyRestoreCodeToClipBoard(){
		// Does nothing before init completes or when no restore code has come back from a getuser,
		// newuser or restoreuser reply.
		if(!SwsdkAPI.getInstance().isSDKInitCompleted){
			return;
		}
		if(s_instance.appContext != null && s_instance.restoreCode!=null) {
			SwsdkAPI.getInstance().util.copyToClipBoard(s_instance.appContext, s_instance.restoreCode);
		}
	}

	//########### member methods start#############

	private void registerIAPCallback(Context c){
		debugLog("Register IAP callback.");
		SwNotificationCenter.addObserver(c, SwNotificationCenter.NotificationType.BillingSetupFinished, onBillingSetupFinished);
		SwNotificationCenter.addObserver(c, SwNotificationCenter.NotificationType.ConsumeFinished, onConsumeFinished);
		SwNotificationCenter.addObserver(c, SwNotificationCenter.NotificationType.AcknowledgePurchaseFinished, onAcknowledgePurchaseFinished);
	}

	private void unregisterIAPCallback(Context c){
		debugLog("Unregister IAP callback.");
		SwNotificationCenter.removeObserver(c, onBillingSetupFinished);
		SwNotificationCenter.removeObserver(c, onConsumeFinished);
		SwNotificationCenter.removeObserver(c, onAcknowledgePurchaseFinished);
	}


	/**
	 * The "ok" extra is a string, so only "true" in any letter case counts as ready; a missing
	 * extra parses as false.
	 */
	private BroadcastReceiver onBillingSetupFinished = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!SWIAPHelper.enableHelper){
				debugLog("SWIAPHelper disabled, return.");
				return;
			}

			boolean isReady = Boolean.parseBoolean(intent.getStringExtra("ok"));
			if(isReady){
				debugLog("Billing service is ready. Retrieved products and resume purchases.");

				// Once billing is ready, products are fetched and pending purchases resumed.
				SwsdkAPI.retrieveProducts();
				SwsdkAPI.resumePurchases();
			}else{
				debugLog("IAB is not ready.");
			}
		}
	};

	/**
	 * Prices come from the configured item for the product, not from the purchase: the server gets
	 * usdPrice in USD and the Adjust revenue event gets jpyPrice in JPY.
	 */
	private BroadcastReceiver onConsumeFinished = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!SWIAPHelper.enableHelper){
				debugLog("SWIAPHelper disabled, return.");
				return;
			}

			String jsonStr = intent.getStringExtra("consumeListenerJson");
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				String productId = jsonObject.optString("productId");
				String receipt = jsonObject.optString("receipt");

				// A product with no config item leaves item null; the resulting exception lands in
				// the generic catch and is only logged.
				SWIAPConfig.SWIAPConfigItem item = SWIAPHelper.getSharedInstance().getSWIAPConfigItem(productId);

				double usdPrice = item.usdPrice;
				double jpyPrice = item.jpyPrice;
				String adjustToken = item.adjustToken;
				// internal_logIapPurchase itself only logs an error if init or the track ID is not
				// yet done.
				SwsdkAPI.getInstance().internal_logIapPurchase(productId, usdPrice, receipt, "USD");
				AdjustHelper.trackRevenueEvent(adjustToken,jpyPrice,"JPY");
			} catch (JSONException e) {
				errorLog("Parsing json failed, error : " + e.getMessage());
				e.printStackTrace();
			}catch (Exception e){
				errorLog("Error in consume, error : "+e.getMessage());
				e.printStackTrace();
			}
		}
	};

	/**
	 * Same reporting as onConsumeFinished, reading the same "consumeListenerJson" extra.
	 */
	private BroadcastReceiver onAcknowledgePurchaseFinished = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!SWIAPHelper.enableHelper){
				debugLog("SWIAPHelper disabled, return.");
				return;
			}

			String jsonStr = intent.getStringExtra("consumeListenerJson");
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				String productId = jsonObject.optString("productId");
				String receipt = jsonObject.optString("receipt");

				SWIAPConfig.SWIAPConfigItem item = SWIAPHelper.getSharedInstance().getSWIAPConfigItem(productId);

				double usdPrice = item.usdPrice;
				double jpyPrice = item.jpyPrice;
				String adjustToken = item.adjustToken;
				SwsdkAPI.getInstance().internal_logIapPurchase(productId, usdPrice, receipt, "USD");
				AdjustHelper.trackRevenueEvent(adjustToken,jpyPrice,"JPY");
			} catch (JSONException e) {
				errorLog("Parsing json failed, error : " + e.getMessage());
				e.printStackTrace();
			}catch (Exception e){
				errorLog("Error in Acknowledge, error : "+e.getMessage());
				e.printStackTrace();
			}
		}
	};

	public static void setPlayerServerIDGameID(String serId, String gameID){
		getInstance().util.setPlayerServerIDGameID(serId, gameID);
	}

	private void internal_sdk_init(Application app) {
		internal_sdk_init(app, null,null);
	};

	/**
	 * Three outcomes: already completed reposts SdkInitSuccess, already failed reposts
	 * SdkInitFail, otherwise init runs. A failure is sticky, so later calls only repost the fail
	 * notification.
	 */
	private void internal_sdk_init(Application app, String swConfigJsonStr, String platFormStr) {
		infoLog("sdk_init");
		// This flag is set only by sdk_start's background task, so a repeated sdk_init before that
		// task ends runs the full init again.
		if(isSDKInitCompleted) {
			errorLog("sdk_init already completed");
			SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.SdkInitSuccess, null);
		}else if(isSDKInitFailed){
			errorLog("sdk_init already failed");
			SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.SdkInitFail, null);
		}else{
			appContext = app.getApplicationContext();
			// Registered before the config loads so that the launching activity's push extras are
			// captured; the registration stays even if init then fails.
			app.registerActivityLifecycleCallbacks(this);
			isTrackIdRetrieved = false;

			levelDurationDict = new LinkedHashMap<String,Long>();
			try {
				// A null or empty string falls back to the bundled asset.
				if(swConfigJsonStr == null || swConfigJsonStr.length() == 0){
					loadSdkConfig(GeneralUtil.loadJSONFromAsset(appContext));
				}else{
					loadSdkConfig(swConfigJsonStr);
				}
				// The token, genId and five level keys must all be present; a missing one makes
				// getString or getLong throw and init is marked failed.
				JSONObject saveGameJson = util.loadSdkSaveFile(appContext);
				accessToken = saveGameJson.getString("token");
				util.init(saveGameJson.getString("genId"), appContext);
				levelDurationDict.put("level_user", saveGameJson.getLong("level_user"));
				levelDurationDict.put("level_map", saveGameJson.getLong("level_map"));
				levelDurationDict.put("level_pvp", saveGameJson.getLong("level_pvp"));
				levelDurationDict.put("level_guild", saveGameJson.getLong("level_guild"));
				levelDurationDict.put("level_kingdom", saveGameJson.getLong("level_kingdom"));
				// Either the key's mere presence, whatever its value, or an asset named
				// "forceLogging" turns force logging on; this step never turns it off.
				if(saveGameJson.has("forceLogging") || util.isAssetExists(appContext, "forceLogging")){
					isForceLogging=true;
					AdjustHelper.isForceLogging = true;
					AppsflyerHelper.isForceLogging = true;
					HelpshiftHelper.isForceLogging = true;
					SWIAPHelper.isForceLogging = true;
					debugLog("forceLogging enabled");
				}
			} catch (Exception e) {
				errorLog("isSDKInitFailed");
				e.printStackTrace();
				isSDKInitFailed = true;
				return;
			}

			// Helpers are set up only without a platform string; the one-argument path always
			// passes null, so it always initializes them.
			if(platFormStr == null || platFormStr.length() == 0){
				AppsflyerHelper.appsflyer_init(app);
				HelpshiftHelper.helpshift_init(app);
				AdjustHelper.adjust_init(appContext);
				FirebaseHelper.firebase_init(appContext);
				infoLog("\n\nSdk version report:\n{\n\t" +
						"Adjust: "+ AdjustHelper.getSdkVersion()+"\n\t" +
						"AppsFlyer:"+AppsflyerHelper.getSdkVersion()+"\n\t"+
						"HelpShift:"+HelpshiftHelper.getSdkVersion()+"\n"+
						"}\n"
				);
			}
		}
	}

	private void internal_sdk_start(final Activity mainActivity) {
		infoLog("sdk_start");

		// Set before the branch, so every call replaces the main activity, even after init has
		// completed.
		setAppMainActivity(mainActivity);

		if(isSDKInitCompleted) {
			debugLog("sdk_init already completed");
			// A new main activity: the last one's destroy removed the IAP receivers, so they are
			// registered again, once.
			unregisterIAPCallback(appContext);
			registerIAPCallback(appContext);
			SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.SdkInitSuccess, null);
		}else if(isSDKInitFailed){
			SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.SdkInitFail, null);
		}else{
			// First start: subscribe to the default topic, register billing receivers and start
			// the billing helper before the wait.
			FirebaseFcmHelper.subscribeToTopic(SWSDK_FCM_DEFAULT_TOPIC);
			registerIAPCallback(appContext);
			SWIAPHelper.getSharedInstance().initializeIAPHelper(appMainActivity, appContext);
			// Polls util.getAdidCompleted() every 500 ms with no upper bound; until it returns
			// true, every method guarded by isSDKInitCompleted only logs an error. An exception
			// such as an interruption ends the wait early and init still completes.
			new AsyncTask<String, String , String>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}


				@Override
				protected String doInBackground(String... strings) {
					try {
						while (true){
							Thread.sleep(500);
							if(util.getAdidCompleted()){
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return "";
				}

				// Runs on the main thread: set the flag, post SdkInitSuccess, then deliver any
				// cached launch push exactly once.
				@Override
				protected void onPostExecute(String s) {
					isSDKInitCompleted = true;
					SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.SdkInitSuccess, null);
					if(launchPushMsgCache != null){
						HashMap<String,String> infoDict = new HashMap<String, String>();
						infoDict.put(SWSDK_PUSH_KEY, launchPushMsgCache);
						SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.SdkReceivePushMsg, infoDict);
						launchPushMsgCache = null;
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	};


	//local methods start
	private void setAppMainActivity(Activity mainActivity){
		appMainActivity = mainActivity;
	}

	/**
	 * Needs a retrieved track ID; starts a new task only when none exists or the current one
	 * reports stopped, so repeated resumes do not stack tasks.
	 */
	private void startHeartBeat(){
		if(!isTrackIdRetrieved){
			return;
		}
		if(heartBeatTask==null || heartBeatTask.isStop()){
			// Stops and drops a stopped task before the replacement is created.
			stopHeartBeat();
			heartBeatTask = new HeartBeatTask(this);
			heartBeatTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void stopHeartBeat(){
		if(heartBeatTask!=null){
			heartBeatTask.stopTask();
			heartBeatTask = null;
		}
	}

	/*
	 below are root methods start
	  */

	private void internal_loginInit(){
		debugLog("loginInit");
		if(!isSDKInitCompleted){
			errorLog("ERROR:Swsdk init Incompleted!!, please do sdk_start first");
		}else{
			CallLoginAPI.callLoginAPI("init", this,swAppKey, getLoginAPIParams());
		}
	}

	/**
	 * If util accepts the id, the post-login steps run locally with no server call and no
	 * LoginInitSuccess notification; trackID keeps whatever value it already had, possibly null.
	 */
	private void internal_loginInitWithCustomId(String _customId){
		debugLog("loginInitWithCustomId");
		if(!isSDKInitCompleted){
			errorLog("ERROR:Swsdk init Incompleted!!, please do sdk_start first");
		}else{
			if(util.setCustomId(_customId)){
				doAfterLoginInit();
			}
		}
	}

	private void internal_loginGetUser(){
		debugLog("loginGetUser");
		if(!isSDKInitCompleted){
			errorLog("ERROR:Swsdk init Incompleted!!, please do sdk_start first");
		}else{
			CallLoginAPI.callLoginAPI("getuser", this,swAppKey, getLoginAPIParams());
		}
	}

	/**
	 * Uses the general parameters only, without the stored token.
	 */
	private void internal_loginNewUser(){
		debugLog("loginNewUser");
		if(!isSDKInitCompleted){
			errorLog("ERROR:Swsdk init Incompleted!!, please do sdk_start first");
		}else{
			CallLoginAPI.callLoginAPI("newuser", this,swAppKey, util.getGeneralLoginApiParam());
		}
	}

	private void internal_loginRestoreUser(String restoreCode){
		debugLog("loginRestoreUser:"+restoreCode);
		if(!isSDKInitCompleted){
			errorLog("ERROR:Swsdk init Incompleted!!, please do sdk_start first");
		}else{
			CallLoginAPI.callLoginAPI("restoreuser", this,swAppKey, getLoginRestoreParams(restoreCode));
		}
	}



	/**
	 * Reports the "access" REST call and a Firebase login; neither the success nor the failure of
	 * the REST call posts a notification.
	 */
	private void internal_logAccess(){
		debugLog("logAccess");
		if(!isSDKInitCompleted){
			errorLog("ERROR:Swsdk init Incompleted!!, please do sdk_start first");
		}else if(!isTrackIdRetrieved){
			errorLog("ERROR:LoginInit Incompleted!!, please do loginInit first");
		}else{
			CallRestAPI.callRestAPI("access", this, util.getRestApiParam(swAndroidAppId,trackID));
			FirebaseHelper.logLogin(appContext);
		}
	}


	private void internal_logTutorialComplete(){
		debugLog("logTutorialComplete");
		if(!isSDKInitCompleted){
			errorLog("ERROR:Swsdk init Incompleted!!, please do sdk_start first");
		}else if(!isTrackIdRetrieved){
			errorLog("ERROR:LoginInit Incompleted!!, please do loginInit first");
		}else{
			Map<String,String> restApiParam = util.getRestApiParam(swAndroidAppId,trackID);
			// The tutorial call always carries tc=c on top of the base parameters.
			restApiParam.put("tc", "c");
			CallRestAPI.callRestAPI("tutorial", this, restApiParam);
			AppsflyerHelper.trackTutorialCompletion(appContext);
			FirebaseHelper.logTutorialComplete(appContext);
		}
	}

	private void internal_logIapPurchase(String productId, double value, String receipt, String currency){
		debugLog("logIapPurchase:productId:"+productId+" value:"+value + " currency:"+currency+" receipt:"+receipt);
		if(!isSDKInitCompleted){
			errorLog("ERROR:Swsdk init Incompleted!!, please do sdk_start first");
		}else if(!isTrackIdRetrieved){
			errorLog("ERROR:LoginInit Incompleted!!, please do loginInit first");
		}else{
			// The currency check ignores case and only warns; the value is still sent as given.
			if(!currency.toLowerCase().equals("usd")){
				errorLog("logIapPurchase:warning, currency is not usd, it is advised always use \"USD\" in currency and value");
			}
			Map<String,String> restApiParam = util.getRestApiParam(swAndroidAppId,trackID);
			restApiParam.put("item", productId);
			// Always two decimals with a point, whatever the device's locale. Example: 4.999 is sent
			// as "5.00".
			restApiParam.put("val", String.format(Locale.US, "%.2f", value));
			restApiParam.put("receipt", receipt);
			restApiParam.put("currency", currency);
			CallRestAPI.callRestAPI("purchase", this, restApiParam);
			// AppsFlyer gets the unrounded value, unlike the two-decimal string sent to the
			// server.
			AppsflyerHelper.trackIapPurchase(appContext,productId,value,currency);
		}
	}

	private void internal_logViPurchase(String productId, double value, String currency, int qty, String tag){

		debugLog("logViPurchase:productId:"+productId+" value:"+value +" qty:"+qty+ " currency:"+currency+ " tag:"+tag);
		if(!isSDKInitCompleted){
			errorLog("ERROR:Swsdk init Incompleted!!, please do sdk_start first");
		}else if(!isTrackIdRetrieved){
			errorLog("ERROR:LoginInit Incompleted!!, please do loginInit first");
		}else {
			Map<String,String> restApiParam = util.getRestApiParam(swAndroidAppId,trackID);
			restApiParam.put("item", productId);
			// String.valueOf gives Java's default double form, e.g. 1.5 becomes "1.5" and 2
			// becomes "2.0", unlike the fixed two decimals of IAP purchases.
			restApiParam.put("val", String.valueOf(value));
			restApiParam.put("qty", String.valueOf(qty));
			// A null tag is sent as the text "null".
			restApiParam.put("tag", String.valueOf(tag));
			restApiParam.put("currency", currency);
			CallRestAPI.callRestAPI("vi", this,restApiParam);
		}
	}

	private void internal_logFtue(int step){
		debugLog("logFtue:"+step);
		if(!isSDKInitCompleted){
			errorLog("ERROR:Swsdk init Incompleted!!, please do sdk_start first");
		}else if(!isTrackIdRetrieved){
			errorLog("ERROR:LoginInit Incompleted!!, please do loginInit first");
		}else {
			Map<String,String> restApiParam = util.getRestApiParam(swAndroidAppId,trackID);
			restApiParam.put("step", String.valueOf(step));
			CallRestAPI.callRestAPI("ftue", this,restApiParam);
			// Also logged as a custom event, e.g. step 3 gives {"sw_value":3}.
			logCustomEvent("sw_ftue", "{\"sw_value\":"+step+"}");
		}
	}

	private void internal_logLevel(int level, String levelType) {
		debugLog("logLevel:" + level + " type:" + levelType);
		if (!isSDKInitCompleted) {
			errorLog("ERROR:Swsdk init Incompleted!!, please do sdk_start first");
		} else if (!isTrackIdRetrieved) {
			errorLog("ERROR:LoginInit Incompleted!!, please do loginInit first");
		} else {
			// AppsFlyer and Firebase are called before the type check, so an unknown type still
			// reaches them but not the server.
			AppsflyerHelper.trackLevelAchieved(appContext, level);
			FirebaseHelper.logLevelUp(appContext,level,levelType);

			if (!levelType.equals(SwsdkAPI.SWLevelGuild)
					&& !levelType.equals(SwsdkAPI.SWLevelKingdom)
					&& !levelType.equals(SwsdkAPI.SWLevelMap)
					&& !levelType.equals(SwsdkAPI.SWLevelPvp)
					&& !levelType.equals(SwsdkAPI.SWLevelUser)
					) {
				errorLog("loglevel:Error:incorrect level type found! please use one of the followings constants:SwsdkAPI.SWLevelGuild/SwsdkAPI.SWLevelKingdom/SwsdkAPI.SWLevelMap/SwsdkAPI.SWLevelPvp/SwsdkAPI.SWLevelUser");
				return;
			}

			if (levelDurationDict == null) {
				errorLog("loglevel:ERROR: levelDurationDict is null!");
				return;
			}

			if (levelDurationDict.get(levelType) == null) {
				errorLog("loglevel:ERROR:cannot find levelType duration!");
			} else {
				debugLog("loglevel by time:"+System.currentTimeMillis());
				Map<String,String> restApiParam = util.getRestApiParam(swAndroidAppId,trackID);
				restApiParam.put("val", String.valueOf(level));
				restApiParam.put("typ", levelType);
				// Elapsed seconds since this type's last log, by integer division: last 1,000,000
				// ms and now 1,125,500 ms send dur=125.
				restApiParam.put("dur", String.valueOf((System.currentTimeMillis() - levelDurationDict.get(levelType)) / 1000));
				CallRestAPI.callRestAPI("lvl", this, restApiParam);
				// Resetting the timestamp and saving it makes the next level of this type measure
				// from now, across restarts too.
				levelDurationDict.put(levelType, System.currentTimeMillis());
				writeSdkSaveFile();
			}
		}
	}

	/**
	 * Failed preconditions only go to debugLog, so heartbeats before login stay quiet in normal
	 * builds.
	 */
	private void internal_logheartbeat(){
		if(!isSDKInitCompleted){
           debugLog("ERROR:Swsdk init Incompleted!!, please do sdk_start first");
		}else if(!isTrackIdRetrieved){
			debugLog("ERROR:LoginInit Incompleted!!, please do loginInit first");
		}else {
			Map<String,String> restApiParam = util.getRestApiParam(swAndroidAppId,trackID);
			Calendar now = Calendar.getInstance();
			// Local time without zero padding, e.g. 14:05:09 is sent as hh=14, mm=5, ss=9.
			int hour = now.get(Calendar.HOUR_OF_DAY);
			int min = now.get(Calendar.MINUTE);
			int sec = now.get(Calendar.SECOND);
			restApiParam.put("int", String.valueOf(HEARTBEAT_INTERVAL));
			restApiParam.put("hh",String.valueOf(hour));
			restApiParam.put("mm",String.valueOf(min));
			restApiParam.put("ss",String.valueOf(sec));
			CallRestAPI.callRestAPI("heartbeat", this,restApiParam);
		}
	}

	/**
	 * Needs only the SDK init, not a track ID. A null or empty JSON sends an empty value map to
	 * AppsFlyer and a null bundle to Firebase.
	 */
	private void internal_logCustomEvent(String eventname, String jsonDict){
		debugLog("logCustomEvent:"+eventname+" "+jsonDict);
		if(!isSDKInitCompleted){
			errorLog("ERROR:Swsdk init Incompleted!!, please do sdk_start first");
		}else {
			Map<String, Object> eventValues = new HashMap<String, Object>();
			Bundle bundle = null;
			if (jsonDict != null && jsonDict.length() > 0) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(jsonDict);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					eventValues = util.jsonObjectToMap(jsonObject);
					bundle = GeneralUtil.convertJsonToBundle(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			AppsflyerHelper.trackCustomEventWithValue(appContext, eventname, eventValues);
			FirebaseHelper.logEventWithValue(appContext, eventname, bundle);
		}
	}




	/**
	 * Starts from the general parameters and adds the restore code as "code".
	 */
	private Map<String,String> getLoginRestoreParams(String code){
		Map<String,String> loginParam = util.getGeneralLoginApiParam();
		loginParam.put("code", code);
		return loginParam;
	}

	/**
	 * The token is null until the save file or a login reply supplies one.
	 */
	private Map<String,String> getLoginAPIParams(){
		Map<String,String> loginParam = util.getGeneralLoginApiParam();
		loginParam.put("token",accessToken);
		return  loginParam;
	}

	/**
	 * Persists the token, gen id and five level timestamps. Any exception, e.g. a missing level
	 * entry failing in longValue(), happens before the final write, so nothing is saved and the
	 * stack trace is printed.
	 */
	private void writeSdkSaveFile(){
		try {
			JSONObject saveGameJson = new JSONObject();
			saveGameJson.put("token", accessToken);
			saveGameJson.put("genId", util.getGenID());
			saveGameJson.put("level_user", levelDurationDict.get("level_user").longValue());
			saveGameJson.put("level_map", levelDurationDict.get("level_map").longValue());
			saveGameJson.put("level_pvp", levelDurationDict.get("level_pvp").longValue());
			saveGameJson.put("level_guild", levelDurationDict.get("level_guild").longValue());
			saveGameJson.put("level_kingdom", levelDurationDict.get("level_kingdom").longValue());

			util.writeSdkSaveFile(appContext, saveGameJson);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * swAppKey, swIOSAppId, iosAppId and swAndroidAppId are required. The presence of
	 * helpshiftAppKey requires its two siblings, and the presence of adjustAppSercetId requires
	 * the four info keys; a missing key throws and fails init.
	 */
	private void loadSdkConfig(String jsonStr) throws JSONException, IOException {
		debugLog("loadSdkConfig:"+jsonStr.length());
		JSONObject result = new JSONObject(jsonStr);
		swAppKey = result.getString("swAppKey");
		swIOSAppId = result.getString("swIOSAppId");
		iosAppId = result.getString("iosAppId");
		swAndroidAppId = result.getString("swAndroidAppId");

		if(result.has("appsFlyerDevKey")){
			appsFlyerDevKey = result.getString("appsFlyerDevKey");
		}

		if(result.has("helpshiftAppKey")){
			helpshiftAppKey = result.getString("helpshiftAppKey");
			helpshiftDomainName = result.getString("helpshiftDomainName");
			helpshiftAndroidAppId = result.getString("helpshiftAndroidAppId");
		}
		if(result.has("adjustAppToken")){
			adjustAppToken = result.getString("adjustAppToken");
		}

		if(result.has("adjustAppSercetId")){
			adjustAppSercetId = result.getString("adjustAppSercetId");
			adjustAppSercetInfo1 = result.getString("adjustAppSercetInfo1");
			adjustAppSercetInfo2 = result.getString("adjustAppSercetInfo2");
			adjustAppSercetInfo3 = result.getString("adjustAppSercetInfo3");
			adjustAppSercetInfo4 = result.getString("adjustAppSercetInfo4");
		}

		infoLog("swAppKey:"+maskSecret(swAppKey));
		infoLog("swIOSAppId:"+swIOSAppId);
		infoLog("iosAppId:"+iosAppId);
		infoLog("swAndroidAppId:"+swAndroidAppId);
		infoLog("appsFlyerDevKey:"+maskSecret(appsFlyerDevKey));
		infoLog("helpshiftAppKey:"+maskSecret(helpshiftAppKey));
		infoLog("helpshiftDomainName:"+helpshiftDomainName);
		infoLog("helpshiftAndroidAppId:"+helpshiftAndroidAppId);
		infoLog("adjustAppToken:"+adjustAppToken);

		infoLog("adjustAppSercetId:"+adjustAppSercetId);
		infoLog("adjustAppSercetInfo1:"+maskSecret(adjustAppSercetInfo1));
		infoLog("adjustAppSercetInfo2:"+maskSecret(adjustAppSercetInfo2));
		infoLog("adjustAppSercetInfo3:"+maskSecret(adjustAppSercetInfo3));
		infoLog("adjustAppSercetInfo4:"+maskSecret(adjustAppSercetInfo4));


		// Each enable flag changes its helper only when the key is present; otherwise the helper's
		// own default stays.
		if(result.has("enable_appsflyer")){
			AppsflyerHelper.enableHelper = result.getBoolean("enable_appsflyer");
		}

		if(result.has("enable_adjust")){
			AdjustHelper.enableHelper = result.getBoolean("enable_adjust");
		}

		if(result.has("enable_helpshift")){
			HelpshiftHelper.enableHelper = result.getBoolean("enable_helpshift");
		}

		if(result.has("enable_firebase")){
			FirebaseHelper.enableHelper = result.getBoolean("enable_firebase");
		}

		if(result.has("enable_iaphelper")){
			SWIAPHelper.enableHelper = result.getBoolean("enable_iaphelper");
		}

		// Here the config value can also turn logging off, but the save-file check in
		// internal_sdk_init runs afterward and can still turn it on.
		if(result.has("forceLogging")){
			isForceLogging = result.getBoolean("forceLogging");
			AdjustHelper.isForceLogging = isForceLogging;
			AppsflyerHelper.isForceLogging = isForceLogging;
			HelpshiftHelper.isForceLogging = isForceLogging;
			SWIAPHelper.isForceLogging = isForceLogging;
			if(isForceLogging){
				debugLog("forceLogging enabled");
			}
		}

		if(result.has("enable_customId")){
			util.setEnableCustomId(result.getBoolean("enable_customId"));
		}
	}

	/**
	 * The flag must be set first because internal_logAccess and startHeartBeat both return early
	 * without it.
	 */
	private void doAfterLoginInit() {
		isTrackIdRetrieved = true;
		internal_logCustomEvent("sw_activate_app", null);
		internal_logAccess();
		startHeartBeat();
	}

	/**
	 * A reply with an "error" object is forwarded with its code and message. On success each login
	 * type stores its fields and the save file is rewritten. A missing field or unparsable reply
	 * is reported as "1000" with the exception message.
	 */
	@Override
	public void onLoginAPICompleted(String apiType, String responseJsonStr) {
		debugLog("onLoginAPICompleted");
		int e_code = 0;
		String errCode = "";
		String errMsg = "";
		try {
			JSONObject jsonObj = new JSONObject(responseJsonStr);

			if (jsonObj.has("error")) {
				e_code = 1;
				JSONObject errObj = jsonObj.getJSONObject("error");
				// The numeric code becomes text, e.g. 401 becomes "401".
				long error = errObj.getLong("code");
				errCode = String.valueOf(error);
				errMsg = errObj.getString("message");
			} else {
				if (apiType.equals("init")) {
					trackID = jsonObj.getString("trackid");
					accessToken = jsonObj.getString("token");
					// For "init", the access log and heartbeat start before the save file is
					// written and before LoginInitSuccess is posted.
					doAfterLoginInit();
				} else if (apiType.equals("getuser")) {
					trackID = jsonObj.getString("trackid");
					accessToken = jsonObj.getString("token");
					userID = jsonObj.getString("userid");
					restoreCode = jsonObj.getString("code");
				} else if (apiType.equals("newuser")) {
					trackID = jsonObj.getString("trackid");
					accessToken = jsonObj.getString("token");
					userID = jsonObj.getString("userid");
					restoreCode = jsonObj.getString("code");
				} else if (apiType.equals("restoreuser")) {
					trackID = jsonObj.getString("trackid");
					accessToken = jsonObj.getString("token");
					userID = jsonObj.getString("userid");
					restoreCode = jsonObj.getString("code");
				}
				// Runs for any login type, including one matching no branch, which then posts no
				// notification.
				writeSdkSaveFile();
			}

		}catch (Exception e){
			e.printStackTrace();
			e_code = 1;
			errCode = SWSDK_ERROR_CODE_SERVER_ERR;
			errMsg = e.getMessage();
		}

		if(e_code!=0){
			onLoginAPIFail(apiType,errCode, errMsg);
		}else{
			if(apiType.equals("init")){
				SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LoginInitSuccess,null);
			}else if(apiType.equals("getuser")){
				SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LoginGetUserSuccess,null);
			}else if(apiType.equals("newuser")){
				SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LoginNewUserSuccess,null);
			}else if(apiType.equals("restoreuser")){
				SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LoginRestoreUserSuccess,null);
			}
		}
	}

	@Override
	public void onLoginAPIFail(String apiType, String errCode, String errMsg) {
		debugLog("onLoginAPIFail:"+errCode+":"+errMsg);
		// The dictionary carries keys "code" and "message" for every fail notification.
		HashMap<String,String> errorDict = new HashMap<String, String>();
		errorDict.put(SWSDK_ERROR_CODE, errCode);
		errorDict.put(SWSDK_ERROR_MESSAGE, errMsg);
		if(apiType.equals("init")){
			SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LoginInitFail,errorDict);
		}else if(apiType.equals("getuser")){
			SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LoginGetUserFail,errorDict);
		}else if(apiType.equals("newuser")){
			SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LoginNewUserFail,errorDict);
		}else if(apiType.equals("restoreuser")){
			SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LoginRestoreUserFail,errorDict);
		}
	}

	/**
	 * Success needs a reply whose numeric "error" equals 0; a reply missing "error" or "message"
	 * counts as failure with code "1000". The "access" and "heartbeat" types post nothing either
	 * way.
	 */
	@Override
	public void onRestAPICompleted(String type, String responseJsonStr) {
		int e_code = 0;
		String errCode = "";
		String errMsg = "";
		try {
			JSONObject jsonObj = new JSONObject(responseJsonStr);
			errCode = String.valueOf(jsonObj.getLong("error"));
			errMsg = jsonObj.getString("message");
		}catch (Exception e){
			e.printStackTrace();
			e_code = 1;
			errCode = SWSDK_ERROR_CODE_SERVER_ERR;
			errMsg = e.getMessage();
		}

		if(e_code==0 && errCode.equals("0")){
			if(type.equals("access")){
				//access log posts no notification
			}else if(type.equals("ftue")){
				SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LogFtueSuccess,null);
			}else if(type.equals("purchase")){
				SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LogIapPurchaseSuccess,null);
			}else if(type.equals("lvl")){
				SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LogLevelSuccess,null);
			}else if(type.equals("tutorial")){
				SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LogTutorialCompleteSuccess,null);
			}else if(type.equals("vi")){
				SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LogViPurchaseSuccess,null);
			}
		}else{
			onRestAPIFail(type,errCode,errMsg);
		}
	}

	@Override
	public void onRestAPIFail(String type, String errCode, String errMsg) {
		debugLog("onRestAPIFail:"+errCode+":"+errMsg);
		HashMap<String,String> errorDict = new HashMap<String, String>();
		errorDict.put(SWSDK_ERROR_CODE, errCode);
		errorDict.put(SWSDK_ERROR_MESSAGE, errMsg);
		if(type.equals("access")){
			//access log posts no notification
		}else if(type.equals("ftue")){
			SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LogFtueFail,errorDict);
		}else if(type.equals("purchase")){
			SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LogIapPurchaseFail,errorDict);
		}else if(type.equals("lvl")){
			SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LogLevelFail,errorDict);
		}else if(type.equals("tutorial")){
			SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LogTutorialCompleteFail,errorDict);
		}else if(type.equals("vi")){
			SwNotificationCenter.postNotification(appContext, SwNotificationCenter.NotificationType.LogViPurchaseFail,errorDict);
		}
	}

	@Override
	public void onShouldSendHeartBeat() {
		// Called by HeartBeatTask on each tick; the same guards as the other logging methods
		// apply.
		internal_logheartbeat();
	}


	/////activity call backs
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		debugLog("onActivityCreated callback:"+activity.getClass().getName());
		// A push payload placed under SwPush in the saved state, or in the extras of the intent
		// that a tapped push notification launched, is kept until init completes.
		if(savedInstanceState!=null && savedInstanceState.containsKey(SWSDK_PUSH_KEY)){
			// Applies to any created activity, and a later created activity with its own payload
			// replaces the cached one.
			launchPushMsgCache = savedInstanceState.getString(SWSDK_PUSH_KEY);
		}else if(activity.getIntent()!=null && activity.getIntent().hasExtra(SWSDK_PUSH_KEY)){
			launchPushMsgCache = activity.getIntent().getStringExtra(SWSDK_PUSH_KEY);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		debugLog("onActivityStarted callback:"+activity.getClass().getName());
	}

	@Override
	public void onActivityResumed(Activity activity) {
		debugLog("onActivityResumed callback:"+activity.getClass().getName());
		// The heartbeat follows only the main activity, while Adjust is told about every resume
		// and pause.
		if(activity.equals(appMainActivity)){
			startHeartBeat();
		}
		AdjustHelper.onResume();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		debugLog("onActivityPaused callback:"+activity.getClass().getName());
		// Leaving the main activity stops the heartbeat; the next resume creates a new task.
		if(activity.equals(appMainActivity)){
			stopHeartBeat();
		}
		AdjustHelper.onPause();
	}

	@Override
	public void onActivityStopped(Activity activity) {
		debugLog("onActivityStopped callback:"+activity.getClass().getName());
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		debugLog("onActivitySaveInstanceState callback:"+activity.getClass().getName());
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		debugLog("onActivityDestroyed callback:"+activity.getClass().getName());
		// Only destroying the main activity removes the billing receivers; internal_sdk_start
		// registers them again for the next main activity.
		if(activity.equals(appMainActivity)){
			unregisterIAPCallback(SwsdkAPI.s_instance.appContext);
		}
	}
}

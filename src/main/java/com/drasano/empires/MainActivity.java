/*
 * Runs the game inside an Egret native player shown full screen, and bridges it to the game
 * script. setExternalInterfaces registers named callbacks that the script invokes. Replies go back
 * through callExternalInterface on the same EgretNativeAndroid instance, mostly as
 * key=value&key=value strings. onCreate builds a versioned preload path in Consts, configures and
 * initializes the player, then initSdkAc subscribes the BroadcastReceiver fields to
 * SwNotificationCenter and starts SwsdkAPI; its login, event logging, push token and Google Play
 * purchase results return to the script through those receivers. Rewarded AdMob ads, gallery image
 * picking, clipboard, device id and notch reporting are further bridges, and onDestroy removes the
 * observers initSdkAc added.
 */
package com.drasano.empires;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.drasano.swsdkapi.SWIAPHelper;
import com.drasano.swsdkapi.SwNotificationCenter;
import com.drasano.swsdkapi.SwsdkAPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Once onCreate runs, Consts.activity and Consts.mainActivity both point at this instance, so
 * other classes reach the activity and its player through those static fields rather than through
 * a passed reference.
 */
public class MainActivity extends Activity {

    private final String TAG = "MainActivity";
    /**
     * onActivityResult only handles results carrying this request code, but c2n_chooseImgBase64
     * starts the picker with whatever chooseType the script sends, so a picked image is reported
     * back only when the script passes 10000 as chooseType.
     */
    private final int CHOOSE_PICTURECODE = 10000;
    /**
     * 100000 marks "no position received yet"; c2n_getloginImgPosX replies only when the value
     * differs from it, so a script that sends exactly 100000 is treated as if it had sent nothing.
     */
    private int loginImgPosX = 100000;
    /**
     * Created in onCreate before the OpenGL check, so it is non-null once onCreate has run, even
     * when onCreate returns early without a content view.
     */
    private EgretNativeAndroid nativeAndroid;

    /**
     * Gives other classes the player instance so they can call into the script themselves.
     */
    public EgretNativeAndroid onGetNativeAndroid() {
        return nativeAndroid;
    }

    //打开SDK IAP
    private boolean isRequirePayApi = false;

    //当前购买的商品与订单
    private String clickCPID = "";
    /**
     * clickCPID and clickOrder are written together by c2n_pay and read by the failed and
     * cancelled transaction receivers, which echo the most recent request; before any c2n_pay both
     * report as empty strings.
     */
    private String clickOrder = "";

    //Google RetrieveProducts
    private String productsJson = "";

    //Firebase Analytics
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Holds the id last sent through c2n_gameUserId, which is also set as the Crashlytics user id;
     * it stays "unknown" until the script sends one.
     */
    private String GAME_USER_ID = "unknown";

    @Override
    public int getMaxNumPictureInPictureActions() {
        return super.getMaxNumPictureInPictureActions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar and fullscreen flag are requested before super.onCreate and before any
        // content view is set, because window features can no longer be requested once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Both static references are set before the player exists, so code reading them during
        // start-up sees this activity.
        Consts.activity=this;
        Consts.mainActivity=this;
        hideSystemUI();

        //预加载路径按版本区分
        String versionName = "1.0.0";
        // These defaults are used when the package lookup throws, so the preload path is still
        // built, as "100" + "1".
        String versionCode = "1";
        PackageManager manager = this.getApplicationContext().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            if (info != null) {
                versionName = info.versionName;
                versionCode = info.versionCode + "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Dots are stripped from versionName and versionCode is appended, so versionName "1.2.3"
        // with versionCode 45 appends "12345game/" to the base path; each build thus gets its own
        // preload folder.
        Consts.preloadPath = Consts.preloadPath + versionName.replace(".", "") + versionCode + "game/";

        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FacebookSdk.getApplicationId();
        FacebookSdk.getApplicationName();

        /// 初始化 admob
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Only logs; no rewarded ad is requested here. Loading starts when the script
                // sends an ad unit id through c2n_videoUtilId.
                Log.i("初始化Admob","初始化完成");
            }
        });

        nativeAndroid = new EgretNativeAndroid(this);
        // Without OpenGL ES 2.0 a toast is shown and onCreate stops: no external interfaces,
        // content view, SDK observers or splash are set up.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.",
                    Toast.LENGTH_LONG).show();
            return;
        }

        /**
         * 在这里配置Player特性和设置监听
         * */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;
        // Points the player's preload cache at the versioned path built above, so content
        // preloaded by one build is not read by another.
        nativeAndroid.config.preloadPath = Consts.preloadPath;
        // Interfaces are registered before initialize loads gameUrl, so every callback is already
        // in place when the game script starts calling native code.
        setExternalInterfaces();

        // If initialization fails, a toast is shown and onCreate returns before setContentView and
        // initSdkAc, so no SDK observers are registered.
        if (!nativeAndroid.initialize(Consts.gameUrl)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        setContentView(nativeAndroid.getRootFrameLayout());
        // Observers and the SDK start only after the player is running and visible, because the
        // receivers forward their results into nativeAndroid.
        initSdkAc();

        // The splash is added on top of the player's root layout after it becomes the content
        // view. Script callbacks later show, dismiss or cancel it.
        splashView = new SplashView(this);
        nativeAndroid.getRootFrameLayout().addView(splashView);
        splashView.show();
    }

    protected void onPause() {
        super.onPause();
        // Forwards the lifecycle to the player so rendering and game time stop while the activity
        // is in the background; onResume restarts them.
        nativeAndroid.pause();
    }

    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
    }

    //启动屏--begin
    public SplashView splashView;

    /**
     * Detaches the splash and clears the field; a second call does nothing because the field is
     * already null.
     */
    public void onRemoveSplashView() {
        if (splashView != null) {
            nativeAndroid.getRootFrameLayout().removeView(splashView);
            splashView = null;
        }
    }
    //启动屏--end

    //隐藏 NavigationBar
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are reapplied each time the window regains focus, for example after the
        // image picker, a browser or a full-screen ad returns.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    //隐藏 NavigationBar
    private void hideSystemUI() {
        // SYSTEM_UI_FLAG_IMMERSIVE with HIDE_NAVIGATION and FULLSCREEN hides both bars, while the
        // LAYOUT flags keep the content laid out as if the bars were gone, so the game view does
        // not resize when they reappear.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_VISIBLE
                        // Set the content to appear under the system bars so that the
                        // content doesn't resize when the system bars hide and show.
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. It is forwarded to the script as n2c_exiGameTip only
        // after c2n_pkgname has marked the script as initialized; before that a press does
        // nothing.
        if ((keyCode == KeyEvent.KEYCODE_BACK )) {
            if (Consts.isGameInitJS) {
                nativeAndroid.callExternalInterface("n2c_exiGameTip","");
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reply always goes to n2c_chooseImgBase64 as imageState: 0 for no data or a read
        // error, 2 for an undecodable image, 3 for bad dimensions, 4 for too large, 5 for an empty
        // encoding, 6 for success with base64Str.
        if (requestCode == CHOOSE_PICTURECODE) {
            // data is null when the user backs out of the picker, which is reported as imageState
            // 0.
            if (data != null) {
                Uri uri = data.getData();
                ContentResolver cr = this.getContentResolver();
                try {
                    Bitmap bitmap;
                    // try-with-resources closes the picked file's stream as soon as decoding
                    // finishes, whether or not a bitmap came out.
                    try (InputStream stream = cr.openInputStream(uri)) {
                        bitmap = BitmapFactory.decodeStream(stream);
                    }
                    if (bitmap != null) {
                        int bitmapW = bitmap.getWidth();
                        int bitmapH = bitmap.getHeight();
                        // Both sides must be between 1 and 2047 pixels; a 2048 by 1000 image fails
                        // the exclusive upper bound and is reported as imageState 3.
                        if (bitmapW <= 0 || bitmapW >= 2048 || bitmapH <= 0 || bitmapH >= 2048) {
                            // 图片尺寸非法
                            String jsStr = String.format("imageState=%s",  3);
                            nativeAndroid.callExternalInterface("n2c_chooseImgBase64", jsStr);
                        } else {
                            //转成base64
                            String imgBase64 = Util.bitmapToBase64(bitmap);
                            // An empty or null encoding is reported as imageState 5, with no image
                            // data.
                            if (imgBase64 == null || imgBase64.equals("")) {
                                String jsStr = String.format("imageState=%s",  5);
                                nativeAndroid.callExternalInterface("n2c_chooseImgBase64", jsStr);
                            } else {
                                //判定图片大小 (KB)
                                long imgSize = (imgBase64.length() / 1024);
                                // Size is counted in 1024-character blocks of the base64 text, not
                                // decoded bytes, with integer division: 1,049,599 characters gives
                                // 1024 and passes, while 1,049,600 gives 1025 and is reported as
                                // imageState 4.
                                if (imgSize <= 1024) {
                                    //成功
                                    String jsStr = String.format("imageState=%s&base64Str=%s", 6, imgBase64);
                                    // On success the whole base64 text is appended after
                                    // base64Str=, producing a string such as
                                    // imageState=6&base64Str=... for the script to split.
                                    nativeAndroid.callExternalInterface("n2c_chooseImgBase64", jsStr);
                                } else {
                                    //图片大小超过1024KB
                                    String jsStr = String.format("imageState=%s",  4);
                                    nativeAndroid.callExternalInterface("n2c_chooseImgBase64", jsStr);
                                }
                            }
                        }
                    }else{
                        // bitmap is null
                        String jsStr = String.format("imageState=%s",  2);
                        nativeAndroid.callExternalInterface("n2c_chooseImgBase64", jsStr);
                    }
                } catch (IOException e) {
                    // Failing to open the picked content, or failing to read from it, is reported
                    // the same way as a cancelled pick.
                    String jsStr = String.format("imageState=%s",  0);
                    nativeAndroid.callExternalInterface("n2c_chooseImgBase64", jsStr);
                }
            }else{
                // A cancelled pick with no Intent data gives imageState 0, the same value as a
                // read error.
                String jsStr = String.format("imageState=%s",  0);
                nativeAndroid.callExternalInterface("n2c_chooseImgBase64", jsStr);
            }
        }
    }

    private void closeGame() {
        nativeAndroid.exitGame();
        finish();
        // System.exit ends the process right after finish, so later lifecycle callbacks such as
        // onDestroy, with its observer removal, are not guaranteed to run.
        System.exit(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清除 SDK IAP
        unregisterIAPCallback(this.getApplicationContext());
        // The other observers initSdkAc added to the application context, so that a destroyed
        // activity neither leaks nor answers the game twice.
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{onSdkInitSuccess, onSdkInitFail,
                onLoginInitSuccess, onLoginInitFail, onLoginGetUserSuccess, onLoginGetUserFail,
                onLoginNewUserSuccess, onLoginNewUserFail, onLoginRestoreUserSuccess, onLoginRestoreUserFail,
                onLogFtueFail, onLogFtueSuccess, onLogTutorialCompleteFail, onLogTutorialCompleteSuccess,
                onLogLevelSuccess, onLogLevelFail, onLogViPurchaseFail, onLogViPurchaseSuccess,
                onFcmTokenSuccess, onFcmTokenFail}) {
            SwNotificationCenter.removeObserver(this.getApplicationContext(), receiver);
        }
    }

    /**
     * Removes the fourteen purchase receivers that initSdkAc registered on the application
     * context; the context passed in must be that same application context for the removal to
     * match.
     */
    private void unregisterIAPCallback(Context context) {
        SwsdkAPI.infoLog("Unregister IAP callback.");
        SwNotificationCenter.removeObserver(context, onIAPHelperInitialized);
        SwNotificationCenter.removeObserver(context, onBillingSetupFinished);
        SwNotificationCenter.removeObserver(context, onBillingServiceDisconnected);
        SwNotificationCenter.removeObserver(context, onFetchProductsSucceeded);
        SwNotificationCenter.removeObserver(context, onFetchProductsFailed);
        SwNotificationCenter.removeObserver(context, onTransactionStatePurchased);
        SwNotificationCenter.removeObserver(context, onTransactionStateFailed);
        SwNotificationCenter.removeObserver(context, onTransactionStateCancelled);
        SwNotificationCenter.removeObserver(context, onTransactionStateRestored);
        SwNotificationCenter.removeObserver(context, onConsumeFinished);
        SwNotificationCenter.removeObserver(context, onConsumeFailed);
        SwNotificationCenter.removeObserver(context, onAcknowledgePurchaseFinished);
        SwNotificationCenter.removeObserver(context, onAcknowledgePurchaseFailed);
        SwNotificationCenter.removeObserver(context, onStoreNotAvailable);
    }

    /**
     * 监听底部NavigationBar 改变
     */
    private void onAddNavigationListener() {
        // Only the navigation bar appearing is reported, as n2c_onShowNavigationBar "show"; hiding
        // is ignored, and the script answers through c2n_onHideNavigationBar to hide it again.
        ScreenUtils.onNavigationBarChanged(this, new ScreenUtils.NavigationListener() {
            @Override
            public void show() {
                nativeAndroid.callExternalInterface("n2c_onShowNavigationBar","show");
            }

            @Override
            public void hide() {
            }
        });
    }

    /**
     * 刘海、挖孔屏适配
     */
    private void onNotchScreen() {
        // "yes" or "no" is sent at once, while the cutout height ratio is measured later on a
        // posted runnable and only on API 28 and above. On a notched device, n2c_onNotchScreen
        // therefore arrives before n2c_onNotchHeight, and older devices never get a height.
        boolean isNotchScreen = NotchScreenTools.hasNotchScreen(this);
        if (isNotchScreen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                getNotchParamsHeight();
            }
        }
        nativeAndroid.callExternalInterface("n2c_onNotchScreen", isNotchScreen ? "yes" : "no");
    }

    public void getNotchParamsHeight() {
        final View decorView = getWindow().getDecorView();
        // Posting to the decor view defers the read until the view has been laid out, when root
        // window insets are normally available.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                // getRootWindowInsets returns null while the view is not attached, and then no
                // height is sent to the script.
                if (null == windowInsets) {
                    Log.v("TAG", "rootWindowInsets为空了");
                    return;
                }
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout == null) {
                    return;
                }
                Log.v("TAG=========", "" + displayCutout.getSafeInsetTop());
                //获取刘海总高度/屏幕实际分辨率高度
                float notchsizeRate = (float) displayCutout.getSafeInsetTop() / ScreenUtils.getRealHeight();

                // The ratio is the cutout's safe top inset over the real screen height: an inset
                // of 96 px on a 2400 px screen sends "0.04".
                nativeAndroid.callExternalInterface("n2c_onNotchHeight", ""+notchsizeRate);
            }
        });
    }

    /**
     * 注册供JS调用的原生接口
     */
    private void setExternalInterfaces() {

        // Native player errors and, below, script errors are wrapped in new Exception objects and
        // recorded by Crashlytics as non-fatal reports, with a prefix naming the source.
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(TAG, "Native get onError message: " + message);
                Exception e1 = new Exception("@onError:" + message);
                FirebaseCrashlytics.getInstance().recordException(e1);
            }
        });

        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
                Exception e1 = new Exception("@onJSError:"+message);
                FirebaseCrashlytics.getInstance().recordException(e1);
            }
        });

        //关联到userid
        nativeAndroid.setExternalInterface("c2n_gameUserId", new INativePlayer.INativeInterface() {
            public void callback(String userid) {
                Log.d("c2n_gameUserId:",userid);
                // Attaching the game's user id to Crashlytics lets later error reports be grouped
                // by player.
                GAME_USER_ID = userid;
                FirebaseCrashlytics.getInstance().setUserId(userid);
            }
        });

        //监听配置下载地址
        nativeAndroid.setExternalInterface("listenconfigaddr", new INativePlayer.INativeInterface() {
            public void callback(String host) {
                // Both URL fields in Consts are overwritten each call: a host value H gives zipUrl
                // "H/", which c2n_url then returns as the configuration address.
                Consts.URL = host;
                Consts.zipUrl = Consts.URL + "/";
            }
        });

        //剪贴板
        ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        // The clipboard service is fetched once at registration and captured by the callback. Each
        // copy replaces the primary clip with plain text labeled "message".
        nativeAndroid.setExternalInterface("c2n_copy", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                ClipData myClip = ClipData.newPlainText("message", message);
                clipboardManager.setPrimaryClip(myClip);
            }
        });

        //关闭加载页面
        nativeAndroid.setExternalInterface("c2n_closeDialog", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                // Closing the loading page only dismisses the splash; it stays attached to the
                // layout, so c2n_reloadgame or C2N_qiDongYe can show it again.
                splashView.dismiss();
            }
        });
        //打开游戏 或 隐藏底部
        nativeAndroid.setExternalInterface("c2n_onHideNavigationBar", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                hideSystemUI();
            }
        });
        //进度条回调，不做处理
        nativeAndroid.setExternalInterface("c2n_progress", new INativePlayer.INativeInterface() {
            public void callback(String message) {
            }
        });

        //包名
        nativeAndroid.setExternalInterface("c2n_pkgname", new INativePlayer.INativeInterface() {
            // This call is the script's readiness handshake. It enables back-key forwarding, then
            // replies in a fixed order: the package name, the navigation listener setup, the notch
            // report, then the device UUID. An exception from getDeviceUuid is thrown from inside
            // this callback.
            public void callback(String message) {
                //标记游戏JS已初始化
                Consts.isGameInitJS = true;
                String pkgName = getPackageName();
                nativeAndroid.callExternalInterface("n2c_pkgname",pkgName);
                //监听底部NavigationBar
                onAddNavigationListener();
                //刘海屏处理
                onNotchScreen();
                //唯一id
                String deviceUuid = getDeviceUuid();
                nativeAndroid.callExternalInterface("n2c_onDeviceUuid",deviceUuid);
            }
        });

        //SDK版本
        nativeAndroid.setExternalInterface("c2n_version", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                // Replies with the Android API level of the device, such as "33", not the app's
                // version; c2n_pkgVersion returns that.
                String version = Build.VERSION.SDK_INT + "";
                nativeAndroid.callExternalInterface("n2c_version",version);
            }
        });

        //渠道名称
        nativeAndroid.setExternalInterface("c2n_channelName", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                // The channel name is a fixed string compiled into the app, not read from any
                // configuration.
                String channelName = "6wAndroid";
                nativeAndroid.callExternalInterface("n2c_channelName",channelName);
            }
        });

        //请求发送域名url
        nativeAndroid.setExternalInterface("c2n_url", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                String configAddr = Consts.URL;
                nativeAndroid.callExternalInterface("n2c_url",configAddr);
            }
        });

        //监听网络
        nativeAndroid.setExternalInterface("c2n_checknet", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                // Always answers "hasNet" without querying the connectivity state.
                String state = "hasNet";
                nativeAndroid.callExternalInterface("n2c_checknet",state);
            }
        });

        //设置 read hash 路径
        nativeAndroid.setExternalInterface("c2n_loadgame", new INativePlayer.INativeInterface() {
            // Dismisses the splash first, then passes the hash path and the player to the LoadGame
            // singleton, which starts the download.
            public void callback(String gameReadHashPath) {
                //关闭启动界面
                splashView.dismiss();
                //传递hash数据 and 同时开始下载
                LoadGame.getIt().load(gameReadHashPath, nativeAndroid);
            }
        });

        //重新显示加载页面
        nativeAndroid.setExternalInterface("c2n_reloadgame", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                splashView.show();
            }
        });

        //从相册选择图片
        nativeAndroid.setExternalInterface("c2n_chooseImgBase64", new INativePlayer.INativeInterface() {
            public void callback(String ptr) {
                try {
                    // Expects JSON such as {"chooseType":10000}; a missing or non-integer
                    // chooseType throws JSONException, which is only printed, and no picker opens.
                    JSONObject jsonData = new JSONObject(ptr);
                    int chooseType = jsonData.getInt("chooseType");
                    Intent intent = new Intent();
                    //指定选择图片
                    intent.setType("image/*");
                    //设置一个动作为“GET_CONTENT”的隐式Intent
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    //返回选择的图片
                    startActivityForResult(intent, chooseType);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //启动页隐藏或显示
        nativeAndroid.setExternalInterface("C2N_qiDongYe", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                try {
                    JSONObject jsonData = new JSONObject(message);
                    int type = jsonData.getInt("type");
                    // Type 0 cancels, 1 forcibly ends the splash's loading mode, and 2 shows it;
                    // other types, or a splash already removed by onRemoveSplashView, are ignored.
                    if (splashView!=null){
                        if (type == 0) {
                            splashView.cancel();
                        } else if (type == 1) {
                            splashView.dismiss();   //强制结束loading模式
                        } else if (type == 2) {
                            splashView.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //移动图片
        nativeAndroid.setExternalInterface("c2n_loginImgPosX", new INativePlayer.INativeInterface() {
            public void callback(String posX) {
                // The value is kept for later c2n_getloginImgPosX queries and echoed back
                // unchanged. A non-integer string makes parseInt throw NumberFormatException,
                // which this callback does not catch.
                loginImgPosX = Integer.parseInt(posX);
                nativeAndroid.callExternalInterface("n2c_loginImgPosX",posX);
            }
        });
        nativeAndroid.setExternalInterface("c2n_getloginImgPosX", new INativePlayer.INativeInterface() {
            public void callback(String nouse) {
                // Nothing is sent until a position has been stored, so a query before any
                // c2n_loginImgPosX gets no reply at all.
                if (loginImgPosX != 100000)
                    nativeAndroid.callExternalInterface("n2c_loginImgPosX",""+loginImgPosX);
            }
        });

        //退出游戏
        nativeAndroid.setExternalInterface("c2n_exitGame", new INativePlayer.INativeInterface() {
            public void callback(String nouse) {
                closeGame();
            }
        });

        //用CustomTabs打开网页
        nativeAndroid.setExternalInterface("c2n_jumpUrl", new INativePlayer.INativeInterface() {
            public void callback(String ptr) {
                try {
                    JSONObject jsonData = new JSONObject(ptr);
                    String urlStr = jsonData.getString("urlStr");
                    // Opens the urlStr field of the JSON payload in a Custom Tab; c2n_openBrowser
                    // instead takes a bare address and hands it to an external app.
                    new CustomTabsIntent.Builder().build().launchUrl(MainActivity.this, Uri.parse(urlStr));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //打包版本
        nativeAndroid.setExternalInterface("c2n_pkgVersion", new INativePlayer.INativeInterface() {
            public void callback(String ptr) {
                try {
                    PackageManager pm = getApplicationContext().getPackageManager();
                    String packageName = getPackageName();
                    PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
                    String versionName = pkgInfo.versionName;
                    int versionCode = pkgInfo.versionCode;
                    // Produces, for example, versionName=1.2.3&versionCode=45, read on each call
                    // from the installed package.
                    String VerStr = String.format("versionName=%s&versionCode=%s", versionName, versionCode);
                    nativeAndroid.callExternalInterface("n2c_pkgVersion",VerStr);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        //退出app游戏
        nativeAndroid.setExternalInterface("n2c_exiGameState", new INativePlayer.INativeInterface() {
            public void callback(String data) {
                // Although its name starts with n2c, this is a callback the script invokes; it
                // stores the script's exit state, which getSdkLoginInfo also sets to 1.
                Consts.exitGameState = Integer.parseInt(data);
            }
        });

        //下载限速与类型
        nativeAndroid.setExternalInterface("c2n_loadgameLimit", new INativePlayer.INativeInterface() {
            public void callback(String ptr) {
                try {
                    JSONObject jsonData = new JSONObject(ptr);
                    // downLimit is assigned before downType is read, so a payload missing downType
                    // still updates the limit before the JSONException is printed.
                    Consts.downLimit  = jsonData.getLong("downLimit");
                    Consts.downType = jsonData.getInt("downType");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //下载限速
        nativeAndroid.setExternalInterface("c2n_loadgameSpeed", new INativePlayer.INativeInterface() {
            public void callback(String ptr) {
                try {
                    JSONObject jsonData = new JSONObject(ptr);
                    Consts.downLimit  = jsonData.getLong("downLimit");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //-----------使用SDK接口-----------------

        //登录SDK初始化
        nativeAndroid.setExternalInterface("getSdkLoginInfo", new INativePlayer.INativeInterface() {
            public void callback(String nouse) {
                // The login result arrives later through onLoginInitSuccess or onLoginInitFail and
                // goes to the script as loginSdkInfoAc.
                Consts.exitGameState = 1;
                SwsdkAPI.loginInit();
            }
        });


        //sdk获取用户Id，token
        nativeAndroid.setExternalInterface("loginGetUser", new INativePlayer.INativeInterface() {
            public void callback(String nouse) {
                // The result comes back through onLoginGetUserSuccess or onLoginGetUserFail as
                // accountSdkInfoAc, with token, track id, user id and restore code on success.
                SwsdkAPI.loginGetUser();
            }
        });


        //复制恢复码
        nativeAndroid.setExternalInterface("setCopyRestoreCode", new INativePlayer.INativeInterface() {
            public void callback(String nouse) {
                // With no restore code the attempt is only logged; the script receives no reply
                // either way.
                if ((SwsdkAPI.getRestoreCode() == null) || (SwsdkAPI.getRestoreCode().isEmpty())) {
                    Log.d("copy error", "o Restore Code is found");
                }else{
                    SwsdkAPI.copyRestoreCodeToClipBoard();
                }
            }
        });

        //账号设定
        nativeAndroid.setExternalInterface("setPlayerServerIDGameID", new INativePlayer.INativeInterface() {
            public void callback(String ptr) {

                try {
                    JSONObject jsonData = new JSONObject(ptr);
                    // Keys are case-sensitive and differ in style, "serverId" versus "gameID"; if
                    // either is missing the SDK is not called.
                    String serverID = jsonData.getString("serverId");
                    String gameID = jsonData.getString("gameID");
                    SwsdkAPI.setPlayerServerIDGameID(serverID, gameID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        //登录
        nativeAndroid.setExternalInterface("loginNewUser", new INativePlayer.INativeInterface() {
            public void callback(String nouse) {
                SwsdkAPI.loginNewUser();
            }
        });
        nativeAndroid.setExternalInterface("loginRestoreUser", new INativePlayer.INativeInterface() {
            public void callback(String restoreCode) {
                // The script's argument is passed through as the restore code; the outcome returns
                // as restoreAccountSdkInfoAc via the restore receivers.
                SwsdkAPI.loginRestoreUser(restoreCode);
            }
        });


        //新手引导进度
        nativeAndroid.setExternalInterface("logFtue", new INativePlayer.INativeInterface() {
            public void callback(String step) {
                try {
                    // The step arrives as a string; a non-numeric value makes parseInt throw,
                    // which the broad catch prints, and nothing is logged.
                    SwsdkAPI.logFtue(Integer.parseInt(step));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        nativeAndroid.setExternalInterface("logTutorialComplete", new INativePlayer.INativeInterface() {
            public void callback(String nouse) {
                SwsdkAPI.logTutorialComplete();
            }
        });

        //type 1 角色等级 2.角色Vip等级  3.更新开始 4.更新结束 5.购买 6/888.自定义事件 7.首次访问
        nativeAndroid.setExternalInterface("c2n_af", new INativePlayer.INativeInterface() {
            public void callback(String ptr) {
                try {

                    JSONObject jsonData = new JSONObject(ptr);
                    // type selects the event: 1 and 2 log a level with value and eventType, 3 and
                    // 4 mark patching start and end, 5 logs purchases, 6 and 888 log custom
                    // events, and 7 logs first_access. Unknown types do nothing.
                    int type = jsonData.getInt("type");
                    if (type == 1 || type == 2) {
                        String eventType = jsonData.getString("eventType");

                        SwsdkAPI.logLevel(jsonData.getInt("value"), eventType);

                    } else if (type == 3) {

                        SwsdkAPI.logPatchingStart();

                    } else if (type == 4) {
                        SwsdkAPI.logPatchingEnd();

                    } else if (type == 5) {

                        // Each listData entry must carry productId, val, currency, qty and tag. A
                        // missing key throws at that entry and ends the loop, leaving earlier
                        // entries already logged.
                        JSONArray jsonArray = jsonData.getJSONArray("listData");
                        for (int i = 0; i < jsonArray.length(); i = i + 1) {

                            SwsdkAPI.logViPurchase(jsonArray.getJSONObject(i).getString("productId"),
                                    jsonArray.getJSONObject(i).getDouble("val"),
                                    jsonArray.getJSONObject(i).getString("currency"),
                                    jsonArray.getJSONObject(i).getInt("qty"),
                                    jsonArray.getJSONObject(i).getString("tag"));
                        }
                    } else if (type == 6) {
                        // The inner catch means a type 6 payload without eventName or eventParams
                        // is printed and skipped without reaching the outer handler.
                        try {
                            SwsdkAPI.logCustomEvent(jsonData.getString("eventName"), jsonData.getString("eventParams"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (type == 7) {
                        SwsdkAPI.logCustomEvent("first_access", null);
                    } else if (type == 8) {
                        String token = jsonData.getString("token");
                    } else if (type == 888) {
                        try {
                            // Type 888 logs a custom event by name alone, passing null parameters
                            // just like the fixed first_access event.
                            SwsdkAPI.logCustomEvent(jsonData.getString("eventName"), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });


        //Adjust参数上传
        nativeAndroid.setExternalInterface("logAdjustEvent", new INativePlayer.INativeInterface() {
            public void callback(String JsData) {
                // The script's string is handed to the SDK unparsed; any format checking happens
                // there.
                SwsdkAPI.logAdjustEvent(JsData);
            }
        });

        //打开FAQ
        nativeAndroid.setExternalInterface("showFaq", new INativePlayer.INativeInterface() {
            public void callback(String JsData) {
                SwsdkAPI.showFaq();
            }
        });


        //打开联系客服
        nativeAndroid.setExternalInterface("showContactUs", new INativePlayer.INativeInterface() {
            public void callback(String JsData) {

                try {

                    JSONObject jsonData = new JSONObject(JsData);
                    // LinkedHashMap keeps insertion order, so the SDK receives serverid, playerid,
                    // playerName in that order; a missing key stops the call before showContactUs.
                    Map<String, Object> dic_data = new LinkedHashMap<String, Object>();
                    dic_data.put("serverid", jsonData.getString("serverid"));
                    dic_data.put("playerid", jsonData.getString("playerid"));
                    dic_data.put("playerName", jsonData.getString("playerName"));
                    SwsdkAPI.showContactUs(dic_data);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


        //获取FCM推播返回token
        nativeAndroid.setExternalInterface("getSdkFCMToken", new INativePlayer.INativeInterface() {
            public void callback(String ptr) {
                // The token returns through onFcmTokenSuccess, which forwards it to the script as
                // getSDKFCMToKenAc.
                SwsdkAPI.fetchFcmToken();
            }
        });

        //订阅，取消订阅主题
        nativeAndroid.setExternalInterface("unsubscribeFromTopic", new INativePlayer.INativeInterface() {
            public void callback(String ptr) {
                try {
                    JSONObject jsonData = new JSONObject(ptr);
                    // Despite the interface name, topicType 1 subscribes and 2 unsubscribes; any
                    // other type is ignored.
                    int topicType = jsonData.getInt("topicType");
                    String topicStr = jsonData.getString("topicStr");

                    if (topicType == 1) {
                        SwsdkAPI.subscribeToTopic(topicStr);
                    } else if (topicType == 2) {
                        SwsdkAPI.unsubscribeFromTopic(topicStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        //For Google Play

        //支付API
        nativeAndroid.setExternalInterface("c2n_pay", new INativePlayer.INativeInterface() {
            public void callback(String JsData) {

                try {
                    JSONObject jsonData = new JSONObject(JsData);
                    String CPID = jsonData.getString("cpId");
                    String order = jsonData.getString("orderId");
                    // Both ids are stored before the purchase starts so the failed and cancelled
                    // receivers can echo them; only the product id is passed to the SDK.
                    clickCPID = CPID;
                    clickOrder = order;
                    SwsdkAPI.purchase(CPID);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        //结束交易
        nativeAndroid.setExternalInterface("finishTransaction", new INativePlayer.INativeInterface() {
            public void callback(String key) {
                SwsdkAPI.finishTransaction(key);
            }
        });

        //获取历史订单
        nativeAndroid.setExternalInterface("getQueryTransactions", new INativePlayer.INativeInterface() {
            public void callback(String needConsume) {

                // Only the exact string "true" asks the SDK to consume; any other value, including
                // null, passes false.
                String jsStr = SwsdkAPI.getQueryTransactions("true".equals(needConsume));

                try {
                    // Stored transactions reuse the transactionStatePurchasedAc path, but this
                    // payload carries only payData and no platform key, unlike the live purchase
                    // receiver.
                    String str = String.format("payData=%s", jsStr);
                    nativeAndroid.callExternalInterface("transactionStatePurchasedAc",str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });



        nativeAndroid.setExternalInterface("initializeIAPHelperWithConfig", new INativePlayer.INativeInterface() {
            public void callback(String jsonArrayStr) {

                try {
                    // Each script item with productId, money, costType, tier and adjust_token
                    // becomes an SDK item whose iOS and Android product ids are both productId. A
                    // missing key aborts the whole config, so the helper is not initialized.
                    JSONArray jsonArray = new JSONArray(jsonArrayStr);
                    JSONArray items = new JSONArray();
                    JSONObject dic = new JSONObject();
                    for (int i = 0; i < jsonArray.length(); i = i + 1) {
                        String product_id = jsonArray.getJSONObject(i).getString("productId");
                        double value = jsonArray.getJSONObject(i).getDouble("money");
                        // usd_price and jpy_price both take the same money value;
                        // {"productId":"p1","money":0.99,...} yields usd_price 0.99 and jpy_price
                        // 0.99.
                        double value_jp = jsonArray.getJSONObject(i).getDouble("money");
                        String type = jsonArray.getJSONObject(i).getString("costType");
                        String tier = jsonArray.getJSONObject(i).getString("tier");
                        String adjust_token = jsonArray.getJSONObject(i).getString("adjust_token");

                        JSONObject data = new JSONObject();
                        data.put("ios_product_id", product_id);
                        data.put("android_product_id", product_id);
                        data.put("type", type);
                        data.put("tier", tier);
                        data.put("adjust_token", adjust_token);
                        data.put("usd_price", value);
                        data.put("jpy_price", value_jp);
                        items.put(data);
                    }

                    dic.put("items", items);
                    // The SDK receives {"items":[...]} as one JSON string, and IAP debug mode is
                    // switched on only after that call succeeds.
                    SwsdkAPI.initializeIAPHelperWithConfig(dic.toString());
                    SwsdkAPI.setIAPDebug(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


        //广告 Admob
        nativeAndroid.setExternalInterface("c2n_videoUtilId", new INativePlayer.INativeInterface() {
            public void callback(String adcode) {
                // The ad unit id is stored in a static field, so it persists for later reloads
                // after dismissal and for other instances in the same process. A load starts only
                // if no ad is already held.
                MainActivity.AD_UNIT_ID = adcode;
                loadRewardedAd();
            }
        });

        //广告 Admob
        nativeAndroid.setExternalInterface("c2n_video", new INativePlayer.INativeInterface() {
            public void callback(String ptr) {
                showRewardedVideo();
            }
        });

        //用浏览器打开网址
        nativeAndroid.setExternalInterface("c2n_openBrowser", new INativePlayer.INativeInterface() {
            public void callback(String ptr) {
                // The raw argument is treated as the address itself, with no JSON wrapping.
                onOpenBrowsers(ptr);
            }
        });

    }

    //生成唯一标识
    public String getDeviceUuid() {
        // The class lock keeps concurrent callers from interleaving the preference read and the id
        // derivation.
        synchronized (MainActivity.class) {
            final SharedPreferences prefs = getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
            // Reads a previously stored id from the private device_id.xml preferences; this method
            // only reads that key.
            final String id = prefs.getString("device_id", null);
            // A stored value is passed through UUID.fromString, so a malformed entry throws
            // IllegalArgumentException instead of being returned.
            if (id != null) {
                // Use the ids previously computed and stored in the prefs file
                return UUID.fromString(id).toString();
            } else {
                final String id2 = Settings.Secure.getString(MainActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                // Unless ANDROID_ID equals this fixed value, it is hashed into the id; otherwise
                // the telephony device id is used.
                if (!"9774d56d682e549c".equals(id2)) {
                    final UUID uuid;
                    try {
                        // nameUUIDFromBytes builds a name-based UUID from the bytes, so the same
                        // ANDROID_ID gives the same UUID on every call.
                        uuid = UUID.nameUUIDFromBytes(id2.getBytes("utf8"));
                        return uuid.toString();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    try {
                        // Any exception from getDeviceId, a SecurityException included, is
                        // rethrown unchecked and reaches whoever called getDeviceUuid.
                        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        final String deviceId = tm.getDeviceId();
                        // A null or empty device id falls through to the final return, so the
                        // script receives an empty string.
                        if (deviceId != null && !deviceId.isEmpty()) {
                            final UUID uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
                            return uuid.toString();
                        }
                    } catch (SecurityException e) {
                        throw new RuntimeException(e);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        // Reached only when the telephony fallback yielded no device id; every other path returns
        // or throws inside the lock.
        return "";
    }

    //浏览器打开网址
    public void onOpenBrowsers(String address) {
        Uri uri = Uri.parse(address);
        // ACTION_VIEW lets the system pick an app for the address, such as a browser for a web
        // URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);

    }


    //登录SDK 回调 初始化参数----begin
    private void initSdkAc() {

        //sdk初始化
        SwNotificationCenter.addObserver(getApplicationContext(), SwNotificationCenter.NotificationType.SdkInitSuccess, onSdkInitSuccess);
        // All observers go on the application context, which outlives this activity, so they stay
        // subscribed until onDestroy removes them.
        SwNotificationCenter.addObserver(getApplicationContext(), SwNotificationCenter.NotificationType.SdkInitFail, onSdkInitFail);

        //登录
        SwNotificationCenter.addObserver(getApplicationContext(), SwNotificationCenter.NotificationType.LoginInitSuccess, onLoginInitSuccess);
        SwNotificationCenter.addObserver(getApplicationContext(), SwNotificationCenter.NotificationType.LoginInitFail, onLoginInitFail);

        //账号登入
        SwNotificationCenter.addObserver(getApplicationContext(), SwNotificationCenter.NotificationType.LoginGetUserSuccess, onLoginGetUserSuccess);
        SwNotificationCenter.addObserver(getApplicationContext(), SwNotificationCenter.NotificationType.LoginGetUserFail, onLoginGetUserFail);

        //创建新账号
        SwNotificationCenter.addObserver(getApplicationContext(), SwNotificationCenter.NotificationType.LoginNewUserSuccess, onLoginNewUserSuccess);
        SwNotificationCenter.addObserver(getApplicationContext(), SwNotificationCenter.NotificationType.LoginNewUserFail, onLoginNewUserFail);

        //恢复同步
        SwNotificationCenter.addObserver(getApplicationContext(), SwNotificationCenter.NotificationType.LoginRestoreUserSuccess, onLoginRestoreUserSuccess);
        SwNotificationCenter.addObserver(getApplicationContext(), SwNotificationCenter.NotificationType.LoginRestoreUserFail, onLoginRestoreUserFail);

        //日志事件
        SwNotificationCenter.addObserver(getApplicationContext(), SwNotificationCenter.NotificationType.LogFtueFail, onLogFtueFail);
        SwNotificationCenter.addObserver(getApplicationContext(), SwNotificationCenter.NotificationType.LogFtueSuccess, onLogFtueSuccess);

        SwNotificationCenter.addObserver(getApplicationContext(), SwNotificationCenter.NotificationType.LogTutorialCompleteFail, onLogTutorialCompleteFail);
        SwNotificationCenter.addObserver(getApplicationContext(), SwNotificationCenter.NotificationType.LogTutorialCompleteSuccess, onLogTutorialCompleteSuccess);

        SwNotificationCenter.addObserver(getApplicationContext(), SwNotificationCenter.NotificationType.LogLevelSuccess, onLogLevelSuccess);
        SwNotificationCenter.addObserver(getApplicationContext(), SwNotificationCenter.NotificationType.LogLevelFail, onLogLevelFail);

        SwNotificationCenter.addObserver(getApplicationContext(), SwNotificationCenter.NotificationType.LogViPurchaseFail, onLogViPurchaseFail);
        SwNotificationCenter.addObserver(getApplicationContext(), SwNotificationCenter.NotificationType.LogViPurchaseSuccess, onLogViPurchaseSuccess);

        //FCM推播
        SwNotificationCenter.addObserver(getApplicationContext(), SwNotificationCenter.NotificationType.SdkAutoFcmToken, onFcmTokenSuccess);
        // The same receiver serves both automatic and manually requested tokens, so either one
        // reaches the script as getSDKFCMToKenAc.
        SwNotificationCenter.addObserver(getApplicationContext(), SwNotificationCenter.NotificationType.SdkManualFcmToken, onFcmTokenSuccess); //自定义主题取token
        SwNotificationCenter.addObserver(getApplicationContext(), SwNotificationCenter.NotificationType.SdkManualFcmTokenFail, onFcmTokenFail);

        //Google IAP
        SwNotificationCenter.addObserver(getApplicationContext(),
                SwNotificationCenter.NotificationType.IAPHelperInitialized, this.onIAPHelperInitialized);

        SwNotificationCenter.addObserver(getApplicationContext(),
                SwNotificationCenter.NotificationType.BillingSetupFinished, this.onBillingSetupFinished);

        SwNotificationCenter.addObserver(getApplicationContext(),
                SwNotificationCenter.NotificationType.BillingServiceDisconnected, this.onBillingServiceDisconnected);

        SwNotificationCenter.addObserver(getApplicationContext(),
                SwNotificationCenter.NotificationType.FetchProductsSucceeded, this.onFetchProductsSucceeded);

        SwNotificationCenter.addObserver(getApplicationContext(),
                SwNotificationCenter.NotificationType.FetchProductsFailed, this.onFetchProductsFailed);

        SwNotificationCenter.addObserver(getApplicationContext(),
                SwNotificationCenter.NotificationType.TransactionStatePurchased, this.onTransactionStatePurchased);

        SwNotificationCenter.addObserver(getApplicationContext(),
                SwNotificationCenter.NotificationType.TransactionStateFailed, this.onTransactionStateFailed);

        SwNotificationCenter.addObserver(getApplicationContext(),
                SwNotificationCenter.NotificationType.TransactionStateCancelled, this.onTransactionStateCancelled);

        SwNotificationCenter.addObserver(getApplicationContext(),
                SwNotificationCenter.NotificationType.TransactionStateRestored, this.onTransactionStateRestored);

        SwNotificationCenter.addObserver(getApplicationContext(),
                SwNotificationCenter.NotificationType.ConsumeFinished, this.onConsumeFinished);

        SwNotificationCenter.addObserver(getApplicationContext(),
                SwNotificationCenter.NotificationType.ConsumeFailed, this.onConsumeFailed);

        SwNotificationCenter.addObserver(getApplicationContext(),
                SwNotificationCenter.NotificationType.AcknowledgePurchaseFinished, this.onAcknowledgePurchaseFinished);

        SwNotificationCenter.addObserver(getApplicationContext(),
                SwNotificationCenter.NotificationType.AcknowledgePurchaseFailed, this.onAcknowledgePurchaseFailed);

        SwNotificationCenter.addObserver(getApplicationContext(),
                SwNotificationCenter.NotificationType.StoreNotAvailable, this.onStoreNotAvailable);
        // Debug logging is set, and every observer is in place, before sdk_start, so notifications
        // raised while the SDK starts, such as SdkInitSuccess, are received.
        SwsdkAPI.isDebug = false;
        SwsdkAPI.sdk_start(this);

    }

    //Google IAP 初始化
    private BroadcastReceiver onIAPHelperInitialized = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onIAPHelperInitialized");
        }
    };

    //Google IAP Activity 生命周期  CallBack
    private BroadcastReceiver onBillingSetupFinished = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onBillingSetupFinished");
            // parseBoolean gives true only for "true", ignoring case, so a missing or different
            // status counts as a failed setup and products are not requested.
            boolean status = Boolean.parseBoolean(intent.getStringExtra(SWIAPHelper.GOOGLEPLAY_BILLING_SERVICE_STATUS_PARMS));
            String platform = intent.getStringExtra("platform");

            Log.d("MainActivity", "Platform : " + platform);
            // Only a successful billing setup sets isRequirePayApi and requests the product list,
            // whose result lands in onFetchProductsSucceeded or onFetchProductsFailed.
            if (status) {
                isRequirePayApi = true;
                //設定Google Products
                SwsdkAPI.retrieveProducts();
            }
        }
    };

    //Google IAP Activity 生命周期
    private BroadcastReceiver onBillingServiceDisconnected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onBillingServiceDisconnected");
        }
    };

    //Google IAP Activity 生命周期
    private BroadcastReceiver onFetchProductsSucceeded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onFetchProductsSucceeded");
            // Each successful fetch overwrites the stored JSON; the fetched products are not
            // forwarded to the script.
            productsJson = intent.getStringExtra(SWIAPHelper.GOOGLEPLAY_FETCH_PRODUCTS_SUCCESSFUL_PARMS);
        }
    };

    //Google IAP Activity 生命周期
    private BroadcastReceiver onFetchProductsFailed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each failure requests the products again right away, so fetch attempts repeat until
            // one succeeds.
            SwsdkAPI.debugLog("SwsdkHelper:onFetchProductsFailed");
            //取得失败就重新取Products
            SwsdkAPI.retrieveProducts();
        }
    };

    //Google IAP interface  CallBack
    private BroadcastReceiver onTransactionStatePurchased = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:TransactionStatePurchased");

            // Sends, for example, platform=...&payData=..., where the SDK's purchase data is
            // appended unescaped after payData=.
            String str = String.format("platform=%s&payData=%s", intent.getStringExtra("platform"), intent.getStringExtra(SWIAPHelper.GOOGLEPLAY_TRANSACTION_STATE_PURCHASED_PARMS));
            nativeAndroid.callExternalInterface("transactionStatePurchasedAc",str);
        }
    };

    //Google IAP interface  CallBack
    private BroadcastReceiver onTransactionStateFailed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:TransactionStateFailed");
            // The Google error code is paired with the last c2n_pay request, not with the failed
            // transaction itself, so the script sees the most recent cpID and order.
            String str = String.format("platform=%s&errorcode=%s&cpID=%s&order=%s", intent.getStringExtra("platform"), intent.getStringExtra(SWIAPHelper.GOOGLEPLAY_ERROR_CODE_PARMS), clickCPID, clickOrder);
            nativeAndroid.callExternalInterface("transactionStateFailedAc",str);
        }
    };

    //Google IAP interface  CallBack
    private BroadcastReceiver onTransactionStateCancelled = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onTransactionStateCancelled");
            // A cancellation is reported on the same failed interface with a fixed errorcode 1 and
            // no platform key, so the script distinguishes it by that shape.
            String str = String.format("errorcode=%s&cpID=%s&order=%s", 1, clickCPID, clickOrder);
            nativeAndroid.callExternalInterface("transactionStateFailedAc",str);
        }
    };

    //Google IAP interface  CallBack
    private BroadcastReceiver onTransactionStateRestored = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onTransactionStateRestored");

            // Restored purchases are delivered exactly like new ones, on
            // transactionStatePurchasedAc, so the script handles both through one path.
            String str = String.format("platform=%s&payData=%s", intent.getStringExtra("platform"), intent.getStringExtra(SWIAPHelper.GOOGLEPLAY_TRANSACTION_STATE_RESTORED_PARMS));
            nativeAndroid.callExternalInterface("transactionStatePurchasedAc",str);
        }
    };

    //Google IAP Activity 生命周期  CallBack
    private BroadcastReceiver onConsumeFinished = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onConsumeFinished");
            final String platform = intent.getStringExtra("platform");
            final String finishedData = intent.getStringExtra(SWIAPHelper.GOOGLEPLAY_COMSUME_SUCCESSFUL_PARMS);
            // n2c_pay errorcode values: 1 consume finished, 2 consume failed, 3 acknowledge
            // finished, 4 acknowledge failed; successes carry finishedData, failures carry
            // sdkerrorcode.
            final String str = String.format("errorcode=%s&platform=%s&finishedData=%s", 1, platform, finishedData);
            nativeAndroid.callExternalInterface("n2c_pay",str);
        }
    };

    //Google IAP Activity 生命周期
    private BroadcastReceiver onConsumeFailed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onConsumeFailed");
            final String platform = intent.getStringExtra("platform");
            final String GoogleErrorCode = intent.getStringExtra(SWIAPHelper.GOOGLEPLAY_ERROR_CODE_PARMS);
            // Code 2 marks a consume failure; sdkerrorcode carries the Google error code string
            // from the Intent.
            final String str = String.format("errorcode=%s&platform=%s&sdkerrorcode=%s",  2, platform, GoogleErrorCode);
            nativeAndroid.callExternalInterface("n2c_pay",str);
        }
    };

    //Google IAP Activity 生命周期  CallBack
    private BroadcastReceiver onAcknowledgePurchaseFinished = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onAcknowledgePurchaseFinished");
            final String platform = intent.getStringExtra("platform");
            final String finishedData = intent.getStringExtra(SWIAPHelper.GOOGLEPLAY_ACKNOWLEDGE_SUCCESSFUL_PARMS);
            // Code 3 marks a finished acknowledge and carries the SDK's acknowledge data as
            // finishedData.
            final String str = String.format("errorcode=%s&platform=%s&finishedData=%s", 3, platform, finishedData);

            nativeAndroid.callExternalInterface("n2c_pay",str);
        }
    };

    //Google IAP Activity 生命周期
    private BroadcastReceiver onAcknowledgePurchaseFailed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onAcknowledgePurchaseFailed");
            final String platform = intent.getStringExtra("platform");
            final String GoogleErrorCode = intent.getStringExtra(SWIAPHelper.GOOGLEPLAY_ERROR_CODE_PARMS);
            // Code 4 marks an acknowledge failure and carries the Google error code as
            // sdkerrorcode.
            final String str = String.format("errorcode=%s&platform=%s&sdkerrorcode=%s", 4, platform, GoogleErrorCode);
            nativeAndroid.callExternalInterface("n2c_pay",str);
        }
    };

    //Google IAP Activity 生命周期
    private BroadcastReceiver onStoreNotAvailable = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SwsdkAPI.debugLog("SwsdkHelper:onStoreNotAvailable");
        }
    };

    //登录流程
    private BroadcastReceiver onSdkInitSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SwsdkDemo:", "onSdkInitSuccess");

        }
    };

    //登录流程
    private BroadcastReceiver onSdkInitFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SwsdkDemo:", "onSdkInitFail");

        }
    };


    //登录流程
    private BroadcastReceiver onLoginInitSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SwsdkDemo:", "onLoginInitSuccess");
            // In every login reply errorCode 1 means success and 0 failure; on success the token
            // and track id are read from SwsdkAPI when the notification arrives.
            String str = String.format("errorCode=%s&token=%s&trackid=%s", 1, SwsdkAPI.getAccessToken(), SwsdkAPI.getTrackId());
            setLoginInfoAc(str);
        }
    };

    //登录流程
    private BroadcastReceiver onLoginInitFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SwsdkDemo:", "onLoginInitFail");
            // Failure details come from the Intent extras "code" and "message", formatted with
            // their string form.
            String str = String.format("errorCode=%s&code=%s&message=%s", 0, intent.getExtras().get("code"), intent.getExtras().get("message"));
            setLoginInfoAc(str);
        }
    };

    //账号登入
    private BroadcastReceiver onLoginGetUserSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SwsdkDemo:", "onLoginGetUserSuccess");
            // Account success payloads all share the form
            // errorCode=1&token=..&trackid=..&userid=..&restorecode=.., built from the SDK's
            // current state.
            String str = String.format("errorCode=%s&token=%s&trackid=%s&userid=%s&restorecode=%s", 1, SwsdkAPI.getAccessToken(), SwsdkAPI.getTrackId(), SwsdkAPI.getUserID(), SwsdkAPI.getRestoreCode());
            getAccountDataAc(str);
        }
    };

    //账号登入
    private BroadcastReceiver onLoginGetUserFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SwsdkDemo:", "onLoginGetUserFail");
            String str = String.format("errorCode=%s&code=%s&message=%s", 0, intent.getExtras().get("code"), intent.getExtras().get("message"));
            getAccountDataAc(str);
        }
    };

    //申请新账号
    private BroadcastReceiver onLoginNewUserSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SwsdkDemo:", "onLoginNewUserSuccess");
            String str = String.format("errorCode=%s&token=%s&trackid=%s&userid=%s&restorecode=%s", 1, SwsdkAPI.getAccessToken(), SwsdkAPI.getTrackId(), SwsdkAPI.getUserID(), SwsdkAPI.getRestoreCode());
            getNewAccountDataAc(str);

        }
    };

    //申请新账号
    private BroadcastReceiver onLoginNewUserFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SwsdkDemo:", "onLoginNewUserFail");
            // A failed new-account request reaches the script through the same accountNewSdkInfoAc
            // path as success, told apart by errorCode 0.
            String str = String.format("errorCode=%s&code=%s&message=%s", 0, intent.getExtras().get("code"), intent.getExtras().get("message"));
            getNewAccountDataAc(str);
        }
    };


    //恢复同步
    private BroadcastReceiver onLoginRestoreUserSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SwsdkDemo:", "onLoginRestoreUserSuccess");
            String str = String.format("errorCode=%s&token=%s&trackid=%s&userid=%s&restorecode=%s", 1, SwsdkAPI.getAccessToken(), SwsdkAPI.getTrackId(), SwsdkAPI.getUserID(), SwsdkAPI.getRestoreCode());
            getRestoreAccountDataAc(str);
        }
    };

    //恢复同步
    private BroadcastReceiver onLoginRestoreUserFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SwsdkDemo:", "onLoginNewUserFail");
            String str = String.format("errorCode=%s&code=%s&message=%s", 0, intent.getExtras().get("code"), intent.getExtras().get("message"));
            getRestoreAccountDataAc(str);
        }
    };

    //日志事件
    private BroadcastReceiver onLogFtueSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SwsdkDemo:", "onLogFtueSuccess");
        }
    };

    //日志事件
    private BroadcastReceiver onLogFtueFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SwsdkDemo:", "onLogFtueFail");
            // Logging failures are only written to the device log; the script is not told.
            Log.d("Swsdk Error", "errorCode : " + intent.getExtras().get("code") + " message : " + intent.getExtras().get("message"));
        }
    };

    //日志事件
    private BroadcastReceiver onLogTutorialCompleteSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SwsdkDemo:", "onLogTutorialCompleteSuccess");
        }
    };

    //日志事件
    private BroadcastReceiver onLogTutorialCompleteFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SwsdkDemo:", "onLogTutorialCompleteFail");
            Log.d("Swsdk Error", "errorCode : " + intent.getExtras().get("code") + " message : " + intent.getExtras().get("message"));
        }
    };

    //日志事件
    private BroadcastReceiver onLogLevelSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SwsdkDemo:", "onLogLevelSuccess");
        }
    };

    //日志事件
    private BroadcastReceiver onLogLevelFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SwsdkDemo:", "onLogLevelFail");
            Log.d("Swsdk Error", "errorCode : " + intent.getExtras().get("code") + " message : " + intent.getExtras().get("message"));
        }
    };

    //日志事件  purchase
    private BroadcastReceiver onLogViPurchaseFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SwsdkDemo:", "onLogViPurchaseFail");
            Log.d("Swsdk Error", "errorCode : " + intent.getExtras().get("code") + " message : " + intent.getExtras().get("message"));
        }
    };


    //日志事件 purchase
    private BroadcastReceiver onLogViPurchaseSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SwsdkDemo:", "onLogViPurchaseSuccess");
        }
    };

    //FCM推播
    private BroadcastReceiver onFcmTokenSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SwsdkDemo:", "onFcmTokenSuccess");
            // The token is read from the "SwfcmToken" extra and cast to String, so an extra of
            // another type throws ClassCastException.
            String fcmToken = (String) intent.getExtras().get("SwfcmToken");
            SwsdkAPI.debugLog(fcmToken);
            // The same token is sent whether it came from the automatic or the manual request.
            nativeAndroid.callExternalInterface("getSDKFCMToKenAc",fcmToken);
        }
    };

    //FCM推播
    private BroadcastReceiver onFcmTokenFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("FCM token", "SdkManualFcmTokenFail");
        }
    };
    //end 登录流程


    public void setLoginInfoAc(String str) {
        // Each of these four helpers sends its payload to one fixed script function:
        // loginSdkInfoAc here, then accountSdkInfoAc, accountNewSdkInfoAc and
        // restoreAccountSdkInfoAc.
        nativeAndroid.callExternalInterface("loginSdkInfoAc", str);
    }

    /**
     * Used for both success and failure of loginGetUser.
     */
    public void getAccountDataAc(String str) {
        nativeAndroid.callExternalInterface("accountSdkInfoAc", str);

    }

    /**
     * Used for both outcomes of loginNewUser.
     */
    public void getNewAccountDataAc(String str) {
        nativeAndroid.callExternalInterface("accountNewSdkInfoAc", str);

    }

    /**
     * Used for both outcomes of loginRestoreUser.
     */
    public void getRestoreAccountDataAc(String str) {
        nativeAndroid.callExternalInterface("restoreAccountSdkInfoAc", str);
    }
    //登录SDK 回调 初始化参数----end


    //AD 广告 -----开始
    private static String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    boolean isLoading;
    /**
     * Holds at most one loaded rewarded ad; null means none is ready. It is cleared after the ad
     * is dismissed or fails to show, so each loaded ad is shown once.
     */
    private RewardedAd rewardedAd;

    private void loadRewardedAd() {
        // A new load starts only when no ad is held; a held ad is kept for showRewardedVideo.
        if (rewardedAd == null) {
            isLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(
                    this,
                    AD_UNIT_ID,
                    adRequest,
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // A failed load shows a short toast and clears the field without
                            // retrying; the next c2n_videoUtilId call starts another load.
                            Log.d(TAG, loadAdError.getMessage());
                            rewardedAd = null;
                            isLoading = false;
                            Toast.makeText(
                                    MainActivity.this, "onAdFailedToLoad", Toast.LENGTH_SHORT)
                                    .show();
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            // Once stored, the ad is ready for the next c2n_video request.
                            rewardedAd = ad;
                            isLoading = false;
                            Log.d(TAG, "onAdLoaded");
                        }
                    });
        }
    }

    private void showRewardedVideo() {

        // With no ad ready, the request is only logged and the script receives no n2c_video reply.
        if (rewardedAd == null) {
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
            return;
        }

        // The callback is attached before show so the show, failure and dismissal events of this
        // ad are all observed.
        rewardedAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d(TAG, "onAdShowedFullScreenContent");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d(TAG, "onAdFailedToShowFullScreenContent");
                        // A failure to show discards the ad and tells the script "load_failed"; no
                        // new load is started here.
                        rewardedAd = null;
                        nativeAndroid.callExternalInterface("n2c_video","load_failed");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Dismissal discards the used ad and immediately preloads the next one
                        // with the stored ad unit id; the script is not notified of the dismissal.
                        rewardedAd = null;
                        Log.d(TAG, "onAdDismissedFullScreenContent");
                        loadRewardedAd();
                    }
                });

        // "reward" is sent only from the earned-reward listener, so a viewer who closes the ad
        // before earning gets no n2c_video message at all.
        rewardedAd.show(
                MainActivity.this,
                new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        Log.d("TAG", "The user earned the reward.");
                        nativeAndroid.callExternalInterface("n2c_video","reward");
                    }

                });
    }

    //AD 广告 -----结束

}

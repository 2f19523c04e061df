/*
 * Holds the SDK's per-process identity and parameter state. It also reads the asset configs and
 * the JSON save file in the app's private files folder, always as UTF-8. init must run first: it
 * fixes the generated id and starts the advertising-id lookup on its own thread. The parameter
 * getters read both values. adid stays null in those maps until the lookup has set it, and
 * getAdidCompleted reports when the lookup has ended.
 */
package com.drasano.swsdkapi;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK helpers: the config assets, the save file in the app's private files, the device ids
 * (generated id and advertising id), the custom id and the params every API call sends.
 */
public class GeneralUtil {
    public static final String SDK_CONFIG_ASSET = "swsdk_config.json";
    public static final String IAP_CONFIG_ASSET = "swsdk_iap_config.json";
    private static final String SDK_SAVE_FILE = "swsdk_save.json";

    private String genID;
    private volatile String adid;
    private volatile boolean isAdidCompleted = false;
    private boolean isEnableCustomId = false;
    private String customId;
    private String serverID;
    private String gameID;

    /**
     * AssetManager.open throws IOException when the asset is absent, and that exception is passed
     * on.
     */
    public static String loadJSONFromAsset(Context ctx) throws IOException {
        return readAll(ctx.getAssets().open(SDK_CONFIG_ASSET));
    }

    public static String loadIAPConfigJSONFromAsset(Context ctx) throws IOException {
        return readAll(ctx.getAssets().open(IAP_CONFIG_ASSET));
    }

    /**
     * Reads until read returns no bytes, then decodes the buffer as UTF-8. The finally block
     * closes the stream even when reading fails.
     */
    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static String mapToString(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    /**
     * Numbers become longs or doubles, everything else its text.
     */
    public static Bundle convertJsonToBundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            // Integer and Long values become longs, for example {"lv":3} gives 3L, and other
            // numbers become doubles. Booleans, strings and nested objects become their text, for
            // example true gives "true".
            if (value instanceof Integer || value instanceof Long) {
                bundle.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }

    public Map<String, Object> jsonObjectToMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            // Nested objects are converted recursively; arrays and other values are stored as they
            // are.
            map.put(key, value instanceof JSONObject ? jsonObjectToMap((JSONObject) value) : value);
        }
        return map;
    }

    /**
     * The saved token, generated id and level times; on the first run an empty token and id, and
     * every level time set to now.
     */
    public JSONObject loadSdkSaveFile(Context ctx) throws IOException, JSONException {
        File file = new File(ctx.getFilesDir(), SDK_SAVE_FILE);
        if (file.exists()) {
            // An existing file is returned whole; the defaults below are not merged into it.
            return new JSONObject(readAll(new FileInputStream(file)));
        }
        long now = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        json.put("token", "");
        json.put("genId", "");
        json.put("level_user", now);
        json.put("level_map", now);
        json.put("level_pvp", now);
        json.put("level_guild", now);
        json.put("level_kingdom", now);
        return json;
    }

    /**
     * Rewrites the whole file with the given object each time.
     */
    public void writeSdkSaveFile(Context ctx, JSONObject json) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), SDK_SAVE_FILE));
        try {
            out.write(json.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * Keeps the saved generated id (a new one when there is none) and looks the advertising id up
     * on a background thread; getAdidCompleted turns true when that lookup ends either way.
     */
    public void init(String _genId, Context ctx) {
        // A null or empty saved id is replaced by a fresh random UUID.
        genID = (_genId == null || _genId.length() == 0) ? UUID.randomUUID().toString() : _genId;
        // The application context lets the thread hold no reference to an activity.
        final Context appContext = ctx.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This lookup blocks, and the platform refuses it on the main thread, so it
                    // runs on this worker thread.
                    adid = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
                } catch (Exception e) {
                    SwsdkAPI.errorLog("advertising id lookup failed: " + e);
                } finally {
                    // The flag is set in finally so that it turns true on failure too. Because the
                    // field is volatile, other threads see the change.
                    isAdidCompleted = true;
                }
            }
        }).start();
    }

    public boolean getAdidCompleted() {
        return isAdidCompleted;
    }

    public boolean isAssetExists(Context ctx, String name) {
        try {
            ctx.getAssets().open(name).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public String getGenID() {
        return genID;
    }

    public void setEnableCustomId(boolean enable) {
        isEnableCustomId = enable;
    }

    /**
     * Returns false and keeps the earlier value while custom ids are disabled or when the id is
     * null or empty. setEnableCustomId(true) must come first.
     */
    public boolean setCustomId(String _customId) {
        if (!isEnableCustomId || _customId == null || _customId.length() == 0) {
            return false;
        }
        customId = _customId;
        return true;
    }

    public String getCustomId() {
        return customId;
    }

    public void setPlayerServerIDGameID(String serId, String _gameID) {
        serverID = serId;
        gameID = _gameID;
    }

    public void copyToClipBoard(Context ctx, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("message", text));
    }

    public Map<String, String> getGeneralLoginApiParam() {
        // The LinkedHashMap keeps the order genid then adid.
        Map<String, String> param = new LinkedHashMap<String, String>();
        param.put("genid", genID);
        param.put("adid", adid);
        return param;
    }

    public Map<String, String> getRestApiParam(String appId, String trackId) {
        Map<String, String> param = new LinkedHashMap<String, String>();
        param.put("appid", appId);
        param.put("trackid", trackId);
        param.put("genid", genID);
        // The server and game ids are added only after setPlayerServerIDGameID has stored a
        // non-null server id.
        if (serverID != null) {
            param.put("serverid", serverID);
            param.put("gameid", gameID);
        }
        return param;
    }

    /**
     * Clears the session values but keeps genID and the lookup-completed flag.
     */
    public void dispose() {
        adid = null;
        customId = null;
        serverID = null;
        gameID = null;
    }
}

package com.drasano.swsdk.iap;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SWGooglePlayIAPHelperUtil {

    /**
     * Off by default. While it is off, debugLog prints only INFO messages.
     */
    private static boolean isDebug = false;

    public static void setIsDebug(boolean debug) { isDebug = debug; }

    // name of the swsdk class
    private static final String SWSDK_CLASS_NAME = "com.drasano.swsdkapi.SwsdkAPI";

    // log level
    public enum LogLevel {
        DEBUG,
        INFO,
        WARNING,
        ERROR,
    }

    /**
     * Uses the SWSDK API to output logs, falling back to the Android log.
     * @param str The log string
     * @param logLevel The log level
     */
    public static void callSwsdkLog(String str, LogLevel logLevel) {
        try {
            // Looked up by reflection so the module runs without SWSDK present. Any lookup or
            // invoke failure falls back to debugLog with the unprefixed text.
            Class swsdkClass = Class.forName(SWSDK_CLASS_NAME);
            String commonStr = "IAP helper module, ";
            switch (logLevel) {
                case DEBUG:
                // WARNING goes to SWSDK's debugLog together with DEBUG.
                case WARNING:
                    // The Class is passed as the receiver, which invoke ignores for static
                    // methods.
                    swsdkClass.getMethod("debugLog", String.class).invoke(swsdkClass, commonStr + str);
                    break;
                case INFO:
                    swsdkClass.getMethod("infoLog", String.class).invoke(swsdkClass, commonStr + str);
                    break;
                case ERROR:
                    swsdkClass.getMethod("errorLog", String.class).invoke(swsdkClass, commonStr + str);
                    break;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            debugLog(str, logLevel);
        }
    }

    /**
     * Uses the Android log system to output the log message.
     * @param str The string to be printed
     * @param logLevel The log level
     */
    public static void debugLog(String str, LogLevel logLevel) {
        // INFO is always printed. DEBUG, WARNING and ERROR need isDebug.
        if (logLevel == LogLevel.DEBUG && isDebug) {
            Log.d(SWGooglePlayIAPHelper.TAG, str);
        } else if (logLevel == LogLevel.INFO) {
            Log.i(SWGooglePlayIAPHelper.TAG, str);
        } else if (logLevel == LogLevel.WARNING && isDebug) {
            Log.w(SWGooglePlayIAPHelper.TAG, str);
        } else if (logLevel == LogLevel.ERROR && isDebug) {
            Log.e(SWGooglePlayIAPHelper.TAG, str);
        }
    }

    /**
     * Transfers list of string to json array string.
     * @param list The list of json string
     * @return The json array string
     */
    public static String listToJsonString(List<String> list) {
        JSONArray jsonArray = new JSONArray();
        // Entries that do not parse as a JSON object are skipped. An empty list gives "[]", and a
        // null list throws NullPointerException.
        for (String jsonStr : list) {
            try {
                jsonArray.put(new JSONObject(jsonStr));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }
}

package com.drasano.swsdkapi;

import java.util.Map;

/**
 * POSTs form-encoded log params to LOG_API_ENDPOINT/type, the way CallLoginAPI does for login, and
 * reports back through the listener on the main thread.
 */
public class CallRestAPI {

    public static String LOG_API_ENDPOINT = "https://log-api.publisher.example/v1";

    public interface restAPICallBack {
        void onRestAPICompleted(String type, String response);
        void onRestAPIFail(String type, String code, String message);
    }

    public static void callRestAPI(String type, final restAPICallBack listener, Map<String, String> params) {
        SwsdkAPI.debugLog("RestAPI CALL(POST):" + type);
        CallLoginAPI.callAPI(LOG_API_ENDPOINT + "/" + type, type, new CallLoginAPI.loginAPICallBack() {
            @Override
            public void onLoginAPICompleted(String api, String response) {
                listener.onRestAPICompleted(api, response);
            }

            @Override
            public void onLoginAPIFail(String api, String error, String message) {
                listener.onRestAPIFail(api, error, message);
            }
        }, params);
    }
}

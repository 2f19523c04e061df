/*
 * Sends one form-encoded POST per task on AsyncTask's thread pool and reports the reply to a
 * loginAPICallBack. callLoginAPI builds the address from LOGIN_API_ENDPOINT, the app id and the
 * api name, while callAPI reuses the same request for an address given in full. doInBackground
 * encodes params, writes them, reads the whole response and records any exception in ex;
 * onPostExecute then picks the success or failure callback from ex and drops the task's
 * references. Each instance is executed once, by the method that creates it.
 */
package com.drasano.swsdkapi;

import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class CallLoginAPI extends AsyncTask<String, String, String> {

    /**
     * Public and not final, so it can be changed before calls; only callLoginAPI relies on it,
     * since callAPI replaces the built address.
     */
    public static String LOGIN_API_ENDPOINT = "https://account-api.publisher.example/v1";

    public static final String INIT_API = "init";
    public static final String NEW_USER_API = "newuser";
    public static final String RESTORE_USER_API = "restoreuser";
    public static final String GET_USER_API = "getuser";

    /**
     * The api name passed back to both callbacks so one listener can tell replies apart.
     */
    private String m_api;
    private String m_url;
    /**
     * Set on the background thread when any step throws and read in onPostExecute to choose the
     * failure callback.
     */
    private Exception ex = null;

    public interface loginAPICallBack {
        void onLoginAPICompleted(String api, String response);
        void onLoginAPIFail(String api, String error, String message);
    }
    private Map<String, String> params;
    private loginAPICallBack listener = null;

    private CallLoginAPI(loginAPICallBack _listener, String app_id, String api, Map<String, String>_params) {
        m_api = api;
        // For app_id "abc" and api INIT_API this yields LOGIN_API_ENDPOINT + "/abc/init".
        m_url = LOGIN_API_ENDPOINT + "/" + app_id + "/" + api;
        listener = _listener;
        params = _params;
    }

    public static void callLoginAPI(String api, loginAPICallBack _listener, String app_id, Map<String, String>_params){
        SwsdkAPI.debugLog("LoginAPI CALL(POST):" + api);
        CallLoginAPI task = new CallLoginAPI(_listener, app_id, api, _params);
        // THREAD_POOL_EXECUTOR lets several requests run in parallel instead of queuing on
        // AsyncTask's default serial executor; the empty argument array is ignored by
        // doInBackground.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
    }

    // The same POST to another url, for CallRestAPI.
    static void callAPI(String url, String api, loginAPICallBack _listener, Map<String, String>_params){
        CallLoginAPI task = new CallLoginAPI(_listener, "", api, _params);
        // Overwrites the address built from the empty app id before execution starts.
        task.m_url = url;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... arg) {
        URL url;
        StringBuilder response = new StringBuilder();
        HttpURLConnection con=null;
        try {
            //encode params
            StringBuilder postData = new StringBuilder();
            // Keys and values are URL-encoded as UTF-8 and pairs joined with '&', so {a="x y",
            // b="1"} becomes a=x+y&b=1 in the map's iteration order; a null value becomes the text
            // "null", and a null params map throws and is reported as a failure.
            for(Map.Entry<String, String> param : params.entrySet()) {
                if(postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            //for login api debug info
            SwsdkAPI.debugLog("LoginAPI postData:" + postData.toString());
            SwsdkAPI.debugLog("LoginAPI params:\n" + new JSONObject(params).toString(4));
            SwsdkAPI.debugLog("LoginAPI test link:" + m_url + "?" + postData.toString());

            url = new URL(m_url);
            con = (HttpURLConnection) url.openConnection();

            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("Content-Length", ""+postData.toString().getBytes().length);
            con.setRequestProperty("Accept", "*/*");
            con.setUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);
            // Connect and read each time out after 10 seconds; a timeout lands in the catch and
            // reports failure.
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);

            BufferedOutputStream wr = new BufferedOutputStream(con.getOutputStream());
            BufferedWriter wrstr = new BufferedWriter(new OutputStreamWriter(wr, "UTF-8"));
            wrstr.write(postData.toString());
            wrstr.flush();
            wrstr.close();
            wr.close();

            // HttpURLConnection throws from getInputStream on an error status, so such replies go
            // to the failure callback with an empty response.
            InputStream in = con.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String inputLine;
            while ((inputLine = reader.readLine()) != null) {
                response.append(inputLine);
                // Line breaks are replaced by '\r' after every line, including the last.
                response.append('\r');
            }
            reader.close();

        } catch(Exception e) {
            e.printStackTrace();
            ex=e;
        }finally{
            if(con!=null) con.disconnect();
        }

        SwsdkAPI.debugLog("LoginAPI response:" + response.toString());
        return response.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread after doInBackground; failure reports the fixed kind "other error"
        // plus the exception message, which can be null.
        if(ex == null) {
            listener.onLoginAPICompleted(m_api, result);
        }else{
            listener.onLoginAPIFail(m_api, "other error", ex.getMessage());
        }
        // Clearing the references releases the listener and params once the reply has been
        // delivered.
        ex=null;
        params=null;
        listener=null;
    }

}

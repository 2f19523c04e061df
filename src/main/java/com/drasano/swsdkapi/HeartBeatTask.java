/*
 * Runs a background loop that asks the listener to send a heartbeat, sleeps for
 * SwsdkAPI.HEARTBEAT_INTERVAL seconds, and repeats until stopTask is called.
 */
package com.drasano.swsdkapi;

import android.os.AsyncTask;

public class HeartBeatTask extends AsyncTask<String, String, String> {
    /**
     * Volatile so that a stopTask call from another thread is seen by the loop in doInBackground.
     */
    private volatile boolean isStop=false;
    private HeartBeatCallBack listener;

    HeartBeatTask(HeartBeatCallBack _listener) {
        listener = _listener;
    }

    public boolean isStop(){
        return isStop;
    }

    public void stopTask(){
        isStop = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... arg) {

        try {

            // A do-while, so one heartbeat is requested even if the task was stopped before it
            // started.
            do {
                if (listener != null) {
                    listener.onShouldSendHeartBeat();
                }

                // The interval is in seconds, so a value of 30 sleeps 30000 ms. An interrupt or
                // any listener exception ends the loop through the catch below.
                Thread.sleep(SwsdkAPI.HEARTBEAT_INTERVAL * 1000);

            } while (!isStop);

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    protected void onPostExecute(String response) {
        listener = null;
    }

    public interface HeartBeatCallBack {
        void onShouldSendHeartBeat();
    }
}

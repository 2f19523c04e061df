/*
 * Downloads and installs the game zip the game asks for, through the one shared LoadGame instance.
 * load answers at once when the name matches the local version. Otherwise it shows a VersionDialog
 * and starts an AsyncTask that downloads to a temporary file, unzips it and only then records the
 * name. Progress reaches the dialog through publishProgress. onPostExecute dismisses the dialog
 * and answers, where a null result means success and any other string is the exception text.
 */
package com.drasano.empires;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * Fetches the game's resource zip named by c2n_loadgame from Consts.zipUrl, unzips it into the
 * local game folder and records its name as the local version. The game gets the result on
 * n2c_loadgame as "loadState=1&name=..." or "loadState=0&name=...&message=...".
 */
public class LoadGame {
    private static LoadGame it;

    /**
     * Created on first use; every later call returns that same object.
     */
    public static LoadGame getIt() {
        if (it == null) {
            it = new LoadGame();
        }
        return it;
    }

    /**
     * Call this on the main thread, because the dialog is built here and AsyncTask.execute is
     * invoked here. The result always reaches the game through n2c_loadgame, never as a return
     * value.
     */
    public void load(final String name, final EgretNativeAndroid nativeAndroid) {
        // The zip name carries its hash, so a name equal to the local version is already in place.
        if (name.equals(Util.getInstance().getLocalVersion())) {
            nativeAndroid.callExternalInterface("n2c_loadgame", "loadState=1&name=" + name);
            return;
        }
        // Loads run one after another (AsyncTask's serial executor), so two never share a download.
        final VersionDialog dialog = new VersionDialog(Consts.activity);
        dialog.show();
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... strings) {
                // The temporary file is, for example, preloadPath/game_a1b2.zip.download. The
                // finally block deletes it on success and on failure, so no partial file remains.
                File zip = new File(Consts.preloadPath, name + ".download");
                try {
                    download(Consts.zipUrl + name, zip);
                    // The version is written only after unzip returns. A failed download or a
                    // broken archive therefore leaves the recorded version as it was.
                    unzip(zip, new File(Util.getInstance().getLocalGameDirPath()));
                    File version = new File(Util.getInstance().getLocalVersionPath());
                    version.getParentFile().mkdirs();
                    Util.getInstance().writeVersion(name);
                    return null;
                } catch (Exception e) {
                    Log.e("LoadGame", "load " + name + " failed", e);
                    // A non-null result marks failure, and its text becomes the message field of
                    // the answer.
                    return e.toString();
                } finally {
                    zip.delete();
                }
            }

            private void download(String address, File target) throws Exception {
                HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
                con.setConnectTimeout(10000);
                con.setReadTimeout(10000);
                target.getParentFile().mkdirs();
                try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    // The length is -1 when the server sends none, and that value is passed on as
                    // the dialog's total.
                    int total = con.getContentLength();
                    long start = System.currentTimeMillis();
                    byte[] buffer = new byte[8192];
                    int done = 0;
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                        done += length;
                        // This runs on the worker thread. AsyncTask hands each (done, total) pair
                        // to onProgressUpdate on the main thread.
                        publishProgress(done, total);
                        // Sleeps until the bytes so far fit under downLimit bytes a second.
                        if (Consts.downLimit > 0) {
                            // The target elapsed time is done / downLimit seconds. For example,
                            // with downLimit 1000 and 2500 bytes read after 400 ms, the wait is
                            // 2500 - 400 = 2100 ms. The 1000L keeps the product in long
                            // arithmetic.
                            long wait = done * 1000L / Consts.downLimit - (System.currentTimeMillis() - start);
                            if (wait > 0) {
                                Thread.sleep(wait);
                            }
                        }
                    }
                } finally {
                    con.disconnect();
                }
            }

            // ZipFile reads the archive's directory first, so a download that is not a zip fails here.
            private void unzip(File zip, File dir) throws Exception {
                try (ZipFile archive = new ZipFile(zip)) {
                    byte[] buffer = new byte[8192];
                    for (ZipEntry entry : Collections.list(archive.entries())) {
                        // Entry names resolve under dir, so "resource/data.bin" becomes
                        // dir/resource/data.bin.
                        File file = new File(dir, entry.getName());
                        if (entry.isDirectory()) {
                            file.mkdirs();
                            continue;
                        }
                        // An archive need not list its folders as entries, so each file's parent
                        // folder is created here.
                        file.getParentFile().mkdirs();
                        try (InputStream in = archive.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                            int length;
                            while ((length = in.read(buffer)) != -1) {
                                out.write(buffer, 0, length);
                            }
                        }
                    }
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // values[0] is the number of bytes read so far and values[1] is the reported
                // total.
                dialog.setProgress(values[0], values[1]);
            }

            @Override
            protected void onPostExecute(String error) {
                dialog.dismiss();
                if (error == null) {
                    nativeAndroid.callExternalInterface("n2c_loadgame", "loadState=1&name=" + name);
                } else {
                    nativeAndroid.callExternalInterface("n2c_loadgame", "loadState=0&name=" + name + "&message=" + error);
                }
            }
        }.execute();
    }
}

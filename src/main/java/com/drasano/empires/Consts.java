package com.drasano.empires;

import android.app.Activity;
import android.os.Environment;

/**
 * Process-wide values shared by the activity, the splash, the screen helpers and the game download.
 */
public class Consts {
    public static Activity activity;
    public static MainActivity mainActivity;

    // Base of the Egret preload cache; onCreate appends the per-build folder to it.
    public static String preloadPath = Environment.getExternalStorageDirectory().getPath() + "/egret/";
    public static String gameUrl = "http://game.example/empires/index.html";

    // Config address sent by the game (listenconfigaddr), and the game zip's folder built from it.
    public static String URL = "";
    public static String zipUrl = "";
    // File name of the local record of the downloaded game zip.
    public static String versionName = "version.txt";

    public static boolean isGameInitJS = false;
    public static int exitGameState = 0;

    // Download cap in bytes a second (0 or less: no cap), and the type the game sends with it.
    public static long downLimit = 0;
    public static int downType = 0;
}

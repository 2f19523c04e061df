package com.appsflyer;

/**
 * Stand-in for AppsFlyer's attribution callback type (the app registers none).
 */
public interface AppsFlyerConversionListener {
}

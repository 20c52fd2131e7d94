/*
 * Caches one AppConfig for the whole process and rebuilds it only when asked for a different
 * server address; refresh() drops it so the next call builds anew.
 */
package com.minelin.wahu.ui.base;

import android.text.TextUtils;

/**
 * Keeps the AppConfig of the server in use.
 */
public class RequestUrls {

    private static AppConfig config;

    /**
     * Synchronized with refresh, so a caller never sees config cleared between the check and the
     * return.
     */
    public static synchronized AppConfig requireConfig(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalStateException("No server address: set the preference or string resource server_url");
        }
        if (config == null || !config.serverAddress.equals(baseUrl)) {
            config = new AppConfig(baseUrl);
        }
        return config;
    }

    public static synchronized void refresh() {
        config = null;
    }
}

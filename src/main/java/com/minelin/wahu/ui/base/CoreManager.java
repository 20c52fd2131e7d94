/*
 * Gives a screen the signed-in user, its access token and the server's URLs. getSelf parses the
 * login_user preference into a User once per Application context and then hands every caller that
 * same instance. getSelfStatus reads access_token anew on every call. getConfig delegates to
 * RequestUrls.
 */
package com.minelin.wahu.ui.base;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.minelin.wahu.bean.User;
import com.minelin.wahu.util.PreferenceUtils;

/**
 * The signed-in user, its access token and the server's URLs. Sign-in, in the larger app, writes
 * the user (JSON of User) to the preference "login_user" and the token to "access_token".
 */
public class CoreManager {

    /**
     * One User for the whole process (its Application), so that what one screen sets on it the
     * others read.
     */
    private static Context application;
    private static User self;

    private final Context context;
    private final String serverAddress;

    public CoreManager(Context context, String serverAddress) {
        this.context = context;
        this.serverAddress = serverAddress;
    }

    public User getSelf() {
        Context app = context.getApplicationContext();
        // Reparses when nothing is cached or the application context differs, as in a new process;
        // when the parse yields null, every later call tries again.
        if (self == null || application != app) {
            self = JSON.parseObject(PreferenceUtils.getString(context, "login_user", null), User.class);
            application = app;
        }
        return self;
    }

    public SelfStatus getSelfStatus() {
        return new SelfStatus(PreferenceUtils.getString(context, "access_token", null));
    }

    public AppConfig getConfig() {
        // Throws IllegalStateException when the address is empty.
        return RequestUrls.requireConfig(serverAddress);
    }

    public static class SelfStatus {
        public final String accessToken;

        SelfStatus(String accessToken) {
            this.accessToken = accessToken;
        }
    }
}

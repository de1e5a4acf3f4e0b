package com.welralor.gmapp.firebase;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push token Firebase handed to the app, kept in the "token_store" SharedPreferences file.
 * Null until PushTokenService has saved one.
 */
public class TokenStore {

    private static final String PREF_NAME = "token_store";
    private static final String KEY_TOKEN = "token";

    private static TokenStore instance;

    private SharedPreferences prefs;

    private TokenStore(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized TokenStore getInstance(Context context) {
        if (instance == null) {
            instance = new TokenStore(context.getApplicationContext());
        }
        return instance;
    }

    public String getToken() {
        return prefs.getString(KEY_TOKEN, null);
    }

    public void setToken(String token) {
        prefs.edit().putString(KEY_TOKEN, token).apply();
    }
}

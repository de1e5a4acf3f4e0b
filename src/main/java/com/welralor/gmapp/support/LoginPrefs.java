package com.welralor.gmapp.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login session, kept in the "login_prefs" SharedPreferences file. Strings not yet stored
 * read as "".
 */
public class LoginPrefs {

    private static final String PREF_NAME = "login_prefs";
    private static final String KEY_LOGGED_IN = "is_logged_in";
    private static final String KEY_LOGIN_ID = "login_id";
    private static final String KEY_LOGIN_EMAIL = "login_email";
    private static final String KEY_LOGIN_NAME = "login_name";
    private static final String KEY_FCM_ID = "fcm_id";

    private SharedPreferences prefs;

    public LoginPrefs(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean(KEY_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    /**
     * Stores the user id and email and marks the session logged in.
     */
    public void saveLogin(String userId, String email) {
        prefs.edit()
                .putString(KEY_LOGIN_ID, userId)
                .putString(KEY_LOGIN_EMAIL, email)
                .putBoolean(KEY_LOGGED_IN, true)
                .apply();
    }

    public String getLoginId() {
        return prefs.getString(KEY_LOGIN_ID, "");
    }

    public String getLoginEmail() {
        return prefs.getString(KEY_LOGIN_EMAIL, "");
    }

    public void setLoginName(String name) {
        prefs.edit().putString(KEY_LOGIN_NAME, name).apply();
    }

    /**
     * The push token last registered with the backend.
     */
    public String getFcmId() {
        return prefs.getString(KEY_FCM_ID, "");
    }

    public void setFcmId(String fcmId) {
        prefs.edit().putString(KEY_FCM_ID, fcmId).apply();
    }

    /**
     * Ends the session: the logged-in flag, id, email and name go. The FCM id stays, because the
     * device's token stays registered with the backend.
     */
    public void clear() {
        prefs.edit()
                .remove(KEY_LOGGED_IN)
                .remove(KEY_LOGIN_ID)
                .remove(KEY_LOGIN_EMAIL)
                .remove(KEY_LOGIN_NAME)
                .apply();
    }
}

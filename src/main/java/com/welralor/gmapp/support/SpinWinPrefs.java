package com.welralor.gmapp.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The spin-and-win round, kept in the "spin_win_prefs" SharedPreferences file. A round has three
 * spins; the offers hold the value of each spin as "10,20,30".
 */
public class SpinWinPrefs {

    private static final String PREF_NAME = "spin_win_prefs";
    private static final String KEY_SPIN_DATA_SET = "spin_data_set";
    private static final String KEY_OFFER_PERCENT_WON = "offer_percent_won";
    private static final String KEY_SPINNER_SPIN_ID = "spinner_spin_id";
    private static final String KEY_OFFERS = "offers";
    private static final String KEY_SPIN_ERROR_MESSAGE = "spin_error_message";
    private static final String KEY_REDEEMED = "redeemed";
    private static final String KEY_CURRENT_SPIN = "current_spin";
    private static final String KEY_SPINNER_AUTO_SHOW = "spinner_auto_show";

    private static final int SPINS_PER_ROUND = 3;

    private SharedPreferences prefs;

    public SpinWinPrefs(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isSpinDataSet() {
        return prefs.getBoolean(KEY_SPIN_DATA_SET, false);
    }

    public void setSpinDataSet(boolean spinDataSet) {
        prefs.edit().putBoolean(KEY_SPIN_DATA_SET, spinDataSet).apply();
    }

    public String getOfferPercentWon() {
        return prefs.getString(KEY_OFFER_PERCENT_WON, "");
    }

    public void setOfferPercentWon(String offerPercentWon) {
        prefs.edit().putString(KEY_OFFER_PERCENT_WON, offerPercentWon).apply();
    }

    public String getSpinnerSpinId() {
        return prefs.getString(KEY_SPINNER_SPIN_ID, "");
    }

    public void setSpinnerSpinId(String spinId) {
        prefs.edit().putString(KEY_SPINNER_SPIN_ID, spinId).apply();
    }

    /**
     * The three spin values joined with commas, e.g. "10,20,30".
     */
    public void setOffers(String offers) {
        prefs.edit().putString(KEY_OFFERS, offers).apply();
    }

    public String getSpinErrorMessage() {
        return prefs.getString(KEY_SPIN_ERROR_MESSAGE, "");
    }

    public void setSpinErrorMessage(String message) {
        prefs.edit().putString(KEY_SPIN_ERROR_MESSAGE, message).apply();
    }

    public boolean isRedeemed() {
        return prefs.getBoolean(KEY_REDEEMED, false);
    }

    public void setRedeemed(boolean redeemed) {
        prefs.edit().putBoolean(KEY_REDEEMED, redeemed).apply();
    }

    /**
     * The number of spins taken in this round, 0 to 3.
     */
    public int getCurrentSpin() {
        return prefs.getInt(KEY_CURRENT_SPIN, 0);
    }

    /**
     * Takes the next spin: counts it and returns its value from the stored offers, so the first
     * call returns the first value.
     */
    public int nextSpinValue() {
        int spin = getCurrentSpin();
        String[] offers = prefs.getString(KEY_OFFERS, "").split(",");
        prefs.edit().putInt(KEY_CURRENT_SPIN, spin + 1).apply();
        return Integer.parseInt(offers[spin]);
    }

    public boolean hasSpinsLeft() {
        return getCurrentSpin() < SPINS_PER_ROUND;
    }

    public boolean getSpinnerAutoShow() {
        return prefs.getBoolean(KEY_SPINNER_AUTO_SHOW, false);
    }

    public void setSpinnerAutoShow(boolean autoShow) {
        prefs.edit().putBoolean(KEY_SPINNER_AUTO_SHOW, autoShow).apply();
    }

    /**
     * Clears everything for a fresh round; the spin details are then fetched again because
     * isSpinDataSet() reads false.
     */
    public void reset() {
        prefs.edit().clear().apply();
    }
}

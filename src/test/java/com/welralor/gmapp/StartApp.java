package com.welralor.gmapp;

import android.app.Activity;

import com.welralor.gmapp.activitys.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * The README's start command: starts the backend stand-in, launches the launcher activity under
 * Robolectric (the app's host here) and prints the texts its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Backend.start();
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.waitFor(() -> true);
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        for (String text : Screens.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}

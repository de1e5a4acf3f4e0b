/*
 * Robolectric smoke tests that the app's two entry screens come up against the local backend
 * started once per class: the login screen showing its register form, and the master screen
 * opening on Home with nine categories in its list.
 */
package com.welralor.gmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.welralor.gmapp.activitys.LoginActivity;
import com.welralor.gmapp.activitys.MasterActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Test
    public void launcherShowsTheRegisterForm() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        List<String> texts = Screens.texts(activity.findViewById(R.id.frameContainer));
        // The collected texts serve as the assertion message, so a failure shows what the screen
        // did show.
        assertTrue(texts.toString(), texts.containsAll(
                Arrays.asList("Name", "Mobile number", "Email", "Password", "Register")));
        assertTrue(activity.findViewById(R.id.cirRegisterButton).isShown());
    }

    @Test
    public void masterOpensOnHomeWithNineCategories() {
        MasterActivity activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
        // Lets pending work run before the title and the category list are read.
        Screens.waitFor(() -> true);
        assertEquals("Home", activity.getTitle().toString());
        RecyclerView categories = activity.findViewById(R.id.recyclerViewCategory);
        assertEquals(9, categories.getAdapter().getItemCount());
    }
}

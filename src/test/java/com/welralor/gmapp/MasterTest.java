/*
 * Checks MasterActivity's navigation under Robolectric: the bottom tabs, back handling, the drawer
 * items and push-token registration. launch builds a fresh activity before each test and keeps its
 * bottom navigation view. assertTab selects an item, runs the looper once, and compares the
 * activity title and the class of the fragment shown in frame_container. Drawer checks read the
 * intents queued on the activity's shadow. The token test goes through PushTokenService,
 * TokenStore and LoginPrefs and counts Backend requests with Screens.requests.
 */
package com.welralor.gmapp;

import static com.welralor.gmapp.Screens.requests;
import static com.welralor.gmapp.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.welralor.gmapp.activitys.CentreActivity;
import com.welralor.gmapp.activitys.CoursesActivityMain;
import com.welralor.gmapp.activitys.LoginActivity;
import com.welralor.gmapp.activitys.MasterActivity;
import com.welralor.gmapp.activitys.TestimonialsActivity;
import com.welralor.gmapp.firebase.PushTokenService;
import com.welralor.gmapp.firebase.TokenStore;
import com.welralor.gmapp.fragments.GetAJobFragment;
import com.welralor.gmapp.fragments.HomeFragment;
import com.welralor.gmapp.fragments.LearnHubFragment;
import com.welralor.gmapp.fragments.ResultsFragment;
import com.welralor.gmapp.fragments.WhatsHappeningFragment;
import com.welralor.gmapp.support.LoginPrefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MasterTest {
    /**
     * Set by launch and replaced again inside the token test.
     */
    private MasterActivity activity;
    private BottomNavigationView tabs;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
        tabs = activity.findViewById(R.id.navigation);
        // One looper step lets the first screen settle before any test acts.
        waitFor(() -> true);
    }

    private Fragment shown() {
        // Returns whichever fragment the tabs last put in frame_container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private void assertTab(int item, Class<?> screen, String title) {
        tabs.setSelectedItemId(item);
        waitFor(() -> true);
        assertEquals(title, activity.getTitle().toString());
        assertEquals(screen, shown().getClass());
    }

    private String nextStarted() {
        // Each call takes the next queued intent off the queue, so drawer checks must follow the
        // order of their clicks. A click that started nothing fails here with a
        // NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void bottomTabsShowTheirScreens() {
        assertTab(R.id.navigation_job, GetAJobFragment.class, "Help me get a job");
        TabLayout jobTabs = activity.findViewById(R.id.tabLayout);
        assertEquals("Hot jobs", jobTabs.getTabAt(0).getText().toString());
        assertEquals("Interview tips", jobTabs.getTabAt(1).getText().toString());
        assertTab(R.id.navigation_news, WhatsHappeningFragment.class, "What's happening");
        assertTab(R.id.navigation_lean, LearnHubFragment.class, "Learn hub");
        assertTab(R.id.navigation_results, ResultsFragment.class, "Results");
        // Ends on the home tab, so each earlier tab is also left as well as entered.
        assertTab(R.id.navigation_home, HomeFragment.class, "Home");
    }

    @Test
    public void backFromATabShowsHomeAndBackOnHomeFinishes() {
        assertTab(R.id.navigation_results, ResultsFragment.class, "Results");
        // Back from a tab other than home switches to home and selects the home item instead of
        // closing the activity.
        activity.onBackPressed();
        waitFor(() -> true);
        assertEquals("Home", activity.getTitle().toString());
        assertEquals(HomeFragment.class, shown().getClass());
        assertEquals(R.id.navigation_home, tabs.getSelectedItemId());
        // A second back, now on home, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Runs the drawer item's action as if the user picked it; each of the first four items
        // queues its own activity.
        drawer.getMenu().performIdentifierAction(R.id.nav_centres, 0);
        assertEquals(CentreActivity.class.getName(), nextStarted());
        drawer.getMenu().performIdentifierAction(R.id.nav_divisions, 0);
        assertEquals(CoursesActivityMain.class.getName(), nextStarted());
        drawer.getMenu().performIdentifierAction(R.id.nav_testimonials, 0);
        assertEquals(TestimonialsActivity.class.getName(), nextStarted());
        drawer.getMenu().performIdentifierAction(R.id.nav_login, 0);
        assertEquals(LoginActivity.class.getName(), nextStarted());

        drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
        // Share starts a chooser; the message itself is the send intent wrapped inside it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("download EduCentre Android app"));
    }

    @Test
    public void aNewPushTokenIsRegisteredOnceOnTheNextStart() {
        // The nanoTime suffix keeps the token unlike any logged by earlier tests, so the request
        // count below sees only this token.
        String token = "token-" + System.nanoTime();
        // A new token from the messaging service is first stored in TokenStore.
        Robolectric.setupService(PushTokenService.class).onNewToken(token);
        assertEquals(token, TokenStore.getInstance(activity).getToken());

        // The next start sends the stored token and records it in LoginPrefs as the FCM id.
        activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
        LoginPrefs session = new LoginPrefs(RuntimeEnvironment.getApplication());
        waitFor(() -> token.equals(session.getFcmId()));
        // The home-page request count marks where the third start begins.
        int homeRequests = requests("/control/homePageDatas", "");
        Robolectric.buildActivity(MasterActivity.class).setup();
        // Waiting for that start's home request gives it time to reach Backend before
        // registrations are counted.
        waitFor(() -> requests("/control/homePageDatas", "") > homeRequests);
        // Exactly one registration with this token: the third start did not send it again.
        assertEquals(1, requests("/control/fcmRegister", token));
    }
}

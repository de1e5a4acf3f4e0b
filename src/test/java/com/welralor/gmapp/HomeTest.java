/*
 * Robolectric tests that drive the main screen, MasterActivity, against a backend started once for
 * the class. They cover the category row, the home tiles, the data rows and banner, the
 * spin-and-win sheet and reward, and leaving Home while its answers are still on their way. Each
 * test calls launch() first, which fills the controller and activity fields that every helper
 * reads. Checks read either the next intent started from the activity's shadow, or the fragment in
 * frame_container together with the selected bottom-navigation item. Spin tests depend on
 * SpinWinPrefs state that outlives one activity, so a fresh launch sees what an earlier one left.
 */
package com.welralor.gmapp;

import static com.welralor.gmapp.Screens.requests;
import static com.welralor.gmapp.Screens.tapRow;
import static com.welralor.gmapp.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welralor.gmapp.activitys.CentreActivity;
import com.welralor.gmapp.activitys.CoursesActivityMain;
import com.welralor.gmapp.activitys.EnquiryActivity;
import com.welralor.gmapp.activitys.FeedbackActivity;
import com.welralor.gmapp.activitys.GensmartFeaturesActivity;
import com.welralor.gmapp.activitys.LoginActivity;
import com.welralor.gmapp.activitys.MasterActivity;
import com.welralor.gmapp.activitys.RecomendACourseActivity;
import com.welralor.gmapp.activitys.SingleOfferActivity;
import com.welralor.gmapp.activitys.TestimonialsActivity;
import com.welralor.gmapp.activitys.YoutubeActivity;
import com.welralor.gmapp.fragments.GetAJobFragment;
import com.welralor.gmapp.fragments.LearnHubFragment;
import com.welralor.gmapp.fragments.ResultsFragment;
import com.welralor.gmapp.fragments.WhatsHappeningFragment;
import com.welralor.gmapp.support.LoginPrefs;
import com.welralor.gmapp.support.SpinWinPrefs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Replaced on every launch(), so a test that launches twice checks the second activity from
     * then on.
     */
    private ActivityController<MasterActivity> controller;
    private MasterActivity activity;

    @BeforeClass
    public static void startBackend() {
        // Runs once per class, and every test in the class shares this backend and its request
        // counts.
        Backend.start();
    }

    private void launch() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // views and the first Home fragment exist when it returns.
        controller = Robolectric.buildActivity(MasterActivity.class).setup();
        activity = controller.get();
        // The condition already holds, and the same call follows each tab change below before
        // anything reads the screen.
        waitFor(() -> true);
    }

    private Intent nextStarted() {
        // The shadow hands out each started intent once, so a second call after a single tap gets
        // a later intent or null, not the same one.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertStarted(Class<?> screen) {
        // If the tap started nothing, nextStarted() is null and the test fails with a
        // NullPointerException here rather than an assertion message.
        assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
    }

    private void assertShown(Class<?> screen, int tab) {
        // Compares exact classes, so a subclass of the expected fragment would fail; tab is a menu
        // item id, not an index.
        assertEquals(screen, activity.getSupportFragmentManager()
                .findFragmentById(R.id.frame_container).getClass());
        assertEquals(tab, ((BottomNavigationView) activity.findViewById(R.id.navigation)).getSelectedItemId());
    }

    private void tapCategory(int position) {
        // position is the adapter position in display order, not the category id.
        tapRow(activity.findViewById(R.id.recyclerViewCategory), position);
    }

    private void backHome() {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
        // The category list and the tiles belong to Home, so tests must come back here before
        // tapping them again.
        waitFor(() -> true);
    }

    @Test
    public void theNineCategoriesOpenTheirScreens() {
        launch();
        // in display order: ids 1, 6, 2, 3, 4, 5, 7, 8, 9
        Class<?>[] started = {CentreActivity.class, CoursesActivityMain.class, null, null, null,
                RecomendACourseActivity.class, TestimonialsActivity.class, EnquiryActivity.class,
                FeedbackActivity.class};
        // A null entry marks a category that switches the bottom tab instead of starting an
        // activity; those are tapped after the loop, each followed by backHome, because they
        // replace Home.
        for (int position = 0; position < started.length; position++) {
            if (started[position] != null) {
                tapCategory(position);
                assertStarted(started[position]);
            }
        }
        tapCategory(2);
        assertShown(ResultsFragment.class, R.id.navigation_results);
        backHome();
        tapCategory(3);
        assertShown(WhatsHappeningFragment.class, R.id.navigation_news);
        backHome();
        tapCategory(4);
        assertShown(GetAJobFragment.class, R.id.navigation_job);
    }

    // the "See all" link in the heading above a row
    private void seeAllAbove(int row) {
        // Finds the heading as the sibling directly before the row in their shared parent, so this
        // depends on the layout order; for a row that is the first child, getChildAt(-1) gives
        // null.
        ViewGroup rows = (ViewGroup) activity.findViewById(row).getParent();
        View heading = rows.getChildAt(rows.indexOfChild(activity.findViewById(row)) - 1);
        // Screens.click finds the view by its visible text inside the heading.
        Screens.click(heading, "See all");
    }

    @Test
    public void homeTilesCallTheMasterHandlers() {
        launch();
        activity.findViewById(R.id.recomendShadow).performClick();
        assertStarted(RecomendACourseActivity.class);
        // The CLP and MCMF tiles both open the same features activity, so only the
        // featureIdentifier extra tells them apart.
        activity.findViewById(R.id.clpShadow).performClick();
        assertEquals("gensmartClp", nextStarted().getStringExtra("featureIdentifier"));
        activity.findViewById(R.id.mcmfShadow).performClick();
        Intent gensmart = nextStarted();
        assertEquals(GensmartFeaturesActivity.class.getName(), gensmart.getComponent().getClassName());
        assertEquals("gensmartMcmf", gensmart.getStringExtra("featureIdentifier"));
        activity.findViewById(R.id.resultsShadow).performClick();
        // The Results and Help-me tiles switch tabs rather than start activities, hence the wait
        // before reading the fragment.
        waitFor(() -> true);
        assertShown(ResultsFragment.class, R.id.navigation_results);
        backHome();
        activity.findViewById(R.id.helpmeShadow).performClick();
        waitFor(() -> true);
        assertShown(GetAJobFragment.class, R.id.navigation_job);
        backHome();
        seeAllAbove(R.id.recyclerWhatsHappening);
        assertShown(WhatsHappeningFragment.class, R.id.navigation_news);
        backHome();
        seeAllAbove(R.id.recyclerLearnHub);
        assertShown(LearnHubFragment.class, R.id.navigation_lean);
    }

    @Test
    public void homeDataFillsTheRowsAndTheBanner() {
        launch();
        RecyclerView news = activity.findViewById(R.id.recyclerWhatsHappening);
        RecyclerView learnHub = activity.findViewById(R.id.recyclerLearnHub);
        ImageView banner = activity.findViewById(R.id.imgBanner);
        // The banner only gets a click listener once the home data has arrived, which makes it the
        // signal that both rows are filled.
        waitFor(() -> banner.hasOnClickListeners());
        // one news item and one tutorial of the stand-in's data have status "400"
        assertEquals(6, news.getAdapter().getItemCount());
        assertEquals(5, learnHub.getAdapter().getItemCount());

        banner.performClick();
        Intent offer = nextStarted();
        assertEquals(SingleOfferActivity.class.getName(), offer.getComponent().getClassName());
        // The banner passes the offer id and video id from the backend's home data; the offer
        // screen test in InfoTest uses the same two extra keys.
        assertEquals("1", offer.getStringExtra("OFR_ID"));
        assertEquals("Offr1Vid8Kp", offer.getStringExtra("video_id"));

        tapRow(learnHub, 0);
        Intent video = nextStarted();
        assertEquals(YoutubeActivity.class.getName(), video.getComponent().getClassName());
        // Only non-empty values are checked, so changes to the tutorial data don't break this
        // test.
        assertTrue(video.getStringExtra("VIDEO_CODE").length() > 0);
        assertTrue(video.getStringExtra("VIDEO_TITLE").length() > 0);
    }

    private static void spinTheWheel() {
        // Moves the main looper's clock on by 12 seconds, which in these tests is enough for one
        // spin to finish and update the chances text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
    }

    @Test
    public void threeSpinsWinAnOfferThatALoggedOutUserLogsInToRedeem() {
        launch();
        SpinWinPrefs prefs = new SpinWinPrefs(activity);
        // Spin data is fetched after launch, so clicks before this point would find no round set
        // up.
        waitFor(prefs::isSpinDataSet);
        // Count taken here and compared after the second launch: equal counts show that a stored
        // round is not fetched again.
        int spinRequests = requests("/control/spinAndWin", "");
        // the sheet opened by itself; once closed, the card opens it again
        Dialog autoOpened = ShadowDialog.getLatestDialog();
        autoOpened.dismiss();
        activity.findViewById(R.id.spinAndWinParent).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // assertNotSame proves the card built a new sheet instead of handing back the dismissed
        // one.
        assertNotSame(autoOpened, sheet);
        assertTrue(sheet.isShowing());
        TextView chances = sheet.findViewById(R.id.textViewSpinWinChances);
        // Three chances at the start: after the first spin the text reads "2 spins left", after
        // the third "0 spins left".
        for (int left = 2; left >= 0; left--) {
            sheet.findViewById(R.id.imgSpinButton).performClick();
            spinTheWheel();
            assertEquals(left + " spins left", chances.getText().toString());
        }
        // The 12 seconds of the last spinTheWheel also cover the delay before the reward sheet, so
        // it is now the newest dialog.
        Dialog reward = ShadowDialog.getLatestDialog();
        // The percent is read from prefs instead of being written out, so any value the backend
        // picks passes.
        assertEquals("You have won " + prefs.getOfferPercentWon() + "% OFF on next course",
                ((TextView) reward.findViewById(R.id.spinAndWinReward)).getText().toString());
        TextView redeem = reward.findViewById(R.id.btnSpinAndWinRedeem);
        // No login is saved in this test, so the redeem button takes the logged-out path to the
        // login screen.
        assertEquals("Login To Redeem", redeem.getText().toString());
        redeem.performClick();
        assertStarted(LoginActivity.class);

        launch();
        // Spin data was already stored by the first launch, so the relaunch sends no new spin
        // request.
        assertEquals(spinRequests, requests("/control/spinAndWin", ""));
    }

    private void showTab(int item) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(item);
        // Runs the fragment switch now instead of on a later looper pass, so the next step sees
        // the new tab.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    // runs the main looper for a second, so that answers on their way are delivered
    private static void settle() {
        // Wall-clock time, not looper time, because the answers come from the backend in real time
        // while waitFor keeps running the looper.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void leavingHomeBeforeItsAnswersComeIsSafeAndTheRewardWaitsForHome() {
        launch();
        SpinWinPrefs prefs = new SpinWinPrefs(activity);
        waitFor(prefs::isSpinDataSet);
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView chances = sheet.findViewById(R.id.textViewSpinWinChances);
        for (int spin = 0; spin < 2; spin++) {
            sheet.findViewById(R.id.imgSpinButton).performClick();
            spinTheWheel();
        }
        sheet.findViewById(R.id.imgSpinButton).performClick();
        // Polls in 100 ms steps for up to 10 seconds until the last spin lands, so the reward
        // delay has started but has not yet run out.
        for (int ms = 0; ms < 10000 && !chances.getText().toString().equals("0 spins left"); ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // the reward is due two seconds after the last spin; Results is shown before that
        showTab(R.id.navigation_results);
        // Three seconds is more than the reward delay, so the reward falls due while Results is
        // showing; backHome then expects it to be on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        backHome();
        assertEquals("Login To Redeem", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.btnSpinAndWinRedeem)).getText().toString());

        // Home asks for its data again, and the app is left before the answer comes
        int homeRequests = requests("/control/homePageDatas", "");
        showTab(R.id.navigation_results);
        settle();
        showTab(R.id.navigation_home);
        // The activity is destroyed right after Home is shown again, before the new request has
        // been answered.
        controller.pause().stop().destroy();
        // Waiting for the backend to count the request confirms it was sent; settle() then lets
        // its answer arrive after the destroy, and the test passes if nothing throws.
        waitFor(() -> requests("/control/homePageDatas", "") == homeRequests + 1);
        settle();
    }

    private SpinWinPrefs finishedRound() {
        // Uses the application context because no activity exists yet, so the state is in place
        // before launch() reads it.
        SpinWinPrefs prefs = new SpinWinPrefs(org.robolectric.RuntimeEnvironment.getApplication());
        prefs.setSpinDataSet(true);
        prefs.setOfferPercentWon("15");
        // Three comma-separated offers and three nextSpinValue calls use up all three chances,
        // leaving a round that ends at the reward sheet.
        prefs.setOffers("3,9,27");
        for (int i = 0; i < 3; i++) {
            prefs.nextSpinValue();
        }
        return prefs;
    }

    @Test
    public void aLoggedInUserRedeemsAtACentreAndARedeemedOfferHidesTheCard() {
        // Saved before launch, so the reward sheet is built for a logged-in user.
        new LoginPrefs(org.robolectric.RuntimeEnvironment.getApplication()).saveLogin("1", "asha@mail.example");
        SpinWinPrefs prefs = finishedRound();
        launch();
        Dialog reward = ShadowDialog.getLatestDialog();
        reward.findViewById(R.id.btnSpinAndWinRedeem).performClick();
        Intent centre = nextStarted();
        assertEquals(CentreActivity.class.getName(), centre.getComponent().getClassName());
        // A logged-in redeem opens the centre screen with the SPIN_WIN action instead of the login
        // screen.
        assertEquals("SPIN_WIN", centre.getStringExtra("ACTION_NAME"));

        prefs.setRedeemed(true);
        launch();
        // With the redeemed flag set before the relaunch, the whole spin-and-win card is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.spinAndWinParent).getVisibility());
    }

    @Test
    public void withNoOfferTheSheetShowsTheServersMessage() {
        // The backend is shared by every test in the class, so the finally block restores the
        // offer even if an assertion fails.
        Backend.setSpinOffer(false);
        try {
            launch();
            SpinWinPrefs prefs = new SpinWinPrefs(activity);
            // The server's message is stored in prefs; the spin button then shows it in an alert
            // instead of spinning.
            waitFor(() -> !prefs.getSpinErrorMessage().isEmpty());
            ShadowDialog.getLatestDialog().findViewById(R.id.imgSpinButton).performClick();
            AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("No spin offer right now", shadowOf(message).getMessage().toString());
        } finally {
            Backend.setSpinOffer(true);
        }
    }
}

/*
 * Robolectric tests of the centre locator and the flows that end at a chosen centre. The country,
 * state, district and centre spinners fill one after another and lead to OneCentreActivity's
 * details and map marker. The nearest-centre button asks for location permission, then opens the
 * centre closest to the last known position or shows the settings alert when there is none. The
 * spin-and-win and course-recommender modes then send the user's details to the chosen centre.
 * Helpers pick spinner items by label once they have loaded, read map markers once the map is
 * ready and take the next started activity from Robolectric's queue.
 */
package com.welralor.gmapp;

import static com.welralor.gmapp.Screens.requests;
import static com.welralor.gmapp.Screens.type;
import static com.welralor.gmapp.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.welralor.gmapp.activitys.CentreActivity;
import com.welralor.gmapp.activitys.MapsActivity;
import com.welralor.gmapp.activitys.MasterActivity;
import com.welralor.gmapp.activitys.OneCentreActivity;
import com.welralor.gmapp.activitys.RecomendACourseActivity;
import com.welralor.gmapp.support.LoginPrefs;
import com.welralor.gmapp.support.SpinWinPrefs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CentreTest {
    private CentreActivity activity;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /**
     * Each test launches its own locator; the spin and recommender tests put their mode in the
     * intent's ACTION_NAME extra.
     */
    private void launch(Intent intent) {
        activity = Robolectric.buildActivity(CentreActivity.class, intent).setup().get();
    }

    /**
     * Waits until the spinner holds the label, since a later spinner is filled only after the
     * earlier choice, then selects it and lets the work that selection starts run.
     */
    private void select(int spinnerId, String label) {
        Spinner spinner = activity.findViewById(spinnerId);
        waitFor(() -> position(spinner, label) >= 0);
        spinner.setSelection(position(spinner, label));
        waitFor(() -> true);
    }

    /**
     * Linear search by each item's toString(); -1 when the label is absent, which keeps select
     * waiting.
     */
    private static int position(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(label)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Walks the whole cascade down to the Kochi centre, which the tests expect to carry centre id
     * 1.
     */
    private void chooseKochi() {
        select(R.id.spnCountry, "India");
        select(R.id.spnState, "Kerala");
        select(R.id.spnDistrict, "Ernakulam");
        select(R.id.spnCentre, "Brightpath Kochi");
    }

    /**
     * Each call takes the intent off Robolectric's queue, so a second call returns the one after
     * it, or null.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * getMapAsync hands the map to a callback; the one-element array carries it out of the lambda
     * and waitFor holds until it has arrived.
     */
    private static List<Marker> markers(FragmentActivity screen) {
        SupportMapFragment fragment = (SupportMapFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(ready -> map[0] = ready);
        waitFor(() -> map[0] != null);
        return map[0].getMarkers();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theLocatorCascadeLeadsToTheCentreDetailsAndItsMap() {
        launch(new Intent());
        // Pressing fetch before any centre is chosen only toasts a prompt.
        activity.findViewById(R.id.buttonFetchCentre).performClick();
        assertEquals("Please Select a Centre", ShadowToast.getTextOfLatestToast());

        select(R.id.spnCountry, "India");
        select(R.id.spnState, "Kerala");
        Spinner districts = activity.findViewById(R.id.spnDistrict);
        // The counts show each list was filled for the chosen parent before an item is picked from
        // it.
        waitFor(() -> districts.getCount() == 4);
        select(R.id.spnDistrict, "Ernakulam");
        Spinner centres = activity.findViewById(R.id.spnCentre);
        waitFor(() -> centres.getCount() == 3);
        select(R.id.spnCentre, "Brightpath Kochi");
        activity.findViewById(R.id.buttonFetchCentre).performClick();
        // The details intent carries the centre's id as Cid and its name as Cname.
        Intent details = nextStarted();
        assertEquals("1", details.getStringExtra("Cid"));
        assertEquals("Brightpath Kochi", details.getStringExtra("Cname"));

        OneCentreActivity centre = Robolectric.buildActivity(OneCentreActivity.class, details).setup().get();
        waitFor(() -> text(centre, R.id.txtCentre).equals("Brightpath Kochi"));
        assertEquals("kochi@academy.example", text(centre, R.id.txtEmail));
        assertEquals("MG Road, Kochi", text(centre, R.id.txtAddr));
        assertEquals("Kochi", text(centre, R.id.txtLocation));
        assertEquals("9847000001", text(centre, R.id.txtPhone));
        // The last marker added is the one checked; its title and coordinates must match the
        // centre's.
        List<Marker> markers = markers(centre);
        Marker marker = markers.get(markers.size() - 1);
        assertEquals("Brightpath Kochi", marker.getTitle());
        assertEquals(9.9816, marker.getPosition().latitude, 1e-6);
        assertEquals(76.2999, marker.getPosition().longitude, 1e-6);

        // Up navigation from the details screen leads back to the locator.
        assertEquals(CentreActivity.class.getName(),
                centre.getSupportParentActivityIntent().getComponent().getClassName());
    }

    /**
     * Gives only the GPS provider a cached fix, in the shadow of the application's
     * LocationManager.
     */
    private static void lastKnownLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    // the centre named by the next OneCentreActivity started, other screens passed over
    private String nearestOpened() {
        // One-element array so the lambda can hand the found name back.
        String[] name = new String[1];
        // Intents for any other activity are taken off the queue and skipped until a
        // OneCentreActivity intent turns up.
        waitFor(() -> {
            Intent intent = nextStarted();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(OneCentreActivity.class.getName())) {
                name[0] = intent.getStringExtra("Cname");
            }
            return name[0] != null;
        });
        return name[0];
    }

    @Test
    public void nearestCentreAsksForPermissionThenOpensTheNearest() {
        launch(new Intent());
        // The first tap, with no permission held, only requests fine location.
        Screens.click(activity.getWindow().getDecorView(), "Nearest centre");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Grants the permission, sets a position, then delivers the grant result to the activity
        // by hand as the system would, with request code 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        lastKnownLocation(10.5, 76.2);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // At (10.5, 76.2) the backend's Thrissur centre is expected to be nearer than Kochi at
        // (9.9816, 76.2999).
        assertEquals("Brightpath Thrissur", nearestOpened());

        // With the permission now held, the second tap goes straight to the lookup; (9.98, 76.3)
        // lies almost on the Kochi marker.
        lastKnownLocation(9.98, 76.3);
        Screens.click(activity.getWindow().getDecorView(), "Nearest centre");
        assertEquals("Brightpath Kochi", nearestOpened());
    }

    @Test
    public void withoutALocationTheSettingsAlertShows() {
        // The permission is granted but no fix is set, so no last known location is found and the
        // settings alert appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launch(new Intent());
        Screens.click(activity.getWindow().getDecorView(), "Nearest centre");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location settings", shadowOf(alert).getTitle().toString());
    }

    // the title of the latest dialog: "Success" or "Failed" once a form is answered
    private static String dialogTitle() {
        // Null when no dialog has been shown in this test.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    /**
     * Fills name and mobile and presses the submit button; the caller then checks a field error or
     * waits for a dialog.
     */
    private void submitPersonalDetails(String name, String mobile) {
        type(activity, R.id.editTextName, name);
        type(activity, R.id.editTextMobile, mobile);
        activity.findViewById(R.id.btnRedeem).performClick();
    }

    @Test
    public void aSpinIsRedeemedOnceAtTheChosenCentre() {
        // With a saved session MasterActivity fetches the spin details; waiting for isSpinDataSet
        // ensures a spin id is stored before redeeming.
        new LoginPrefs(RuntimeEnvironment.getApplication()).saveLogin("1", "asha@mail.example");
        SpinWinPrefs spin = new SpinWinPrefs(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MasterActivity.class).setup();
        waitFor(spin::isSpinDataSet);

        launch(new Intent().putExtra("ACTION_NAME", "SPIN_WIN"));
        // In spin mode the fetch button carries the spin-specific label.
        assertEquals(activity.getString(R.string.spin_win_select_centre), text(activity, R.id.buttonFetchCentre));
        chooseKochi();
        activity.findViewById(R.id.buttonFetchCentre).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.personalDetailsCard).getVisibility());
        assertEquals("Brightpath Kochi Selected", text(activity, R.id.selectedCentreTextView));

        // Counts redeem requests already logged, so this test's own requests can be told apart
        // from them.
        int redeems = requests("/control/redeemOffer", "");
        submitPersonalDetails("", "9847000001");
        assertEquals(activity.getString(R.string.error_field_required),
                ((TextInputLayout) activity.findViewById(R.id.textInputName)).getError());
        submitPersonalDetails("Asha", "98470");
        assertEquals(activity.getString(R.string.err_msg_phone),
                ((TextInputLayout) activity.findViewById(R.id.textInputMobile)).getError());
        waitFor(() -> true);
        // Neither invalid submission may send a redeem request.
        assertEquals(redeems, requests("/control/redeemOffer", ""));

        submitPersonalDetails("Asha", "9847012345");
        waitFor(() -> "Success".equals(dialogTitle()));
        assertTrue(spin.isRedeemed());
        // The redeem request carries the stored spin id and Kochi's centre id 1.
        assertEquals(1, requests("/control/redeemOffer", "spinId=" + spin.getSpinnerSpinId()));
        assertEquals(1, requests("/control/redeemOffer", "centreId=1"));
        // Exactly one more redeem request overall, and it went over https.
        assertEquals(redeems + 1, requests("/control/redeemOffer", " over https"));

        // A second submission after redeeming gets a Failed dialog, so a spin is redeemed once.
        submitPersonalDetails("Asha", "9847012345");
        waitFor(() -> "Failed".equals(dialogTitle()));
    }

    @Test
    public void aRecommendedCourseIsSentToTheChosenCentre() {
        RecomendACourseActivity recommend = Robolectric.buildActivity(RecomendACourseActivity.class).setup().get();
        RecyclerView courses = recommend.findViewById(R.id.recyclerCourses);
        // The recommender lists 7 courses.
        assertEquals(7, courses.getAdapter().getItemCount());
        View next = recommend.findViewById(R.id.buttonSelectCentre);
        // Tapping row 1's layout toggles its selection: the first tap shows the next button, the
        // second hides it, the third selects the row again.
        View second = courses.getLayoutManager().findViewByPosition(1).findViewById(R.id.parentLayout);
        second.performClick();
        assertEquals(View.VISIBLE, next.getVisibility());
        second.performClick();
        assertEquals(View.GONE, next.getVisibility());
        second.performClick();
        next.performClick();
        Intent intent = shadowOf(recommend).getNextStartedActivity();
        assertEquals("COURSE_RECOMMENDER", intent.getStringExtra("ACTION_NAME"));
        // The course chosen in row 1 reaches the next screen as 2.
        assertEquals(2, intent.getIntExtra("SELECTED_COURSE_FROM_RECOMMENDER", -1));

        new LoginPrefs(RuntimeEnvironment.getApplication()).saveLogin("1", "asha@mail.example");
        launch(intent);
        chooseKochi();
        activity.findViewById(R.id.buttonFetchCentre).performClick();
        // A mobile starting with 9 and followed by nine digits from nanoTime, e.g. 9000000000 +
        // 123456789 = 9123456789, so the request's log line can be found by it.
        String mobile = String.valueOf(9000000000L + System.nanoTime() % 1000000000L);
        submitPersonalDetails("Asha", mobile);
        waitFor(() -> "Success".equals(dialogTitle()));
        // The first log line holding that mobile is the recommendation request; each field below
        // must appear in it.
        String sent = Backend.log().stream().filter(line -> line.contains(mobile))
                .findFirst().orElse("");
        for (String field : new String[]{"/control/sentRecommendedCourse ", "CourseId=2", "centreId=1",
                "name=Asha", "userId=1", "emailId=asha@mail.example", " over https"}) {
            assertTrue(sent, sent.contains(field));
        }
    }

    @Test
    public void changeCentreGoesBackAndCloseFinishes() {
        launch(new Intent().putExtra("ACTION_NAME", "SPIN_WIN"));
        chooseKochi();
        activity.findViewById(R.id.buttonFetchCentre).performClick();
        // Change centre swaps the personal details card back for the centre selector; Close then
        // finishes the activity.
        Screens.click(activity.getWindow().getDecorView(), "Change centre");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.centreSelctorCard).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.personalDetailsCard).getVisibility());
        Screens.click(activity.getWindow().getDecorView(), "Close");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mapsActivityShowsItsMarker() {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // Only its first marker is checked: the title and a latitude of exactly -34.
        Marker marker = markers(maps).get(0);
        assertEquals("Marker in Sydney", marker.getTitle());
        assertNotNull(marker.getPosition());
        assertEquals(-34, marker.getPosition().latitude, 0);
    }
}

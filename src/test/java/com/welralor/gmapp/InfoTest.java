/*
 * Robolectric tests for the information screens, each built on its own from an activity or intent
 * against a backend started once for the class. They cover the results form, the division and
 * course lists, the offers list, testimonials, a single offer, the enquiry and feedback forms, and
 * the two feature screens with the page viewer they open. Helpers read text and form errors by
 * view id. Backend request counts show whether a form or the results lookup actually reached the
 * server.
 */
package com.welralor.gmapp;

import static com.welralor.gmapp.Screens.requests;
import static com.welralor.gmapp.Screens.tapRow;
import static com.welralor.gmapp.Screens.type;
import static com.welralor.gmapp.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welralor.gmapp.activitys.CoursesActivity;
import com.welralor.gmapp.activitys.CoursesActivityMain;
import com.welralor.gmapp.activitys.EnquiryActivity;
import com.welralor.gmapp.activitys.FeedbackActivity;
import com.welralor.gmapp.activitys.FindCourseActivity;
import com.welralor.gmapp.activitys.GensmartFeaturesActivity;
import com.welralor.gmapp.activitys.MasterActivity;
import com.welralor.gmapp.activitys.PDFViewerActivity;
import com.welralor.gmapp.activitys.SingleOfferActivity;
import com.welralor.gmapp.activitys.TestimonialsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static CharSequence error(Activity activity, int id) {
        // Null when the layout shows no error.
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    @Test
    public void resultsShowTheCardOrSayWhatIsWrong() {
        MasterActivity activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_results);
        waitFor(() -> true);
        View button = activity.findViewById(R.id.getResultButton);
        // The path is counted exactly as the app requests it; the count before and after the
        // empty-field click proves nothing was sent.
        int requestsBefore = requests("/control//getExam_results", "");
        button.performClick();
        assertEquals(activity.getString(R.string.error_field_required), error(activity, R.id.registerNumberLayout));
        assertEquals(requestsBefore, requests("/control//getExam_results", ""));

        type(activity, R.id.registerNumberEditText, "BP9999");
        button.performClick();
        // String.valueOf turns a null error into "null", so the wait goes on until the server's
        // error has been set.
        waitFor(() -> "Invalid Details".equals(String.valueOf(error(activity, R.id.registerNumberLayout))));

        ((Spinner) activity.findViewById(R.id.monthSpinner)).setSelection(2);
        // The year is chosen by its text, since its position depends on how the spinner is filled;
        // if no item matches, the selection stays as it was.
        Spinner years = activity.findViewById(R.id.yearSpinner);
        for (int i = 0; i < years.getCount(); i++) {
            if (years.getItemAtPosition(i).equals("2018")) {
                years.setSelection(i);
            }
        }
        type(activity, R.id.registerNumberEditText, "BP1001");
        button.performClick();
        View card = activity.findViewById(R.id.resultsLayout);
        // The card only becomes visible once the lookup's answer has been shown.
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("Asha Menon", text(activity, R.id.nameTextView));
        assertEquals("Brightpath Kochi", text(activity, R.id.centreNameTextView));
        assertEquals("Java Programming", text(activity, R.id.textNameTextView));
        assertEquals("412", text(activity, R.id.grandTotalTextView));
        assertEquals("A", text(activity, R.id.gradeTextView));

        // a server that fails: the button is ready again and the user is told
        Backend.setDown(true);
        // The finally block turns the backend back on so a failed assertion can't leave it down
        // for the rest of the class.
        try {
            button.performClick();
            waitFor(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
            // After a failed request the button must be usable again and the old card hidden.
            assertTrue(button.isEnabled());
            assertEquals(View.GONE, card.getVisibility());
        } finally {
            Backend.setDown(false);
        }
    }

    @Test
    public void aDivisionCardListsItsCourses() {
        CoursesActivityMain divisions = Robolectric.buildActivity(CoursesActivityMain.class).setup().get();
        RecyclerView cards = divisions.findViewById(R.id.recycler_view);
        assertEquals(7, cards.getAdapter().getItemCount());
        tapRow(cards, 1);
        Intent intent = shadowOf(divisions).getNextStartedActivity();
        // Positions count from 0 and ids from 1, so tapping position 1 passes COURSE_ID 2.
        assertEquals(2, intent.getIntExtra("COURSE_ID", 0));
        assertEquals("BRIGHTPATH MEDIA STUDIO", intent.getStringExtra("COURSE_NAME"));

        // The division's intent is passed on unchanged, as a real tap would, so the course list is
        // built from its extras.
        CoursesActivity courses = Robolectric.buildActivity(CoursesActivity.class, intent).setup().get();
        assertEquals("BRIGHTPATH MEDIA STUDIO", courses.getTitle().toString());
        RecyclerView list = courses.findViewById(R.id.recyclerCourses);
        // The adapter is filled when the answer arrives and the child views come later from
        // layout, so the text checks need both waits.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Graphic Design", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // The genre view holds the duration text.
        assertEquals("CourseDuration: 6 months",
                ((TextView) list.getChildAt(0).findViewById(R.id.genre)).getText().toString());
    }

    @Test
    public void findCourseListsItsOffers() {
        FindCourseActivity offers = Robolectric.buildActivity(FindCourseActivity.class).setup().get();
        RecyclerView list = offers.findViewById(R.id.recycler_view);
        // The item count is checked right after setup with no wait, unlike the child rows below.
        assertEquals(16, list.getAdapter().getItemCount());
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("New Year Offer", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void testimonialsShowNameTextAndPicture() {
        TestimonialsActivity activity = Robolectric.buildActivity(TestimonialsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerTestimonials);
        waitFor(() -> list.getChildCount() == 3);
        View first = list.getChildAt(0);
        assertEquals("Asha Menon", ((TextView) first.findViewById(R.id.txtName)).getText().toString());
        assertEquals("The Java course got me my first job.",
                ((TextView) first.findViewById(R.id.txtTestimonial)).getText().toString());
        // The picture loads separately from the text, so the test waits for the drawable.
        waitFor(() -> ((ImageView) first.findViewById(R.id.thumbnail)).getDrawable() != null);
    }

    @Test
    public void anOfferShowsItsTextAndVideo() {
        Intent intent = new Intent().putExtra("OFR_ID", "2").putExtra("video_id", "Offr2Vid5Zz");
        SingleOfferActivity offer = Robolectric.buildActivity(SingleOfferActivity.class, intent).setup().get();
        waitFor(() -> text(offer, R.id.textViewOfferTitle).equals("Bring a friend"));
        assertTrue(text(offer, R.id.textViewOfferDescription).length() > 0);
        // The web view's address is built from the video_id extra.
        assertEquals("https://www.youtube.com/embed/Offr2Vid5Zz",
                shadowOf((WebView) offer.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * The form type must extend EnquiryActivity, so feedback shares the enquiry form's view ids
     * and flow.
     */
    private static void assertFormPosted(Class<? extends EnquiryActivity> form, String path, String title) {
        EnquiryActivity activity = Robolectric.buildActivity(form).setup().get();
        assertEquals(title, activity.getTitle().toString());
        // A message unique to each run lets requests(path, message) count only this post, even
        // though the backend is shared.
        String message = "Call me " + System.nanoTime();
        type(activity, R.id.editTextName, "Asha");
        type(activity, R.id.editTextMobile, "9847012345");
        activity.findViewById(R.id.cirSubmitButton).performClick();
        // With the message empty, submitting shows the required-field error instead of posting.
        assertEquals(activity.getString(R.string.error_field_required), error(activity, R.id.textInputMessage));

        type(activity, R.id.editTextMessage, message);
        activity.findViewById(R.id.cirSubmitButton).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(1, requests(path, message));
        // Without the reset, the next form's wait for an alert dialog would find this one at once.
        ShadowAlertDialog.reset();
    }

    @Test
    public void enquiryAndFeedbackArePosted() {
        assertFormPosted(EnquiryActivity.class, "/control/enquiry", "Enquiry");
        assertFormPosted(FeedbackActivity.class, "/control/feedback", "Feedback");
    }

    private static GensmartFeaturesActivity gensmart(String feature) {
        // The featureIdentifier extra alone chooses which section the screen shows.
        Intent intent = new Intent().putExtra("featureIdentifier", feature);
        return Robolectric.buildActivity(GensmartFeaturesActivity.class, intent).setup().get();
    }

    @Test
    public void gensmartFeaturesShowTheirSectionAndLinks() {
        GensmartFeaturesActivity clp = gensmart("gensmartClp");
        assertEquals(View.VISIBLE, clp.findViewById(R.id.gensmartClpLayout).getVisibility());
        assertEquals(View.GONE, clp.findViewById(R.id.gensmartMcmfLayout).getVisibility());
        Screens.click(clp.getWindow().getDecorView(), "Demo");
        // The Demo link opens the page viewer with the page address in the pdfurl extra.
        assertEquals("http://www.academy.example/", shadowOf(clp).getNextStartedActivity().getStringExtra("pdfurl"));
        Screens.click(clp.getWindow().getDecorView(), "Contact");
        AlertDialog contact = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Call Us at : 5550100000", shadowOf(contact).getMessage().toString());

        GensmartFeaturesActivity mcmf = gensmart("gensmartMcmf");
        assertEquals(View.GONE, mcmf.findViewById(R.id.gensmartClpLayout).getVisibility());
        assertEquals(View.VISIBLE, mcmf.findViewById(R.id.gensmartMcmfLayout).getVisibility());
        TypedValue primary = new TypedValue();
        mcmf.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // The MCMF variant applies its own colour as the theme's primary colour.
        assertEquals(mcmf.getResources().getColor(R.color.colorGensmartMcmf), primary.data);
        ImageView image = mcmf.findViewById(R.id.gensmartFeaturesImg);
        assertEquals(R.drawable.gensmart_mcmf, shadowOf(image.getDrawable()).getCreatedFromResId());
        Screens.click(mcmf.getWindow().getDecorView(), "Take test");
        Intent test = shadowOf(mcmf).getNextStartedActivity();
        assertEquals("http://www.academy.example/careerfinder/", test.getStringExtra("pdfurl"));

        // Built from the intent the Take test link produced, so the viewer loads the same pdfurl.
        PDFViewerActivity viewer = Robolectric.buildActivity(PDFViewerActivity.class, test).setup().get();
        assertEquals("http://www.academy.example/careerfinder/",
                shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
        shadowOf(viewer).clickMenuItem(R.id.menu_close_button);
        // The close menu item finishes the viewer.
        assertTrue(viewer.isFinishing());
    }
}

/*
 * Exercises the paged lists of the news, jobs and learn-hub tabs of MasterActivity under
 * Robolectric, with Backend started once for the class. Each test opens a tab through openTab,
 * finds its list inside frame_container, and waits on the main looper through Screens.waitFor
 * until the adapter reaches the expected counts. assertPaged checks the shared paging pattern: a
 * first page, one trailing loading row, then the full list. Other tests empty the Backend lists or
 * take Backend down to check the no-contents view, the shimmer placeholders and the "Network
 * Error" toast. Each of those tests restores Backend in a finally block.
 */
package com.welralor.gmapp;

import static com.welralor.gmapp.Screens.tapRow;
import static com.welralor.gmapp.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welralor.gmapp.activitys.MasterActivity;
import com.welralor.gmapp.activitys.PDFViewerActivity;
import com.welralor.gmapp.activitys.YoutubeActivity;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Replaced by each openTab call; list() always searches the current activity, so a list found
     * before a later openTab belongs to the older activity.
     */
    private MasterActivity activity;

    @BeforeClass
    public static void startBackend() {
        // Started before any activity is built, because each tab asks for its first page as soon
        // as it is created.
        Backend.start();
    }

    /**
     * Builds a fresh MasterActivity on every call instead of switching tabs on the current one, so
     * each tab starts again from its first page.
     */
    private void openTab(int item) {
        activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(item);
        // The condition is already true, so this idles the looper for a single 20 ms step, letting
        // the tab switch and its first requests start before views are looked up.
        waitFor(() -> true);
    }

    private RecyclerView list(int id) {
        // Searching only inside frame_container matters where an id is reused: recyclerLearnHub
        // also exists on the home screen.
        return activity.findViewById(R.id.frame_container).findViewById(id);
    }

    /**
     * scrollToPosition only requests a layout, so the row view exists only after the looper has
     * run; waitFor fails after 15 s rather than returning null.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The first page shows; reaching its end shows the loading row, then the next page. */
    private static void assertPaged(RecyclerView list, int firstPage, int all) {
        // The wait uses >= because paging may already have begun by the time the first page is
        // seen.
        waitFor(() -> list.getAdapter().getItemCount() >= firstPage);
        // Scrolling to the last row of the first page is what makes the list ask for the next
        // page.
        list.scrollToPosition(firstPage - 1);
        // While the next page loads, the adapter holds exactly one extra item, the loading row.
        // For example, firstPage 5 gives 6 items, with the loading row at index 5.
        waitFor(() -> list.getAdapter().getItemCount() == firstPage + 1);
        // Index firstPage is that loading row, and its progress bar must be showing.
        assertEquals(View.VISIBLE, row(list, firstPage).findViewById(R.id.progressBar).getVisibility());
        // Done once the count reaches all and the last item has view type 0, which the tests treat
        // as a data row. With 5 and 7, index 6 must no longer be the loading row.
        waitFor(() -> list.getAdapter().getItemCount() == all
                && list.getAdapter().getItemViewType(all - 1) == 0);
    }

    @Test
    public void whatsHappeningPagesAndOpensReadMore() {
        openTab(R.id.navigation_news);
        RecyclerView news = list(R.id.recyclerWhatsHappening);
        assertPaged(news, 5, 7);

        // the rows are recycled by now: each keeps only what its own item says
        View withoutPdf = row(news, 0);
        // Row 0's item has no PDF, so Read more is hidden and the card gets no click listener.
        assertEquals(View.GONE, withoutPdf.findViewById(R.id.textViewReadMore).getVisibility());
        assertFalse(withoutPdf.findViewById(R.id.card_news).hasOnClickListeners());
        View withPdf = row(news, 1);
        assertEquals(View.VISIBLE, withPdf.findViewById(R.id.textViewReadMore).getVisibility());
        // Clicking the card of a PDF item queues a PDFViewerActivity intent that carries the PDF
        // address in the pdfurl extra.
        withPdf.findViewById(R.id.card_news).performClick();
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFViewerActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("http://www.academy.example/docs/newsletter-april.pdf", pdf.getStringExtra("pdfurl"));

        // a "news" row that showed a newsletter before gets the layout's own thumbnail back
        RecyclerView.Adapter adapter = news.getAdapter();
        // A holder made outside the list lets the test fix the binding order: first the PDF item,
        // then the plain one. Every stale listener or thumbnail must be undone by the second bind.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(news, 0);
        adapter.bindViewHolder(holder, 1);
        adapter.bindViewHolder(holder, 0);
        assertFalse(holder.itemView.findViewById(R.id.card_news).hasOnClickListeners());
        ImageView thumbnail = holder.itemView.findViewById(R.id.thumbnail);
        // getCreatedFromResId confirms the drawable came from the resource itself rather than from
        // a loaded image.
        assertEquals(R.drawable.ic_cat_whatshappening, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void hotJobsPageAndApplyOpensTheLink() {
        openTab(R.id.navigation_job);
        RecyclerView jobs = list(R.id.recyclerJobs);
        assertPaged(jobs, 5, 7);
        // Job 2 carries no apply link, so its Apply button is hidden.
        assertEquals(View.GONE, row(jobs, 2).findViewById(R.id.buttonApply).getVisibility());
        View job = row(jobs, 0);
        assertEquals("Junior Java Developer", ((TextView) job.findViewById(R.id.textViewDesignation)).getText());
        assertEquals("Kochi", ((TextView) job.findViewById(R.id.textViewLocation)).getText());
        assertEquals(View.VISIBLE, job.findViewById(R.id.buttonApply).getVisibility());
        job.findViewById(R.id.buttonApply).performClick();
        // Apply opens a dialog; taking the root view of its linkUrl field gives the sheet that
        // holds both the link text and the WebView.
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.linkUrl).getRootView();
        assertEquals("http://www.academy.example/jobs/1",
                ((TextView) sheet.findViewById(R.id.linkUrl)).getText().toString());
        assertEquals("http://www.academy.example/jobs/1",
                shadowOf((WebView) sheet.findViewById(R.id.webView)).getLastLoadedUrl());

        // a row that hid Apply for an entry without a link shows it again for one with a link
        RecyclerView.ViewHolder holder = jobs.getAdapter().createViewHolder(jobs, 0);
        // Binding the linkless job first and then job 0 checks that Apply is set visible again
        // rather than left hidden.
        jobs.getAdapter().bindViewHolder(holder, 2);
        jobs.getAdapter().bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.buttonApply).getVisibility());

        // Interview tips lives in the same tab and pages the same way, with 5 items and then 6 in
        // total.
        assertPaged(list(R.id.recyclerInterviewTips), 5, 6);
    }

    @Test
    public void learnHubPagesAndATutorialOpensItsVideo() {
        openTab(R.id.navigation_lean);
        RecyclerView tutorials = list(R.id.recyclerLearnHub);
        // The wait uses == 5 here, so paging must not start before the test scrolls.
        waitFor(() -> tutorials.getAdapter().getItemCount() == 5);
        tutorials.scrollToPosition(4);
        // The sixth item is the loading row.
        waitFor(() -> tutorials.getAdapter().getItemCount() == 6);
        // the loading row opens nothing
        tapRow(tutorials, 5);
        // A tap on the loading row queues no activity, so the queue is empty and the result is
        // null.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Waits until index 5 becomes a data row, so the second page here holds a single tutorial.
        waitFor(() -> tutorials.getAdapter().getItemViewType(5) == 0);
        tapRow(tutorials, 1);
        // The tutorial intent carries its video code and title as extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Lay0utAnd2b", intent.getStringExtra("VIDEO_CODE"));
        assertEquals("Layouts in Android", intent.getStringExtra("VIDEO_TITLE"));

        // Starting YoutubeActivity from that same intent checks that it shows the title and
        // description and loads an embed URL built from the video code.
        YoutubeActivity video = Robolectric.buildActivity(YoutubeActivity.class, intent).setup().get();
        assertEquals("Layouts in Android",
                ((TextView) video.findViewById(R.id.textViewVideoTitle)).getText().toString());
        assertEquals("LinearLayout, RelativeLayout and ConstraintLayout.",
                ((TextView) video.findViewById(R.id.textViewVideoDescription)).getText().toString());
        assertEquals("https://www.youtube.com/embed/Lay0utAnd2b",
                shadowOf((WebView) video.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** The no-contents view is shown and no other view of its frame is drawn over it. */
    private static boolean shownOnTop(View empty) {
        // Children are walked from last to first because a ViewGroup draws later children over
        // earlier ones. The first visible child found is therefore the top one. Returns false when
        // no child is visible.
        ViewGroup frame = (ViewGroup) empty.getParent();
        for (int i = frame.getChildCount() - 1; i >= 0; i--) {
            if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
                return frame.getChildAt(i) == empty;
            }
        }
        return false;
    }

    @Test
    public void anEmptyFirstPageShowsNoContents() throws Exception {
        // These are the Backend list names read by the news, hot jobs, interview tips and
        // tutorials screens.
        String[] names = {"news", "hotJobs", "interviewTips", "tutorials"};
        JSONArray[] saved = new JSONArray[names.length];
        for (int i = 0; i < names.length; i++) {
            // replaceList returns the previous list, which is kept so the finally block can
            // restore it for the later tests in this class.
            saved[i] = Backend.replaceList(names[i], new JSONArray());
        }
        try {
            openTab(R.id.navigation_news);
            View empty = activity.findViewById(R.id.frame_container).findViewById(R.id.noContentsLayout);
            waitFor(() -> shownOnTop(empty));

            openTab(R.id.navigation_job);
            // Jobs and tips each keep their own noContentsLayout next to their list, so each is
            // looked up from its list's parent; both must be shown.
            View jobs = (View) list(R.id.recyclerJobs).getParent();
            View tips = (View) list(R.id.recyclerInterviewTips).getParent();
            waitFor(() -> shownOnTop(jobs.findViewById(R.id.noContentsLayout))
                    && shownOnTop(tips.findViewById(R.id.noContentsLayout)));

            openTab(R.id.navigation_lean);
            View shimmer = activity.findViewById(R.id.frame_container).findViewById(R.id.shimmer_view_container);
            // For the learn hub, only the hidden shimmer is checked.
            waitFor(() -> shimmer.getVisibility() == View.GONE);
        } finally {
            for (int i = 0; i < names.length; i++) {
                Backend.replaceList(names[i], saved[i]);
            }
        }
    }

    // the placeholders of the first pages are gone and the user is told
    private static void assertFailed(View... pages) {
        // Waits for the toast first, then checks that each page's shimmer is gone.
        waitFor(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
        for (View page : pages) {
            View shimmer = page.findViewById(R.id.shimmer_view_container);
            waitFor(() -> shimmer.getVisibility() == View.GONE);
        }
        // Clearing the toast makes a later call wait for a new "Network Error" instead of matching
        // this one.
        ShadowToast.reset();
    }

    @Test
    public void whenTheServerFailsTheListsStopWaitingAndAskAgain() {
        openTab(R.id.navigation_news);
        RecyclerView news = list(R.id.recyclerWhatsHappening);
        waitFor(() -> news.getAdapter().getItemCount() == 5);
        // Backend's log grows across the tests of this class, so requests are counted as a
        // difference from this value. The trailing & keeps page numbers such as 20 from matching.
        int pageTwoBefore = Screens.requests("/control/getTechnologyUpdatesList", "pageNo=2&");
        Backend.setDown(true);
        try {
            // Reaching the end of page one asks for page two, which fails while Backend is down.
            news.scrollToPosition(4);
            waitFor(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            Backend.setDown(false);
            // Scrolling back to the top and down again is what makes the list ask once more.
            news.scrollToPosition(0);
            waitFor(() -> true);
            news.scrollToPosition(4);
            waitFor(() -> news.getAdapter().getItemCount() == 7);
            // Exactly two page-two requests: the failed one and the retry, so the failure did not
            // leave the list stuck or repeating.
            assertEquals(2, Screens.requests("/control/getTechnologyUpdatesList", "pageNo=2&") - pageTwoBefore);

            Backend.setDown(true);
            // With Backend down, a fresh activity must stop every first-page placeholder on each
            // tab and show the toast.
            openTab(R.id.navigation_news);
            assertFailed(activity.findViewById(R.id.frame_container));
            openTab(R.id.navigation_job);
            assertFailed((View) list(R.id.recyclerJobs).getParent(),
                    (View) list(R.id.recyclerInterviewTips).getParent());
            openTab(R.id.navigation_lean);
            assertFailed(activity.findViewById(R.id.frame_container));
        } finally {
            // Backend is brought back up even when an assertion fails, so other tests see a
            // working server.
            Backend.setDown(false);
        }
    }

    @Test
    public void homeLearnHubCardsShowTheirTitles() {
        // No tab is selected, so this is the home screen's learn-hub card list.
        activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
        RecyclerView cards = activity.findViewById(R.id.recyclerLearnHub);
        waitFor(() -> cards.getAdapter().getItemCount() > 0);
        assertEquals("Java basics", ((TextView) row(cards, 0).findViewById(R.id.title)).getText().toString());

        // a card rebound before its thumbnail's delay ends never shows the earlier video
        RecyclerView.ViewHolder holder = cards.getAdapter().createViewHolder(cards, 0);
        // Binds card 0 and, before its delayed thumbnail is due, card 1 to the same holder.
        cards.getAdapter().bindViewHolder(holder, 0);
        cards.getAdapter().bindViewHolder(holder, 1);
        View thumbnail = holder.itemView.findViewById(R.id.youtubeThubnail);
        // Steps the looper 1 ms at a time over 9600 ms, so card 0's video code would be caught if
        // it ever appeared. At the end, the thumbnail must carry card 1's code.
        for (int ms = 0; ms < 9600; ms++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertNotEquals("Jv7basx01Qa", thumbnail.getContentDescription());
        }
        assertEquals("Lay0utAnd2b", thumbnail.getContentDescription());
    }
}

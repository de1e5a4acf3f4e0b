package com.welralor.gmapp.activitys;

/**
 * The enquiry form, titled "Feedback" and posted to the feedback path.
 */
public class FeedbackActivity extends EnquiryActivity {

    @Override
    protected String getFormTitle() {
        return "Feedback";
    }

    @Override
    protected String getFormUrl() {
        return "https://backend.example/control/feedback";
    }
}

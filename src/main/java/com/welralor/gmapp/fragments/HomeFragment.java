/*
 * Builds the home screen. It shows a horizontal category menu, news and learning-video carousels,
 * an offer banner and a spin-and-win card that opens a bottom-sheet wheel. onAttach stores the
 * host, then onCreateView runs setupViews, which wires the lists, adds the fixed categories, posts
 * one home-data request that fills the carousels and banner, and sets the spin card from
 * SpinWinPrefs. A spin runs through checkSpinAvailable, then spinRoulette, and once the spin count
 * reaches three, showSpinWinRewardDialog, which leads either to login or to openSpinWin. The
 * activity field also marks whether the fragment is attached: onDetach clears it and the delayed
 * and network callbacks check it. Many casts assume the host is a MasterActivity.
 */
package com.welralor.gmapp.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.welralor.gmapp.R;
import com.welralor.gmapp.activitys.CentreActivity;
import com.welralor.gmapp.activitys.CoursesActivityMain;
import com.welralor.gmapp.activitys.EnquiryActivity;
import com.welralor.gmapp.activitys.FeedbackActivity;
import com.welralor.gmapp.activitys.LoginActivity;
import com.welralor.gmapp.activitys.MasterActivity;
import com.welralor.gmapp.activitys.RecomendACourseActivity;
import com.welralor.gmapp.activitys.SingleOfferActivity;
import com.welralor.gmapp.activitys.TestimonialsActivity;
import com.welralor.gmapp.activitys.YoutubeActivity;
import com.welralor.gmapp.adapters.CategoryAdapter;
import com.welralor.gmapp.adapters.LearnHubThumbnailAdapter;
import com.welralor.gmapp.adapters.NewsAdapter;
import com.welralor.gmapp.models.InterviewTip;
import com.welralor.gmapp.models.LearnHubItem;
import com.welralor.gmapp.models.MenuItem2;
import com.welralor.gmapp.support.EndlessScrollListener;
import com.welralor.gmapp.support.LoginPrefs;
import com.welralor.gmapp.support.RecyclerTouchListener;
import com.welralor.gmapp.support.SpinWinPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {


    /**
     * Set in onAttach together with activity, but never reset in onDetach. Adapters, layout
     * managers, network checks and the category navigation casts all use it.
     */
    Context context;

    //views
    private RecyclerView categoryList;
    private ImageView bannerImage;
    /**
     * Shared with categoryAdapter. The item-click handler reads it by adapter position, so the
     * list order must match what the adapter shows.
     */
    private List<MenuItem2> categories;
    private CategoryAdapter categoryAdapter;

    private RecyclerView whatsHappeningList;
    private NewsAdapter newsAdapter;
    /**
     * Filled only by the home-data response and shared with newsAdapter, which is notified after
     * each batch.
     */
    private List<InterviewTip> newsList;


    private RecyclerView learnHubList;
    private LearnHubThumbnailAdapter learnHubAdapter;
    /**
     * Shared with learnHubAdapter. The item-click handler indexes it by position to build the
     * video intent.
     */
    private List<LearnHubItem> learnHubItems;

    private CardView spinAndWinCard;

    /**
     * Found in setupViews after loadHomeData and written only through showSpinWinCard, so
     * showSpinWinCard must not run before they are assigned.
     */
    private TextView rewardsHeading, rewardContent, buttonText;
    private ImageView victoryImage;


    /**
     * Built from activity in setupViews. Its spin count, spins-left flag, offer percent and
     * redeemed flag decide every state the card, sheet and dialogs show.
     */
    private SpinWinPrefs spinWinPrefs;
    private LoginPrefs sessionManager;
    /**
     * Non-null only between onAttach and onDetach. The response handler and the delayed reward
     * runnable return early when it is null.
     */
    android.support.v4.app.FragmentActivity activity;

    /**
     * Writes all four card views in one call. drawable is a resource id resolved here, and
     * visibility is a View constant such as VISIBLE or GONE.
     */
    private void showSpinWinCard(String heading, String rewardContent, String buttonText, int visibility, int drawable) {


        this.rewardsHeading.setText(heading);
        this.rewardContent.setText(rewardContent);
        this.buttonText.setText(buttonText);
        this.victoryImage.setImageDrawable(getResources().getDrawable(drawable));

        spinAndWinCard.setVisibility(visibility);

    }

    /**
     * Returns true when spin data is already stored. Otherwise it asks MasterActivity to reload
     * the spin details, shows a message and returns false, so the current tap does not spin and
     * the user must tap again after the data arrives.
     */
    private boolean checkSpinAvailable() {
        boolean spinAvailable = true;

        if (!this.spinWinPrefs.isSpinDataSet()) {
            ((MasterActivity) activity).loadSpinDetails();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            // Uses the stored error message when there is one and falls back to a fixed retry text
            // when it is empty. Both buttons only close the dialog.
            alertDialog.setMessage(this.spinWinPrefs.getSpinErrorMessage().equals("") ? "Please try after some time" : this.spinWinPrefs.getSpinErrorMessage()).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.create();
            alertDialog.show();

            spinAvailable = false;
        }
        return spinAvailable;
    }

    /**
     * Returns true for a logged-in user and shows nothing. Otherwise it shows the same reward
     * layout, with the won percent and a button that leads to LoginActivity, and returns false so
     * the caller skips its own dialog.
     */
    private boolean checkLoginForRedeem() {

        boolean loggedIn = true;

        if(!this.sessionManager.isLoggedIn()){

            final Dialog spinWinCompleteDiaog;

            spinWinCompleteDiaog = new Dialog(this.activity , R.style.df_dialog);
            spinWinCompleteDiaog.setContentView(R.layout.dialog_spin_win_completed);
            spinWinCompleteDiaog.setCancelable(true);
            spinWinCompleteDiaog.setCanceledOnTouchOutside(true);

            TextView rewardContent = (TextView) spinWinCompleteDiaog.findViewById(R.id.spinAndWinReward);
            // The percent comes from SpinWinPrefs, so the reward text is shown even before login.
            rewardContent.setText("You have won "+this.spinWinPrefs.getOfferPercentWon()+"% OFF on next course");

            View redeemBtn = spinWinCompleteDiaog.findViewById(R.id.btnSpinAndWinRedeem);
            redeemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spinWinCompleteDiaog.dismiss();
                    startActivity(new Intent(HomeFragment.this.activity, LoginActivity.class));
                }
            });

            // Looks up the same view as redeemBtn, this time as a Button, to relabel it. The click
            // handler set above stays attached.
            Button redeem = (Button) spinWinCompleteDiaog.findViewById(R.id.btnSpinAndWinRedeem);
            redeem.setText("Login To Redeem");

            spinWinCompleteDiaog.show();

            loggedIn = false;
        }

        return loggedIn;
    }

    /**
     * Each call inflates a fresh sheet. The button handler passes that sheet's own wheel, counter
     * text and button to spinRoulette, so the animation and the hide calls act on the sheet that
     * was tapped.
     */
    private void showSpinSheet() {
        final View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_spinwin, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);

        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
        View btnSpinNow = mBottomSheetDialog.findViewById(R.id.imgSpinButton);
        btnSpinNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (HomeFragment.this.checkSpinAvailable()) {

                    // A finished round (no spins left) shows the reward dialog in place of the
                    // sheet and runs no further spin. Otherwise the wheel spins.
                    if (!HomeFragment.this.spinWinPrefs.hasSpinsLeft()) {
                        mBottomSheetDialog.hide();
                        HomeFragment.this.showSpinWinRewardDialog();
                    } else {
                        // nextSpinValue supplies the sector the wheel must stop on. The outcome is
                        // decided before the animation starts.
                        HomeFragment.this.spinRoulette(mBottomSheetDialog.findViewById(R.id.imgRoulette), (TextView) mBottomSheetDialog.findViewById(R.id.textViewSpinWinChances), mBottomSheetDialog.findViewById(R.id.imgSpinButton), HomeFragment.this.spinWinPrefs.nextSpinValue(), mBottomSheetDialog);
                    }

                }

            }
        });
    }

    /**
     * Opens CentreActivity with the SPIN_WIN action extra and a slide-up transition. Both the
     * reward dialog's redeem button and a card tap after the last spin end here.
     */
    private void openSpinWin() {
        Intent intent = new Intent(HomeFragment.this.activity, CentreActivity.class);
        intent.putExtra("ACTION_NAME", "SPIN_WIN");

        startActivity(intent);
        HomeFragment.this.activity.overridePendingTransition(R.anim.slide_up, R.anim.stay);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        // setupViews needs context and activity, which onAttach has already set because attach
        // runs before onCreateView.
        setupViews(v);

        return v;

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fields are set only for an Activity context, and the cast assumes the Activity is of
        // type FragmentActivity. For any other context, activity and context stay null.
        if (context instanceof Activity) {
            this.activity = (android.support.v4.app.FragmentActivity) context;
            this.context = context;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Asks the MasterActivity host to show the fragment with the given title and menu item. It
     * does nothing when the context is not a MasterActivity.
     */
    public void switchFragment(Fragment fragment, String title, int menuId) {

        if (context instanceof MasterActivity) {
            MasterActivity ma = (MasterActivity) context;
            ma.showFragmentSelectingItem(fragment, title, menuId);

        }
    }

    /**
     * setPadding takes pixels, so the sides get 10 px and the bottom gets offset px whatever the
     * screen density. A missing id gives a null view here.
     */
    public void setShadowPadding(View parent, int id, int offset) {

        View v = parent.findViewById(id);
        v.setPadding(10, 10, 10, offset);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Applies the same 40-pixel bottom offsets as setupViews, so the padding is the same
        // whichever call ran last.
        setShadowPadding(view, R.id.recomendShadow, 40);
        setShadowPadding(view, R.id.helpmeShadow, 40);
        setShadowPadding(view, R.id.resultsShadow, 40);
        setShadowPadding(view, R.id.clpShadow, 40);
        setShadowPadding(view, R.id.mcmfShadow, 40);

    }

    /**
     * Animates the wheel to the chosen sector and, when it stops, refreshes the spins-left text
     * and card. From the third spin on, it replaces the sheet with the reward flow after two
     * seconds.
     */
    public void spinRoulette(final View imgRoulette, final TextView textViewSpinWinChances, final View imgSpinButton, int sector, final BottomSheetDialog mBottomSheetDialog) {
        // each sector spans 9 degrees; the wheel makes 5 to 8 full turns before stopping on it
        int randPosition = sector * 9;

        int randRotation = 5 + new Random().nextInt(4);
        // 1000 / 360 is integer division and gives 2. For sector 10 and randRotation 6:
        // randPosition 90, totalTime 6000 + 2 * 90 = 6180 ms.
        long totalTime = randRotation * 1000 + (1000 / 360) * randPosition;

        // Same example: 90 + 6 * 360 = 2250 degrees. 2250 mod 360 is 90, so the final angle
        // depends only on the sector.
        int truePosition = randPosition + randRotation * 360;

        Log.d("ROULETTE_ACTION", "randPosition : " + randPosition + " randRotation : " + randRotation + " totalTime : " + totalTime + " truePosition : " + truePosition);

        // Starts from 0 degrees each time, not from the current angle, so every spin lands on an
        // absolute position. The decelerate interpolator slows the wheel to a stop.
        ObjectAnimator ar = ObjectAnimator.ofFloat(imgRoulette, "rotation", 0, truePosition);
        ar.setDuration(totalTime);
        ar.setInterpolator(new DecelerateInterpolator());
        ar.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Disabled for the whole animation, so a second tap cannot start an overlapping
                // spin or draw another sector value.
                imgSpinButton.setEnabled(false);

            }

            @Override
            public void onAnimationEnd(Animator animator) {


                imgSpinButton.setEnabled(true);

                // The remaining count is three minus the current spin. After the first spin, for
                // example, the hint and card show 2.
                textViewSpinWinChances.setText(HomeFragment.this.getResources().getString(R.string.spinsLeftHint, 3 - HomeFragment.this.spinWinPrefs.getCurrentSpin()));
                HomeFragment.this.showSpinWinCard("Spin And Win Amazing Discounts", "You have " + (3 - HomeFragment.this.spinWinPrefs.getCurrentSpin()) + " Spins Left", "Spin Now", View.VISIBLE, R.drawable.ic_gift);


                // Once the third spin is reached, the result stays visible for 2000 ms before the
                // sheet is hidden and the reward is shown.
                if (HomeFragment.this.spinWinPrefs.getCurrentSpin() >= 3) {
                    Handler spinWinDialogHandler = new Handler();
                    spinWinDialogHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may detach during the two-second delay. Without this
                            // check, the dialogs would be built on a null activity.
                            if (HomeFragment.this.activity == null) return;
                            mBottomSheetDialog.hide();
                            showSpinWinRewardDialog();
                            HomeFragment.this.showSpinWinCard("You have won " + HomeFragment.this.spinWinPrefs.getOfferPercentWon() + "% OFF on next course", "Can be redeemed on nearest Acme Centre", "REDEEM NOW!", View.VISIBLE, R.drawable.vicory);

                        }
                    }, 2000);
                }


            }

            @Override
            public void onAnimationCancel(Animator animator) {


            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        ar.start();
    }

    /**
     * Dispatches on the category id, not on the list position. Ids 1 and 5 to 9 start activities,
     * 2 to 4 switch fragments inside MasterActivity, and any other id does nothing.
     */
    public void openCategory(Integer catId) {
        // The Integer is unboxed for each comparison.
        if (catId == 1) {
            Intent intent = new Intent(HomeFragment.this.context, CentreActivity.class);
            startActivity(intent);

            ((MasterActivity) HomeFragment.this.context).overridePendingTransition(R.anim.slide_up, R.anim.stay);

        } else if (catId == 2) {

            this.switchFragment(new ResultsFragment(), getString(R.string.navigation_result), R.id.navigation_results);

        } else if (catId == 3) {

            this.switchFragment(new WhatsHappeningFragment(), getString(R.string.navigation_whats_happening), R.id.navigation_news);

        } else if (catId == 4) {

            this.switchFragment(new GetAJobFragment(), getString(R.string.navigation_help_me_get_a_job), R.id.navigation_job);

        } else if (catId == 5) {

            Intent recommendCourse = new Intent(HomeFragment.this.context, RecomendACourseActivity.class);
            startActivity(recommendCourse);

            ((MasterActivity) HomeFragment.this.context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else if (catId == 6) {
            Intent coursesActivity = new Intent(HomeFragment.this.context, CoursesActivityMain.class);
            startActivity(coursesActivity);

            ((MasterActivity) HomeFragment.this.context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else if (catId == 7) {
            Intent testimonialsActivity = new Intent(HomeFragment.this.context, TestimonialsActivity.class);
            startActivity(testimonialsActivity);

            ((MasterActivity) HomeFragment.this.context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else if (catId == 8) {

            Intent enquiry = new Intent(HomeFragment.this.context, EnquiryActivity.class);
            startActivity(enquiry);

            ((MasterActivity) HomeFragment.this.context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        } else if (catId == 9) {

            Intent feedback = new Intent(HomeFragment.this.context, FeedbackActivity.class);
            startActivity(feedback);

            ((MasterActivity) HomeFragment.this.context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        }
    }

    /**
     * The display order differs from the id order (id 6 comes second, for example). Clicks resolve
     * through getId, so reordering these lines changes only the layout.
     */
    public void loadCategories() {

        this.categories.add(new MenuItem2(1, this.getResources().getDrawable(R.drawable.ic_cat_locator), "Centre \nLocator"));
        this.categories.add(new MenuItem2(6, this.getResources().getDrawable(R.drawable.ic_cat_divisions), "Academic \nDivisions"));
        this.categories.add(new MenuItem2(2, this.getResources().getDrawable(R.drawable.ic_cat_results), "Results"));
        this.categories.add(new MenuItem2(3, this.getResources().getDrawable(R.drawable.ic_cat_whatshappening), "Whats \nHappening"));
        this.categories.add(new MenuItem2(4, this.getResources().getDrawable(R.drawable.ic_cat_job), "Help me \nget a job"));
        this.categories.add(new MenuItem2(5, this.getResources().getDrawable(R.drawable.ic_cat_recommend), "Recommend \n a Course"));
        this.categories.add(new MenuItem2(7, this.getResources().getDrawable(R.drawable.ic_cat_testimonial), "Testimonials"));
        this.categories.add(new MenuItem2(8, this.getResources().getDrawable(R.drawable.ic_cat_enquiry), "Enquiry"));
        this.categories.add(new MenuItem2(9, this.getResources().getDrawable(R.drawable.ic_cat_feedback), "Feedback"));


        // A single full refresh is needed because the items are added directly to the list the
        // adapter holds.
        this.categoryAdapter.notifyDataSetChanged();

    }

    public void loadHomeData() {

        // activity is cleared in onDetach(). A request is only started while it is set and the host
        // reports being online. When offline, the progress is hidden and no request is made.
        if (this.activity != null) {
            if (!((MasterActivity) activity).isOnline()) {
                this.hideProgress();
            } else {

                final StringRequest homeDataRequestToRole = new StringRequest(Request.Method.POST, "http://app.example/control/homePageDatas", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response can arrive after onDetach. The early return keeps Glide,
                        // Toast and intents from using a null activity.
                        if (HomeFragment.this.activity == null) return;
                        try {
                            JSONObject jsonResult = new JSONObject(response);

                            JSONObject statusObject = jsonResult.getJSONObject("msg");
                            String id = statusObject.getString("id");
                            statusObject.getString("msg");
                            // Only status id "200" fills the lists. Any other id leaves them empty
                            // and does not call hideProgress.
                            if (id.equals("200")) {
                                HomeFragment.this.hideProgress();
                                JSONObject data = jsonResult.getJSONObject("data");

                                JSONArray techArray = data.getJSONArray("news");
                                JSONArray tutArray = data.getJSONArray("learnhub");
                                JSONArray offerArray = data.getJSONArray("offer");


                                for (int i = 0; i < techArray.length(); i++) {
                                    JSONObject techObj = techArray.getJSONObject(i);
                                    // Entries whose own status is "400" are skipped. A missing
                                    // techId or techTopic throws, and the outer catch handles it.
                                    if (!techObj.getString("status").equals("400")) {

                                        HomeFragment.this.newsList.add(new InterviewTip(techObj.getInt("techId"), techObj.getString("techTopic"), techObj.optString("techDescription"), techObj.optString("techType"), techObj.optString("techLink")));


                                    }
                                }

                                // Called after the news loop. If parsing the learning items then
                                // fails, the news shown so far stays visible.
                                HomeFragment.this.newsAdapter.notifyDataSetChanged();

                                for (int i = 0; i < tutArray.length(); i++) {
                                    JSONObject tutObj = tutArray.getJSONObject(i);
                                    if (!tutObj.getString("status").equals("400")) {

                                        HomeFragment.this.learnHubItems.add(new LearnHubItem(tutObj.getInt("tutorialId"), tutObj.getString("tutorialSubject"), tutObj.getString("tutorialLink")));


                                    }
                                }

                                HomeFragment.this.learnHubAdapter.notifyDataSetChanged();

                                // Only the first offer is read. An empty offer array throws here
                                // and ends in the outer catch's toast.
                                final JSONObject offer = offerArray.getJSONObject(0);
                                String offerstatus = offer.getString("status");
                                if (offerstatus.equals("200")) {

                                    // The banner click handler is attached only for an offer with
                                    // status "200". Otherwise the banner keeps no listener.
                                    Glide.with(HomeFragment.this.activity).load(offer.getString("bannerImage")).into(HomeFragment.this.bannerImage);


                                    HomeFragment.this.bannerImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // The offer object captured at parse time is read on
                                            // each click. If offerId or videourl is missing, the
                                            // exception is caught and no activity starts.
                                            try {
                                                Intent intent = new Intent(HomeFragment.this.activity, SingleOfferActivity.class);
                                                intent.putExtra("OFR_ID", offer.getString("offerId"));
                                                intent.putExtra("video_id", offer.getString("videourl"));
                                                startActivity(intent);

                                            } catch (Exception e) {

                                            }

                                        }
                                    });

                                }


                            }
                        } catch (Exception e) {
                            // Any JSON or parsing failure ends here: the progress is hidden and
                            // the exception text is shown as a long toast.
                            hideProgress();
                            Toast.makeText(HomeFragment.this.activity, "" + e, Toast.LENGTH_LONG).show();
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        // Network and HTTP errors from Volley only hide the progress and log the
                        // trace. The lists stay as they were.
                        hideProgress();
                        error.printStackTrace();


                    }
                }) {

                    // The POST body is an empty parameter map.
                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<String, String>();
                        return params;

                    }

                };

                // The request is added to a queue created from the current activity.
                Volley.newRequestQueue(this.activity).add(homeDataRequestToRole);


            }
        }


    }

    public void hideProgress() {

    }

    /**
     * Reports true while the active network is connected or connecting. With no active network it
     * returns false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();


        return isConnected;

    }

    /**
     * Shows the reward dialog only to a logged-in user. Otherwise checkLoginForRedeem has already
     * shown the login variant, so exactly one of the two dialogs appears.
     */
    public void showSpinWinRewardDialog() {


        if (checkLoginForRedeem()) {

            final Dialog spinWinCompleteDiaog;

            spinWinCompleteDiaog = new Dialog(this.activity, R.style.df_dialog);
            spinWinCompleteDiaog.setContentView(R.layout.dialog_spin_win_completed);
            spinWinCompleteDiaog.setCancelable(true);
            spinWinCompleteDiaog.setCanceledOnTouchOutside(true);

            TextView rewardContent = (TextView) spinWinCompleteDiaog.findViewById(R.id.spinAndWinReward);
            rewardContent.setText("You have won " + this.spinWinPrefs.getOfferPercentWon() + "% OFF on next course");

            View redeemBtn = spinWinCompleteDiaog.findViewById(R.id.btnSpinAndWinRedeem);
            redeemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spinWinCompleteDiaog.dismiss();
                    // Redeeming closes the dialog before opening the spin-and-win screen.
                    HomeFragment.this.openSpinWin();
                }
            });

            spinWinCompleteDiaog.show();
        }
    }

    /**
     * The order matters: each adapter is created before its list is filled, loadHomeData runs only
     * after all three lists and bannerImage exist, and the card views and prefs are assigned
     * before showSpinWinCard first runs.
     */
    public void setupViews(View v) {

        setShadowPadding(v, R.id.recomendShadow, 40);
        setShadowPadding(v, R.id.helpmeShadow, 40);
        setShadowPadding(v, R.id.resultsShadow, 40);
        setShadowPadding(v, R.id.clpShadow, 40);
        setShadowPadding(v, R.id.mcmfShadow, 40);

        //categories
        categoryList = (RecyclerView) v.findViewById(R.id.recyclerViewCategory);
        bannerImage = (ImageView) v.findViewById(R.id.imgBanner);

        categories = new ArrayList<>();

        // The adapter is created before loadCategories, which only adds to the list and notifies
        // this adapter.
        categoryAdapter = new CategoryAdapter(this.categories, this.context);
        LinearLayoutManager categoryLayoutManager
                = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
        categoryList.setLayoutManager(categoryLayoutManager);
        categoryList.setItemAnimator(new DefaultItemAnimator());
        categoryList.setAdapter(categoryAdapter);

        categoryList.addOnItemTouchListener(new RecyclerTouchListener(this.context, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MenuItem2 currentMenu = HomeFragment.this.categories.get(position);
                // A category tap is ignored while offline, so no screen opens and no message is
                // shown.
                if (HomeFragment.this.isNetworkConnected()) {
                    HomeFragment.this.openCategory(currentMenu.getId());
                }
            }
        }));

        // Runs once per view creation. A fresh ArrayList is made just above, so recreating the
        // view does not duplicate entries.
        loadCategories();


        whatsHappeningList = (RecyclerView) v.findViewById(R.id.recyclerWhatsHappening);

        newsList = new ArrayList<>();

        newsAdapter = new NewsAdapter(this.activity, this.newsList);
        LinearLayoutManager newsLayoutManager
                = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
        whatsHappeningList.setLayoutManager(newsLayoutManager);
        whatsHappeningList.setItemAnimator(new DefaultItemAnimator());
        whatsHappeningList.setAdapter(newsAdapter);


        learnHubList = (RecyclerView) v.findViewById(R.id.recyclerLearnHub);

        learnHubItems = new ArrayList<>();

        learnHubAdapter = new LearnHubThumbnailAdapter(this.context, this.learnHubItems);
        LinearLayoutManager learnHubLayoutManager
                = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
        learnHubList.setLayoutManager(learnHubLayoutManager);
        learnHubList.setItemAnimator(new DefaultItemAnimator());
        learnHubList.setAdapter(learnHubAdapter);

        learnHubList.addOnScrollListener(new EndlessScrollListener(learnHubLayoutManager, 3) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {


            }
        });

        learnHubList.addOnItemTouchListener(new RecyclerTouchListener(this.context, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped item's video code, title and description go to YoutubeActivity, which
                // opens with a slide-up transition. Offline taps are ignored.
                LearnHubItem learnHubItem = HomeFragment.this.learnHubItems.get(position);
                if (HomeFragment.this.isNetworkConnected()) {

                    Intent i = new Intent(HomeFragment.this.activity, YoutubeActivity.class);

                    i.putExtra("VIDEO_CODE", learnHubItem.getVideoCode());
                    i.putExtra("VIDEO_TITLE", learnHubItem.getTitle());
                    i.putExtra("VIDEO_DESCRIPTION", learnHubItem.getDescription());
                    startActivity(i);

                    ((MasterActivity) HomeFragment.this.context).overridePendingTransition(R.anim.slide_up, R.anim.stay);


                }
            }
        }));

        // Started before the spin card is set up, so the network call overlaps with the rest of
        // the setup.
        loadHomeData();


        spinAndWinCard = (CardView) v.findViewById(R.id.spinAndWinParent);

        rewardsHeading = (TextView) v.findViewById(R.id.textViewRewardsHeading);
        rewardContent = (TextView) v.findViewById(R.id.spinAndWinRewardContent);
        buttonText = (TextView) v.findViewById(R.id.spinAndWinButtonText);
        victoryImage = (ImageView) v.findViewById(R.id.imgSpinnerVictory);


        // Both preference helpers take the activity as context, so they depend on onAttach having
        // run.
        sessionManager = new LoginPrefs(activity);
        spinWinPrefs = new SpinWinPrefs(activity);


        // While spins remain, the card invites a spin and the sheet opens automatically when
        // online. Once the round is over, the card shows the won offer unless it is already
        // redeemed, in which case the card is hidden.
        if (spinWinPrefs.hasSpinsLeft()) {
            showSpinWinCard("Spin And Win Amazing Discounts", "You have " + (3 - spinWinPrefs.getCurrentSpin()) + " Spins Left", "Spin Now", View.VISIBLE, R.drawable.ic_gift);
            // The auto-show flag is set just before the online check and cleared after the sheet
            // opens.
            spinWinPrefs.setSpinnerAutoShow(true);
            if (((MasterActivity) activity).isOnline() && spinWinPrefs.getSpinnerAutoShow()) {
                showSpinSheet();
                spinWinPrefs.setSpinnerAutoShow(false);
            }
        } else {
            // With no spins left, an offer that is already redeemed hides the card. An unredeemed
            // one shows the reward dialog, or the login dialog, at once and switches the card to
            // the redeem text.
            if(spinWinPrefs.isRedeemed())
                showSpinWinCard("", "", "", View.GONE, R.drawable.vicory);
            else {
                showSpinWinRewardDialog();
                showSpinWinCard("You have won " + spinWinPrefs.getOfferPercentWon() + "% OFF on next course", "Can be redeemed on nearest Acme Centre", "REDEEM NOW!", View.VISIBLE, R.drawable.vicory);
            }
        }

        spinAndWinCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spin state is checked on each tap, not when the listener is set, so the card
                // follows spins taken in the sheet. An offline tap with spins left does nothing.
                if (!spinWinPrefs.hasSpinsLeft()) {
                    openSpinWin();
                } else {
                    if (((MasterActivity) activity).isOnline()) {
                        showSpinSheet();
                    }
                }
            }
        });

    }

    /**
     * Clearing activity is what the response handler and the delayed reward runnable check, so
     * work that arrives after detach is dropped.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}

/*
 * Hosts the main screen: a toolbar with a side drawer, a bottom navigation bar and a frame that
 * shows one top-level fragment at a time. Bottom-tab taps, the home screen's button handlers and
 * the back key all go through showFragment. showFragment uses the activity title as the tag of the
 * fragment on screen, so asking again for the shown tab does nothing. Drawer items start other
 * activities, share a link, or clear the login and open the login screen. On creation the activity
 * also fetches spin-and-win offer data into SpinWinPrefs until it has been stored once. It sends
 * the stored messaging token to the server when it differs from the one kept in LoginPrefs.
 */
package com.welralor.gmapp.activitys;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welralor.gmapp.R;
import com.welralor.gmapp.fragments.GetAJobFragment;
import com.welralor.gmapp.fragments.HomeFragment;
import com.welralor.gmapp.fragments.LearnHubFragment;
import com.welralor.gmapp.fragments.ResultsFragment;
import com.welralor.gmapp.fragments.WhatsHappeningFragment;
import com.welralor.gmapp.support.BottomNavigationBehavior;
import com.welralor.gmapp.support.DialogHelper;
import com.welralor.gmapp.support.LoginPrefs;
import com.welralor.gmapp.support.SpinWinPrefs;
import com.welralor.gmapp.firebase.TokenStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private LoginPrefs session;
    private SpinWinPrefs spinStore;
    private BottomNavigationView bottomNavigation;
    /**
     * Stays true until the first showFragment commit and is used only to skip the fade animation
     * for the first fragment shown.
     */
    private Boolean firstLoad;
    /**
     * Maps each bottom tab to a new fragment and its title string. Returning false for an unknown
     * id tells BottomNavigationView not to mark that item as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener bottomNavListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    boolean handled = true;
                    switch (item.getItemId()) {
                        case R.id.navigation_home:
                            showFragment(new HomeFragment(),
                                    getString(R.string.navigation_home));
                            break;
                        case R.id.navigation_job:
                            showFragment(new GetAJobFragment(),
                                    getString(R.string.navigation_help_me_get_a_job));
                            break;
                        case R.id.navigation_news:
                            showFragment(new WhatsHappeningFragment(),
                                    getString(R.string.navigation_whats_happening));
                            break;
                        case R.id.navigation_lean:
                            showFragment(new LearnHubFragment(),
                                    getString(R.string.nav_learn_hub));
                            break;
                        case R.id.navigation_results:
                            showFragment(new ResultsFragment(),
                                    getString(R.string.navigation_result));
                            break;
                        default:
                            handled = false;
                    }
                    return handled;
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        firstLoad = true;
        session = new LoginPrefs(this);
        spinStore = new SpinWinPrefs(this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The drawer's login entry also serves as logout. Only its title changes here; the click
        // handler clears the session in both cases.
        if (session.isLoggedIn()) {
            navigationView.getMenu().findItem(R.id.nav_login).setTitle("Logout");
        }

        bottomNavigation = findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(bottomNavListener);

        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) bottomNavigation.getLayoutParams();
        // Attaches BottomNavigationBehavior through the bar's CoordinatorLayout params, so the bar
        // must be a direct child of a CoordinatorLayout or this cast fails.
        layoutParams.setBehavior(new BottomNavigationBehavior());

        // Selecting the home tab fires bottomNavListener, which already shows a HomeFragment
        // titled with the home string. The next call adds a second fragment only if that string
        // differs from the literal "Home", because showFragment skips a tag equal to the current
        // title.
        bottomNavigation.setSelectedItemId(R.id.navigation_home);
        showFragment(new HomeFragment(), "Home");
        // loadSpinDetails sets the spin-data flag only after a successful reply, so a failed or
        // skipped fetch is retried on the next launch.
        if (!spinStore.isSpinDataSet())
            loadSpinDetails();

        // Fcm Token Registeration
        String fcmId = TokenStore.getInstance(this).getToken();
        // A token is registered only when one exists and differs from the one saved after the last
        // successful registration, so a relaunch with the same token sends nothing.
        if (fcmId != null) {
            if (!fcmId.equals(session.getFcmId())) {
                registerFcmToken(fcmId);
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Because showFragment keeps one entry, the bottom entry's name is the tag of the
            // fragment on screen. On Home the activity finishes; any other tab falls through to
            // the default pop.
            String title = fragmentManager.getBackStackEntryAt(0).getName();
            if (title.equals(getString(R.string.navigation_home)))
                finish();
            super.onBackPressed();
            // If getBackStackEntryCount() reports zero after the default handling, Home is shown again and its tab is
            // reselected.
            if (fragmentManager.getBackStackEntryCount() == 0)
                showFragmentSelectingItem(new HomeFragment(), getString(R.string.navigation_home), R.id.navigation_home);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Centres needs a connection. When offline, isOnline shows the no-internet dialog and this
        // branch does nothing more.
        if (id == R.id.nav_centres) {
            // Centres
            if (isOnline()) {
                Intent intent = new Intent(this, CentreActivity.class);
                this.startActivity(intent);
            }
        } else if (id == R.id.nav_divisions) {
            // Courses
            Intent intent = new Intent(this, CoursesActivityMain.class);
            this.startActivity(intent);
        } else if (id == R.id.nav_testimonials) {
            // TestimonialsActivity
            Intent intent = new Intent(this, TestimonialsActivity.class);
            this.startActivity(intent);
        } else if (id == R.id.nav_login) {
            // Login
            session.clear();
            // Both login and logout clear the stored session first, so any saved login is dropped
            // before LoginActivity opens.
            Intent intent = new Intent(this, LoginActivity.class);
            this.startActivity(intent);
        } else if (id == R.id.nav_share) {
            // Share
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Download EduCentre Android APP");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "click on the link to download EduCentre Android app! https://play.google.com/store/apps/details?id=APP_PACKAGE_ID&hl=en_IN");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));

        }
        // Every drawer selection closes the drawer. Returning true marks the chosen item as
        // selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * The tag serves as both the new title and the back-stack entry name. For example, on Home,
     * tapping Results sets the title, pops the Home entry, replaces the frame with ResultsFragment
     * and adds an entry named with the results tag. Tapping Results again finds the tag equal to
     * the title and changes nothing.
     */
    public void showFragment(Fragment target, String tag) {
        if (!tag.equals(getTitle())) {
            setTitle(tag);
            getSupportFragmentManager().popBackStack();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // The fade is applied only after the first fragment, so the initial screen appears
            // without animation.
            if (!firstLoad)
                fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            fragmentTransaction.replace(R.id.frame_container, target);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
            firstLoad = false;
        }
    }

    /**
     * Setting the selected id fires bottomNavListener, which already calls showFragment, so the
     * later call sees a matching title and returns. translationY(0) brings the bar back in case it
     * was moved off screen.
     */
    public void showFragmentSelectingItem(Fragment target, String tag, int id) {
        bottomNavigation.setSelectedItemId(id);
        bottomNavigation.animate().translationY(0);
        showFragment(target, tag);
    }

    public void onClickHelpMeGetAJob(View view) {
        showFragmentSelectingItem(new GetAJobFragment(),
                getString(R.string.navigation_help_me_get_a_job),
                R.id.navigation_job);
    }

    public void onClickWhatsHappening(View view) {
        showFragmentSelectingItem(new WhatsHappeningFragment(),
                getString(R.string.navigation_whats_happening),
                R.id.navigation_news);
    }

    public void onClickLearnHub(View view) {
        showFragmentSelectingItem(new LearnHubFragment(),
                getString(R.string.nav_learn_hub),
                R.id.navigation_lean);
    }

    /**
     * Opens the recommendation screen as a separate activity instead of a tab, with a slide
     * transition.
     */
    public void onClickRecommendACourse(View view) {
        Intent recomendCourseIntent =
                new Intent(this, RecomendACourseActivity.class);
        startActivity(recomendCourseIntent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public void onClickResults(View view) {
        showFragmentSelectingItem(new ResultsFragment(), getString(R.string.navigation_result), R.id.navigation_results);
    }

    /**
     * The clicked view's tag, as a string, tells GensmartFeaturesActivity which feature to show
     * through the extra "featureIdentifier".
     */
    public void onGensmartFeaturesClick(View v) {
        String tag = v.getTag().toString();
        Intent intent = new Intent(this, GensmartFeaturesActivity.class);
        intent.putExtra("featureIdentifier", tag);
        startActivity(intent);
    }

    /**
     * A network that is connected or still connecting counts as online. With no active network the
     * result is false and a no-internet dialog appears, so callers need not warn the user
     * themselves.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        boolean isOnline =
                netInfo != null && netInfo.isConnectedOrConnecting();

        // Show dialog when no Internet
        if (!isOnline) {
            DialogHelper dialogHelper =
                    new DialogHelper(this);
            dialogHelper.showNoInternetDialog();
        }

        return isOnline;
    }

    public void loadSpinDetails() {
        if (isOnline()) {
            //  Posting to Url
            StringRequest stringRequest =
                    new StringRequest(Request.Method.POST, "http://educentre.example/control/spinAndWin",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // Any parse error is swallowed, which leaves the spin flag
                                    // unset so the fetch runs again on a later launch.
                                    try {
                                        JSONObject obj = new JSONObject(response);
                                        JSONObject msg = obj.getJSONObject("msg");
                                        String id = msg.getString("id");
                                        String res = msg.getString("msg");
                                        // An id of "200" stores the first data entry: the prize,
                                        // the spin id and the three spin values joined by commas,
                                        // so "10", "20" and "30" become "10,20,30". An id of "500"
                                        // saves the server message only when none is stored yet,
                                        // so the first error message is kept.
                                        if (id.equals("200")) {

                                            JSONArray data = obj.getJSONArray("data");
                                            JSONObject o = data.getJSONObject(0);
                                            spinStore.setSpinDataSet(true);
                                            spinStore.setOfferPercentWon(o.getString("winPrize"));
                                            spinStore.setSpinnerSpinId(o.getString("spinId"));
                                            spinStore.setOffers(o.getString("spin1") + ","
                                                    + o.getString("spin2") + "," +
                                                    o.getString("spin3"));
                                        }
                                        else if (id.equals("500") && spinStore.getSpinErrorMessage().equals("")) {
                                            spinStore.setSpinErrorMessage(res);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();
                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() {
                            // The spin request sends an empty form body.
                            Map<String, String> params = new HashMap<>();
                            return params;
                        }
                    };
            // Adding request to request queue
            Volley.newRequestQueue(this).add(stringRequest);
        }
    }

    /**
     * Posts the token as the form field fcmId. Only a successful reply saves it to the session, so
     * after a failure the old value remains and the next launch tries again.
     */
    public void registerFcmToken(final String fcmId) {
        //  Posting to Url
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, "http://educentre.example/control/fcmRegister",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                session.setFcmId(fcmId);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("fcmId", fcmId);
                        return params;
                    }
                };
        // Adding request to request queue
        Volley.newRequestQueue(this).add(stringRequest);
    }
}

/*
 * Hosts the register, login and forgot-password fragments in one container. It forwards straight
 * to MasterActivity when the saved session says the user is logged in. showFragment keeps one
 * back-stack entry per fragment class, and onBackPressed finishes the activity rather than leave
 * an empty container. The registered mobile and email fields hold values for the fragments to set
 * and read as the user moves between them.
 */
package com.welralor.gmapp.activitys;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.welralor.gmapp.R;
import com.welralor.gmapp.fragments.ForgotPasswordFragment;
import com.welralor.gmapp.fragments.LoginFragment;
import com.welralor.gmapp.fragments.RegisterFragment;
import com.welralor.gmapp.support.DialogHelper;
import com.welralor.gmapp.support.LoginPrefs;

public class LoginActivity extends AppCompatActivity  {

    private LoginPrefs sessionManager;
    private String registeredMobile;
    private String registeredEmail;
    private Fragment currentFragment;
    private boolean initialLoad;

    public void setRegisteredMobile(String registeredMobile) {
        this.registeredMobile = registeredMobile;
    }

    /**
     * Uses the fragment's class name as the back-stack name. If an entry with that name exists,
     * popBackStackImmediate with flags 0 pops down to it, leaves it on top and returns true, so no
     * new instance is added. Otherwise the fragment replaces the container and is pushed under
     * that name.
     */
    public void showFragment(Fragment showFragment) {
        String name = showFragment.getClass().getName();
        FragmentManager fm = getSupportFragmentManager();
        // only add the fragment if it is not already on the back stack
        if (!fm.popBackStackImmediate(name, 0)) {
            FragmentTransaction ft = fm.beginTransaction();
            // The first fragment shown from onCreate appears without animation; initialLoad is
            // cleared below after every call.
            if (!initialLoad) {
                ft.setCustomAnimations(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            }
            ft.replace(R.id.frameContainer,showFragment);
            ft.addToBackStack(name);
            ft.commit();
        }

        initialLoad = false;
    }

    public void setRegisteredEmail(String registeredEmail) {
        this.registeredEmail = registeredEmail;
    }

    public void launchMasterActivity(){
        Intent intent=new Intent(this,MasterActivity.class);
        startActivity(intent);
        finish();
    }

    public String getRegisteredMobile() {
        return registeredMobile;
    }

    public String getRegisteredEmail() {
        return registeredEmail;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (!isConnected) {
            new DialogHelper(this).showNoInternetDialog();
        }

        return isConnected;
    }

    @Override
    public void onBackPressed() {
       FragmentManager fm = getSupportFragmentManager();
        // With one entry left, popping it would leave the container blank, so the activity is
        // finished; super.onBackPressed still runs afterwards.
        if (fm.getBackStackEntryCount()==1) {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            // On API 21 and up, content is laid out behind the status bar.
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_login);
        // Set before the first showFragment so that call skips the slide animation.
        initialLoad = true;

        sessionManager = new LoginPrefs(this);
        if(sessionManager.isLoggedIn()){
            launchMasterActivity();
            // Stops here so no fragment is added to an activity that is already finishing.
            return;
        }

        currentFragment = null;
        showFragment(new RegisterFragment());


    }


    public void onHomeClicked(View view) {

        launchMasterActivity();

    }


    public void skipToMain(View view) {
        // Stores a logged-out session before opening MasterActivity, so the next launch shows the
        // register screen again.
        sessionManager.setLoggedIn(false);
        Toast.makeText(getApplicationContext(), "you can login from GtecActivity>menu>login", Toast.LENGTH_SHORT).show();
        Intent intent=new Intent(this,MasterActivity.class);
        startActivity(intent);
        finish();
    }

    public void viewForgotPAssword(View view) {
        showFragment(new ForgotPasswordFragment());
    }

    public void viewLoginClicked(View view){
        showFragment(new LoginFragment());
    }
    public void viewRegisterClicked(View view){
       showFragment(new RegisterFragment());
    }
}

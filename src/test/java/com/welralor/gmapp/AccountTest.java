/*
 * Robolectric tests of LoginActivity's register, OTP, login and forgot-password forms, and of the
 * MasterActivity drawer's login and logout item, run against a local backend. Each test gets a
 * freshly set-up LoginActivity and a LoginPrefs on the application context, drives the forms
 * through the Screens helpers, and checks the outcome through the session prefs, field errors,
 * toasts and the next started activity. OTP codes are read from the backend's log, and new
 * accounts use addresses made unique by newEmail().
 */
package com.welralor.gmapp;

import static com.welralor.gmapp.Screens.click;
import static com.welralor.gmapp.Screens.requests;
import static com.welralor.gmapp.Screens.type;
import static com.welralor.gmapp.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import com.welralor.gmapp.activitys.LoginActivity;
import com.welralor.gmapp.activitys.MasterActivity;
import com.welralor.gmapp.support.LoginPrefs;
import com.welralor.gmapp.support.SpinWinPrefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private LoginActivity activity;
    /**
     * Reads the same login prefs file the screens write, so assertions see the session they saved
     * or cleared.
     */
    private LoginPrefs session;

    /**
     * Started once for the class and shared by every test in it, so accounts registered by one
     * test are still there for the next.
     */
    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void launch() {
        // setup() takes the activity through create, start, resume and visible, so the first form
        // is on screen when the test begins.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        session = new LoginPrefs(RuntimeEnvironment.getApplication());
    }

    private static String newEmail() {
        return "user" + System.nanoTime() + "@mail.example";
    }

    /**
     * Fills all four register fields, the password always secret123, and presses Register; it does
     * not wait for the server's answer.
     */
    private void fillRegisterForm(String name, String mobile, String email) {
        type(activity, R.id.editTextName, name);
        type(activity, R.id.editTextMobile, mobile);
        type(activity, R.id.editTextEmail, email);
        type(activity, R.id.editTextPassword, "secret123");
        activity.findViewById(R.id.cirRegisterButton).performClick();
    }

    /**
     * Null while the layout shows no error; tests wait for it to turn non-null to know a server
     * reply has arrived.
     */
    private static CharSequence error(Activity activity, int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getError();
    }

    private static String otpFor(String email) {
        String otp = null;
        for (String line : Backend.log()) {
            if (line.startsWith("OTP for " + email + ": ")) {
                otp = line.substring(line.indexOf(": ") + 2);
            }
        }
        return otp;
    }

    /**
     * Class of the next activity the login screen started, or null when none was started or the
     * intent names no explicit component; each call takes that intent off Robolectric's queue.
     */
    private Class<?> nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? null
                : classOf(intent.getComponent().getClassName());
    }

    /**
     * An unknown class name fails the test instead of yielding null.
     */
    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Registers with a fixed name and mobile, then waits until the OTP view exists, which means
     * the server accepted the registration.
     */
    private void registerUpToOtp(String email) {
        fillRegisterForm("Nisha", "9847000001", email);
        waitFor(() -> activity.findViewById(R.id.otpView) != null);
    }

    @Test
    public void registerAndVerifyOtpLogsInWithAFreshSpinRound() {
        String email = newEmail();
        SpinWinPrefs spins = new SpinWinPrefs(activity);
        spins.setOffers("4,5,6");
        // Moves the stored spin count to 1; the final assertion expects 0, so logging in through
        // the OTP form must start a fresh spin round.
        spins.nextSpinValue();
        registerUpToOtp(email);
        // The OTP screen shows the address and mobile joined as "email / mobile".
        assertTrue(Screens.texts(activity.findViewById(R.id.frameContainer))
                .contains(email + " / 9847000001"));

        type(activity, R.id.otpView, otpFor(email));
        activity.findViewById(R.id.cirOtpButton).performClick();
        // The login screen finishing is the sign that the OTP was accepted and the next screen
        // started.
        waitFor(() -> activity.isFinishing());
        assertEquals(MasterActivity.class, nextStarted());
        assertTrue(session.isLoggedIn());
        assertEquals(email, session.getLoginEmail());
        assertEquals(0, spins.getCurrentSpin());
    }

    @Test
    public void leavingTheOtpFormBeforeItsAnswerComesIsSafe() {
        String email = newEmail();
        registerUpToOtp(email);
        type(activity, R.id.otpView, otpFor(email));
        activity.findViewById(R.id.cirOtpButton).performClick();
        // Backing out right after pressing verify means the server's answer arrives after the OTP
        // form is gone.
        activity.onBackPressed();
        // Waits until the backend has seen exactly one verify request for this email, then a
        // further second so its answer has time to be handled.
        waitFor(() -> requests("/control/verifyOtp", email) == 1);
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        // The late answer must neither log the user in nor disturb the register form now on
        // screen.
        assertFalse(session.isLoggedIn());
        assertTrue(activity.findViewById(R.id.cirRegisterButton).isShown());
    }

    // the form's button is ready again and the user is told
    private void assertToldOfNetworkError(int buttonId) {
        // Matches the toast text exactly; the reset afterwards stops the next check passing on
        // this same toast.
        waitFor(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(buttonId).isEnabled());
        ShadowToast.reset();
    }

    @Test
    public void whenTheServerFailsEachFormSaysSo() {
        String email = newEmail();
        registerUpToOtp(email);
        // Every request fails while the backend is down; the finally block brings it back so later
        // tests are unaffected even if an assertion fails.
        Backend.setDown(true);
        try {
            type(activity, R.id.otpView, otpFor(email));
            activity.findViewById(R.id.cirOtpButton).performClick();
            assertToldOfNetworkError(R.id.cirOtpButton);
            // Back from the OTP form returns to the register form, whose button is then checked
            // the same way, and after it the login form's.
            activity.onBackPressed();
            fillRegisterForm("Nisha", "9847000001", newEmail());
            assertToldOfNetworkError(R.id.cirRegisterButton);
            click(activity.findViewById(R.id.frameContainer), "Already registered? Login");
            type(activity, R.id.editTextEmail, "asha@mail.example");
            type(activity, R.id.editTextPassword, "secret123");
            activity.findViewById(R.id.cirLoginButton).performClick();
            assertToldOfNetworkError(R.id.cirLoginButton);
        } finally {
            Backend.setDown(false);
        }
    }

    @Test
    public void wrongOtpShowsTheErrorText() {
        String email = newEmail();
        registerUpToOtp(email);
        // Picks a code sure to differ from the real one: 1111, or 2222 when the real code is 1111.
        String wrong = otpFor(email).equals("1111") ? "2222" : "1111";
        type(activity, R.id.otpView, wrong);
        activity.findViewById(R.id.cirOtpButton).performClick();
        View error = activity.findViewById(R.id.textViewOtpError);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void registeringAKnownEmailShowsTheServersStatus() {
        // This address is already known to the backend; the email field shows the server's status
        // text.
        fillRegisterForm("Asha", "9847012345", "asha@mail.example");
        waitFor(() -> error(activity, R.id.textInputEmail) != null);
        assertEquals("Email already registered", error(activity, R.id.textInputEmail).toString());
        assertNull(activity.findViewById(R.id.otpView));
    }

    @Test
    public void invalidRegisterFieldsShowTheirErrorAndSendNothing() {
        String email = newEmail();
        fillRegisterForm("", "9847000001", email);
        assertEquals(activity.getString(R.string.error_field_required), error(activity, R.id.textInputName));
        fillRegisterForm("Nisha", "98470", email);
        assertEquals(activity.getString(R.string.err_msg_phone), error(activity, R.id.textInputMobile));
        fillRegisterForm("Nisha", "9847000001", "nisha@");
        assertEquals(activity.getString(R.string.err_msg_email), error(activity, R.id.textInputEmail));
        // Gives any request that was wrongly sent a chance to reach the backend before the count
        // for this email is checked to be zero.
        waitFor(() -> true);
        assertEquals(0, requests("/control/register_signup", email));
    }

    @Test
    public void loginWithAVerifiedUser() {
        click(activity.findViewById(R.id.frameContainer), "Already registered? Login");
        type(activity, R.id.editTextEmail, "asha@mail.example");
        type(activity, R.id.editTextPassword, "wrong-password");
        activity.findViewById(R.id.cirLoginButton).performClick();
        waitFor(() -> error(activity, R.id.textInputEmail) != null);
        assertEquals("Invalid Username or password", error(activity, R.id.textInputEmail).toString());

        type(activity, R.id.editTextPassword, "secret123");
        activity.findViewById(R.id.cirLoginButton).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(MasterActivity.class, nextStarted());
        assertEquals("1", session.getLoginId());
    }

    @Test
    public void forgotPassword() {
        View container = activity.findViewById(R.id.frameContainer);
        click(container, "Already registered? Login");
        click(container, "Forgot password?");
        type(activity, R.id.editTextEmail, "nobody@mail.example");
        activity.findViewById(R.id.cirForgotButton).performClick();
        waitFor(() -> error(activity, R.id.textInputEmail) != null);
        assertEquals("Email not registered", error(activity, R.id.textInputEmail).toString());

        type(activity, R.id.editTextEmail, "asha@mail.example");
        activity.findViewById(R.id.cirForgotButton).performClick();
        waitFor(() -> activity.findViewById(R.id.cirLoginButton) != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("asha@mail.example"));
    }

    @Test
    public void skipOpensMasterLoggedOutAndTheDrawerOffersLogin() {
        // A session saved before Skip must be cleared by it, so MasterActivity opens logged out.
        session.saveLogin("1", "asha@mail.example");
        click(activity.findViewById(R.id.frameContainer), "Skip");
        assertFalse(session.isLoggedIn());
        assertEquals(MasterActivity.class, nextStarted());
        MasterActivity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
        NavigationView drawer = master.findViewById(R.id.nav_view);
        // Logged out, the drawer item reads Login; the next test shows the same item reads Logout
        // once logged in.
        assertEquals("Login", drawer.getMenu().findItem(R.id.nav_login).getTitle().toString());
    }

    @Test
    public void logoutFromTheDrawerEndsTheSession() {
        session.saveLogin("1", "asha@mail.example");
        MasterActivity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
        NavigationView drawer = master.findViewById(R.id.nav_view);
        assertEquals("Logout", drawer.getMenu().findItem(R.id.nav_login).getTitle().toString());
        // Triggers the drawer item as a tap would; it must end the session and start
        // LoginActivity.
        drawer.getMenu().performIdentifierAction(R.id.nav_login, 0);
        assertFalse(session.isLoggedIn());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(master).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchingWhileLoggedInGoesStraightToMaster() {
        session.saveLogin("1", "asha@mail.example");
        // Rebuilt after saving the session, since the activity from launch() started with none; a
        // logged-in start finishes at once and starts MasterActivity.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(MasterActivity.class, nextStarted());
    }
}

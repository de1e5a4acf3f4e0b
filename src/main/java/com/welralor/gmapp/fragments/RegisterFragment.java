/*
 * Runs the sign-up form inside LoginActivity. The four fields (name, mobile, email and password)
 * are checked as the user types and again, in order, on submit, and a valid form is posted to the
 * backend. A reply whose msg.id is "200" stores the name in LoginPrefs, hands the email and mobile
 * to LoginActivity and shows an OtpFragment. Any other id puts the server's data.status text on
 * the email field. activity is set in onAttach and cleared in onDetach, and the network callbacks
 * return early once it is null.
 */
package com.welralor.gmapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welralor.gmapp.R;
import com.welralor.gmapp.activitys.LoginActivity;
import com.welralor.gmapp.support.InputValidator;
import com.welralor.gmapp.support.LoginPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterFragment extends android.support.v4.app.Fragment {
    private TextInputLayout nameLayout, mobileLayout, emailLayout, passwordLayout;
    private EditText nameEdit, mobileEdit, emailEdit, passwordEdit;
    private InputValidator formValidator;
    private CircularProgressButton submitButton;
    /**
     * Cast to LoginActivity for the network check, the registered email and mobile, and
     * showFragment, so the host must be a LoginActivity.
     */
    private android.support.v4.app.FragmentActivity activity;
    /**
     * Built from activity in bindViews; only setLoginName is used here, on a successful reply.
     */
    private LoginPrefs sessionManager;

    public RegisterFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_register, container, false);
        return bindViews(fragmentView);
    }

    /**
     * formValidator and sessionManager are both built from activity, so onAttach(Context) must have run
     * before this.
     */
    private View bindViews(final View fragmentView) {
        nameLayout = fragmentView.findViewById(R.id.textInputName);
        mobileLayout = fragmentView.findViewById(R.id.textInputMobile);
        emailLayout = fragmentView.findViewById(R.id.textInputEmail);
        passwordLayout = fragmentView.findViewById(R.id.textInputPassword);
        nameEdit = fragmentView.findViewById(R.id.editTextName);
        mobileEdit = fragmentView.findViewById(R.id.editTextMobile);
        emailEdit = fragmentView.findViewById(R.id.editTextEmail);
        passwordEdit = fragmentView.findViewById(R.id.editTextPassword);
        // One validator serves both the per-field watchers and submitRegistration, so live checks
        // and submit-time checks use the same rules and messages.
        formValidator = new InputValidator(activity);
        // Each watcher keeps the EditText it was added to, so afterTextChanged can tell which
        // field fired by its view id.
        nameEdit.addTextChangedListener(new RegisterTextWatcher(nameEdit));
        mobileEdit.addTextChangedListener(new RegisterTextWatcher(mobileEdit));
        emailEdit.addTextChangedListener(new RegisterTextWatcher(emailEdit));
        passwordEdit.addTextChangedListener(new RegisterTextWatcher(passwordEdit));
        submitButton =  fragmentView.findViewById(R.id.cirRegisterButton);
        sessionManager = new LoginPrefs(activity);


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegistration();
            }
        });
        return fragmentView;
    }


    /**
     * The four checks are joined with &&, so they stop at the first failure. With an empty name,
     * only the name error is set, and phone, email and password are not examined on that click.
     * registerUser runs only when all four pass.
     */
    private void submitRegistration() {
        // Validate the 4 Fields
        if (formValidator.validateNotEmpty(nameLayout, nameEdit, getString(R.string.error_field_required))
                && formValidator.validatePhone(mobileLayout, mobileEdit, getString(R.string.err_msg_phone))
                && formValidator.validateEmail(emailLayout, emailEdit, getString(R.string.err_msg_email))
                && formValidator.validatePassword(passwordLayout, passwordEdit, getString(R.string.err_msg_password))) {
                // registerUser takes name, email, mobile, password, an order that differs from the
                // form's. Swapping two of these String arguments would still compile but would
                // send a value under the wrong form key.
                registerUser(nameEdit.getText().toString(),
                        emailEdit.getText().toString(),
                        mobileEdit.getText().toString(),
                        passwordEdit.getText().toString());

        }
    }

    private void registerUser(final String name, final String email, final String mobile, final String password) {
        // startAnimation() runs before the network check, so the offline branch pairs it with hideLoading at
        // once.
        submitButton.startAnimation();
        // Offline, no request is made and no message is shown; the button simply returns to its
        // idle state.
        if(!((LoginActivity)activity).isNetworkAvailable()){
            hideLoading();
        }
        else {
        final String url = "https://backend.example/control/register_signup";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that arrives after onDetach is dropped, since the LoginActivity
                        // casts below need a non-null activity.
                        if (activity == null) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject jsonObjectMsg = jsonObject.getJSONObject("msg");
                            String id = jsonObjectMsg.getString("id");
                            String message = jsonObjectMsg.getString("msg");

                            // msg.id is compared as a string, and org.json's getString converts a
                            // numeric 200 to "200", so either form matches.
                            if (id.equals("200")) {
                                // hideLoading is not called on this branch, so the button is left
                                // animating while showFragment brings up the OTP step, which reads
                                // the email and mobile set here.
                                sessionManager.setLoginName(name);
                                ((LoginActivity) activity).setRegisteredEmail(email);
                                ((LoginActivity) activity).setRegisteredMobile(mobile);
                                ((LoginActivity) activity).showFragment(new OtpFragment());


                            }


                            else {
                                hideLoading();
                                // The failure reply must carry a data object with a status string.
                                // If either is missing, getJSONObject or getString throws and the
                                // catch below shows the exception text instead.
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                emailLayout.setError(jsonObjectData.getString("status"));
                            }


                        } catch (Exception e) {
                            hideLoading();
                            // The toast shows the exception's toString, so a parse failure appears
                            // as raw JSONException text.
                            Toast.makeText(activity, "" + e, Toast.LENGTH_LONG).show();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // After detach, the error is only printed; the button reset and the toast are
                // skipped.
                if (activity == null) return;
                hideLoading();
                Toast.makeText(activity, "Network Error", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Form field keys sent in the POST body; the mobile value goes under mobileNumber.
                Map params = new HashMap();
                params.put("name", name);
                params.put("mobileNumber", mobile);
                params.put("password", password);
                params.put("email", email);


                return params;
            }


        };

        // A new request queue is created from activity for each submission.
        Volley.newRequestQueue(activity).add(stringRequest);
    }
    }


    private void hideLoading() {
        submitButton.revertAnimation();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            // Only an Activity context is kept, and the cast assumes a support FragmentActivity
            // host.
            this.activity = (android.support.v4.app.FragmentActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The null checks in the Volley callbacks test for this cleared value.
        this.activity = null;
    }
    // Handles automatic validation of fields, called from afterTextChanged()
    private class RegisterTextWatcher implements TextWatcher {
        // Class to handle Automatic Validation of Fields on each text change

        private View view;

        /**
         * The view stored here is the EditText the watcher was registered on in bindViews.
         */
        private RegisterTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Empty text skips validation, so clearing a field while typing calls no validator. An
            // empty field is only reported by submitRegistration.
            if (!((EditText) view).getText().toString().equals("")) {
                // Each case, keyed by the field's view id, runs the same validator and message as
                // the matching step in submitRegistration.
                switch (view.getId()) {
                    case R.id.editTextName:
                        formValidator.validateNotEmpty(nameLayout, nameEdit, getString(R.string.error_field_required));
                        break;

                    case R.id.editTextMobile:
                        formValidator.validatePhone(mobileLayout, mobileEdit, getString(R.string.err_msg_phone));

                        break;

                    case R.id.editTextEmail:
                        formValidator.validateEmail(emailLayout, emailEdit, getString(R.string.err_msg_email));
                        break;

                    case R.id.editTextPassword:
                        formValidator.validatePassword(passwordLayout, passwordEdit, getString(R.string.err_msg_password));
                        break;


                }
            }
        }
    }

}

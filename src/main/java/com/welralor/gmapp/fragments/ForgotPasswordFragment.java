/*
 * Collects an email, checks it and posts it to the backend's forgotPassword endpoint, reporting
 * the outcome through the host activity. onAttach stores the host before onCreateView runs, so the
 * validator and the request callbacks have an activity to use; onDetach clears it. A tap runs
 * attemptReset, which sends only when both the network check and the email check pass.
 * sendResetRequest then keeps the button animating until a reply or error arrives and, on success,
 * asks the host to show the login fragment.
 */
package com.welralor.gmapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the backend to send a new password to a registered email. Shown by LoginActivity, which
 * the casts rely on.
 */
public class ForgotPasswordFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; the toasts, the validator, the casts and the
     * request queue all go through it.
     */
    private FragmentActivity mActivity;
    private EditText emailField;
    private TextInputLayout emailLayout;
    private CircularProgressButton forgotButton;
    private InputValidator validator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        emailField = view.findViewById(R.id.editTextEmail);
        emailLayout = view.findViewById(R.id.textInputEmail);
        forgotButton = view.findViewById(R.id.cirForgotButton);
        // Depends on onAttach having already set mActivity, which the fragment lifecycle does
        // before onCreateView.
        validator = new InputValidator(mActivity);

        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptReset();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Only an Activity context is kept, and the cast takes it to be a FragmentActivity.
        if (activity instanceof Activity) {
            this.mActivity = (FragmentActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    private void attemptReset() {
        // The network check runs first, so offline the no-internet dialog shows and the email
        // isn't validated at all.
        if (((LoginActivity) mActivity).isNetworkAvailable()
                && validator.validateEmail(emailLayout, emailField, getString(R.string.err_msg_email))) {
            sendResetRequest(emailField.getText().toString());
        }
    }

    // msg.id "200": the email is registered and the server's msg is toasted; any other id puts
    // msg under the email field.
    private void sendResetRequest(final String email) {
        // The button spins from here until the success, parse-failure or transport-error path
        // reverts it.
        forgotButton.startAnimation();

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/control/forgotPassword",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject msgObject = jsonObject.getJSONObject("msg");
                            String msgCode = msgObject.getString("id");
                            String msgDescription = msgObject.getString("msg");

                            // Reverted before branching, so both the "200" path and the error-id
                            // path restore the button.
                            forgotButton.revertAnimation();
                            if (msgCode.equals("200")) {
                                Toast.makeText(mActivity, msgDescription, Toast.LENGTH_LONG).show();
                                ((LoginActivity) mActivity).showFragment(new LoginFragment());
                            } else {
                                emailLayout.setError(msgDescription);
                            }

                        } catch (Exception e) {
                            // A body that isn't JSON, or lacks msg.id or msg.msg, throws before
                            // the revert above, so the button is restored here too.
                            forgotButton.revertAnimation();
                            Toast.makeText(mActivity, "" + e, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // A transport failure only restores the button; the user sees no message.
                        forgotButton.revertAnimation();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The email as typed is sent as the only form field.
                params.put("email", email);
                return params;
            }
        };
        // A new request queue is built from the host activity for each request.
        Volley.newRequestQueue(mActivity).add(postRequest);
    }
}

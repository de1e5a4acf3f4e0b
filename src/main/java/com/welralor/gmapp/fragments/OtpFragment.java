package com.welralor.gmapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.arvind.otpview.OTPView;
import com.welralor.gmapp.R;
import com.welralor.gmapp.activitys.LoginActivity;
import com.welralor.gmapp.activitys.MasterActivity;
import com.welralor.gmapp.support.LoginPrefs;
import com.welralor.gmapp.support.SpinWinPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class OtpFragment extends android.support.v4.app.Fragment {

    /**
     * Host activity, set in onAttach(Context) and cleared in onDetach(). The code below casts it to
     * LoginActivity, so this fragment only works inside LoginActivity.
     */
    android.support.v4.app.FragmentActivity activity;
    private OTPView otpView;
    private TextView emailText,errorText;
    private LoginPrefs sessionManager;
    private CircularProgressButton submitButton;


    public OtpFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_otp, container, false);
        return bindViews(fragmentView);
    }

    /**
     * activity must already be set by onAttach(Context). LoginPrefs is built from it, and the
     * LoginActivity calls at the end dereference it.
     */
    private View bindViews(final View fragmentView) {
        sessionManager = new LoginPrefs(activity);
         otpView = fragmentView.findViewById(R.id.otpView);
        emailText = fragmentView.findViewById(R.id.textviewEmail);
        submitButton = fragmentView.findViewById(R.id.cirOtpButton);
        errorText = fragmentView.findViewById(R.id.textViewOtpError);


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOtp();
            }
        });
        // The label shows the registered email followed by the mobile. submitOtp sends the email
        // alone.
        emailText.setText(((LoginActivity) activity).getRegisteredEmail() +" / "+((LoginActivity) activity).getRegisteredMobile());
        return fragmentView;
    }

    /**
     * A reply counts as success only when msg.id is "200". It must then carry a data array whose
     * first object has userId. A missing key throws and ends in the catch below.
     */
    private void verifyOtp(final String otp, final String email) {

        // startAnimation() runs before the network check, so the offline branch has to call hideLoading
        // straight away.
        submitButton.startAnimation();

        if(!((LoginActivity) activity).isNetworkAvailable()){
            hideLoading();
        }
        else {
            final String url = "https://backend.example/control/verifyOtp";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (activity == null) return;
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                JSONObject jsonObjectMsg = jsonObject.getJSONObject("msg");
                                String id = jsonObjectMsg.getString("id");
                                String message = jsonObjectMsg.getString("msg");


                                if (id.equals("200")) {

                                    JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                                    JSONObject jsonObjectData = jsonArrayData.getJSONObject(0);
                                    String userId = jsonObjectData.getString("userId");


                                    SpinWinPrefs spinWinPrefs = new SpinWinPrefs(getContext());
                                    spinWinPrefs.reset();

                                    sessionManager.saveLogin(userId,email);
                                    hideLoading();
                                    OtpFragment.this.startActivity(new Intent(activity,MasterActivity.class));
                                    // Finishing the host means Back from MasterActivity does not
                                    // return to this login screen.
                                    activity.finish();
                                } else {
                                    hideLoading();
                                    // Any id other than "200" only reveals the fixed error text.
                                    // The server's msg is read but never shown.
                                    errorText.setVisibility(View.VISIBLE);
                                }


                            } catch (Exception e) {
                                // Reached on malformed JSON or a missing key. The raw exception
                                // text is what the user sees.
                                hideLoading();
                                Toast.makeText(activity, "" + e, Toast.LENGTH_LONG).show();

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    if (activity == null) return;
                    hideLoading();
                    Toast.makeText(activity, "Network Error", Toast.LENGTH_LONG).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map params = new HashMap();
                    params.put("otp", otp);
                    params.put("email", email);

                    return params;
                }


            };

            Volley.newRequestQueue(activity).add(stringRequest);
        }
    }

    private void hideLoading() {
        submitButton.revertAnimation();
    }

    /**
     * Method to collect data from the form, validate them and send it to the backend
     */
    private void submitOtp() {
        // When offline, a click does nothing and shows no message. verifyOtp checks the network
        // again, and the OTP is sent only when otpView.hasValidOTP() returns true.
        if(((LoginActivity)activity).isNetworkAvailable()){
            if (otpView.hasValidOTP()) {
                verifyOtp(otpView.getOTP(), ((LoginActivity) activity).getRegisteredEmail());
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null if the context is not an Activity, and every later use of it then
        // fails.
        if (context instanceof Activity){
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
        this.activity = null;
    }

}

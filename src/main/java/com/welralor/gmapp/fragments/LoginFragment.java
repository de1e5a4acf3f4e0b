/*
 * Signs a user in. attemptLogin checks the network and validates the email and password fields.
 * login posts them to the server; on a "200" answer it passes the returned user id and the email
 * to LoginPrefs, opens MasterActivity and finishes the host. FieldWatcher re-runs a field's
 * validator as the user types. The button's progress animation starts with each login and reverts
 * on every outcome, and the host must be a LoginActivity for the network checks.
 */
package com.welralor.gmapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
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
import com.welralor.gmapp.activitys.MasterActivity;
import com.welralor.gmapp.support.InputValidator;
import com.welralor.gmapp.support.LoginPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginFragment extends Fragment {
	
	private android.support.v4.app.FragmentActivity mActivity;
	private EditText emailField;
	private EditText passwordField;
	private CircularProgressButton loginButton;
	private TextInputLayout emailLayout;
	private TextInputLayout passwordLayout;

	private InputValidator validator;
	private LoginPrefs session;
	
	/**
	 * Expects inputs already validated by attemptLogin. The animation starts before the network
	 * check, so the offline path reverts it at once.
	 */
	private void login (final String email, final String password) {
		
		loginButton.startAnimation();
		// Throws unless the host is a LoginActivity.
		final boolean status = ((LoginActivity) mActivity).isNetworkAvailable();
		if (!status) {

			hideProgress();
			
		} else {
			
				StringRequest postRequest = new StringRequest(Request.Method.POST, "https://app.example/control/login_user",
						new Response.Listener<String>()
						{
							@Override
							public void onResponse(String response) {
								if (mActivity == null) return;
								try {
									
									JSONObject jsonObject = new JSONObject(response);
									JSONObject msgObject = jsonObject.getJSONObject("msg");
									String msgCode = msgObject.getString("id");
									String msgDescription = msgObject.getString("msg");

									// The status code is a string inside "msg", compared as text.
									if (msgCode.equals("200")) {

										JSONArray user_array = jsonObject.getJSONArray("data");
										// Only the first user object is read; an empty data array
										// throws into the catch block, which reverts the button
										// and shows a toast.
										JSONObject jsonUser = user_array.getJSONObject(0);
										String userId = jsonUser.getString("userId");

										// Stores the server's user id with the email as typed, not
										// a value returned by the server.
										session.saveLogin(userId, email);
										
										hideProgress();
										startActivity(new Intent(mActivity, MasterActivity.class));
										// Finishing the host removes it from the back stack, so
										// Back from MasterActivity does not return here.
										mActivity.finish();
									} else {
										
										hideProgress();
										// Any non-200 answer marks the email field, whichever
										// credential was wrong.
										emailLayout.setError("Invalid Username or password");
									}
									
								} catch (Exception e) {
									hideProgress();
									Toast.makeText(mActivity, ""+e, Toast.LENGTH_LONG).show();
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								error.printStackTrace();
								if (mActivity == null) return;
								hideProgress();
								Toast.makeText(mActivity, "Network Error", Toast.LENGTH_LONG).show();
							}
						}
				) {
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						// Sent as form fields in the POST body; the email is sent under the key
						// "userName".
						params.put("userName", email);
						params.put("password", password);
						return params;
					}
				};
				Volley.newRequestQueue(mActivity).add(postRequest);
					
		}
	}
	
	private void hideProgress() {
		// Returns the progress button to its normal state.
		loginButton.revertAnimation();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_login, container, false);
		return initViews(view);
	}

	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		if (activity instanceof Activity) {
			// Assumes a support FragmentActivity host; login and attemptLogin further cast it to
			// LoginActivity.
			this.mActivity = (android.support.v4.app.FragmentActivity) activity;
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
		// Callbacks arriving after detach see null and return early.
		mActivity = null;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	public View initViews (View view) {
		
		// LoginPrefs and InputValidator are built from mActivity, so onAttach must run first,
		// which the fragment lifecycle does before onCreateView.
		session = new LoginPrefs(mActivity);

		emailField = (EditText) view.findViewById(R.id.editTextEmail);
		passwordField = (EditText) view.findViewById(R.id.editTextPassword);
		emailLayout = (TextInputLayout) view.findViewById(R.id.textInputEmail);
		passwordLayout = (TextInputLayout) view.findViewById(R.id.textInputPassword);
		loginButton = (CircularProgressButton) view.findViewById(R.id.cirLoginButton);
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptLogin();
			}
		});
		
		validator = new InputValidator(mActivity);
		
		// Each watcher keeps its own field, and its switch uses that field's id to pick the
		// validator.
		emailField.addTextChangedListener(new LoginFragment.FieldWatcher(emailField));
		passwordField.addTextChangedListener(new LoginFragment.FieldWatcher(passwordField));

		
		return view;
	}
	
	public void attemptLogin () {
		// Short-circuits in order: offline skips both validators, so no field errors show, and an
		// invalid email leaves the password unchecked.
		boolean valid = ((LoginActivity) mActivity).isNetworkAvailable();
		valid = valid && validator.validateEmail(emailLayout, emailField
					, getString(R.string.err_msg_email));

		valid = valid && validator.validatePassword(passwordLayout, passwordField
					, getString(R.string.err_msg_password));

		if (valid) {
			// Passes the raw field text; login checks the network again before sending.
			login(emailField.getText().toString(), passwordField.getText().toString());
		}
	}
	
	
	// Re-validates a field as soon as it has some text.
	private class FieldWatcher implements TextWatcher {

		private View view;

		private FieldWatcher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }

		@Override
		public void afterTextChanged(Editable s) {
			// An empty field is skipped, so clearing it does not run its validator.
			if (!((EditText) view).getText().toString().equals("")) {
				// Only the email and password ids have cases; any other view is ignored.
				switch (view.getId()) {

					case R.id.editTextEmail:
						validator.validateEmail(emailLayout, emailField
								, getString(R.string.err_msg_email));
						break;
					case R.id.editTextPassword:
						validator.validatePassword(passwordLayout, passwordField
								, getString(R.string.err_msg_password));
						break;
				}
			}
		}
	}
	
}

/*
 * Validates a three-field contact form, posts it to the backend and shows a result dialog that
 * leads back to MasterActivity. onCreate binds the views and wires the submit button to
 * submitForm. submitForm gates on the validator and the connectivity check before sendForm builds
 * the POST. getFormTitle and getFormUrl are the only hooks: onCreate reads the title and sendForm
 * reads the address, so a subclass changes both just by overriding them. The static
 * isNetworkAvailable is also called by other screens before their own requests.
 */
package com.welralor.gmapp.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welralor.gmapp.R;
import com.welralor.gmapp.support.DialogHelper;
import com.welralor.gmapp.support.InputValidator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a name, a mobile number and a message to the backend. FeedbackActivity reuses this form
 * with its own title and path.
 */
public class EnquiryActivity extends AppCompatActivity {

    /**
     * Each field has its layout, which the validator is handed alongside the text box it checks.
     */
    private TextInputLayout nameLayout, mobileLayout, messageLayout;
    private EditText nameEdit, mobileEdit, messageEdit;
    private CircularProgressButton submitButton;
    private InputValidator formValidator;

    /**
     * Read once in onCreate to set the screen title.
     */
    protected String getFormTitle() {
        return "Enquiry";
    }

    /**
     * Read on each send, so an override applies to every submission.
     */
    protected String getFormUrl() {
        return "https://backend.example/control/enquiry";
    }

    /**
     * The screens that post to the backend share this check: offline, it shows the
     * no-internet dialog and returns false.
     */
    static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null NetworkInfo means no active network; a network that is still connecting also
        // counts as connected, so a request can still go out and end in the error listener.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (!isConnected) {
            // The dialog is shown here as a side effect, so callers only need to test the returned
            // boolean.
            new DialogHelper(activity).showNoInternetDialog();
        }

        return isConnected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry);
        // Uses the overridable title, while the layout stays activity_enquiry for subclasses too.
        setTitle(getFormTitle());

        nameLayout = findViewById(R.id.textInputName);
        mobileLayout = findViewById(R.id.textInputMobile);
        messageLayout = findViewById(R.id.textInputMessage);
        nameEdit = findViewById(R.id.editTextName);
        mobileEdit = findViewById(R.id.editTextMobile);
        messageEdit = findViewById(R.id.editTextMessage);
        submitButton = findViewById(R.id.cirSubmitButton);
        formValidator = new InputValidator(this);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
    }

    private void submitForm() {
        // The && chain stops at the first false: a blank name means the phone and message aren't
        // checked. The connectivity check, with its dialog, runs only once all three fields have
        // passed.
        if (formValidator.validateNotEmpty(nameLayout, nameEdit, getString(R.string.error_field_required))
                && formValidator.validatePhone(mobileLayout, mobileEdit, getString(R.string.err_msg_phone))
                && formValidator.validateNotEmpty(messageLayout, messageEdit, getString(R.string.error_field_required))
                && isNetworkAvailable(this)) {
            // The text is read at tap time and handed on as final values, so edits made after
            // tapping don't change what getParams sends.
            sendForm(nameEdit.getText().toString(),
                    mobileEdit.getText().toString(),
                    messageEdit.getText().toString());
        }
    }

    private void sendForm(final String name, final String mobile, final String message) {
        // Each outcome below, whether success, unparsable reply or transport error, reverts this
        // animation.
        submitButton.startAnimation();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, getFormUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Reverted first, so the button is restored whatever the body holds.
                            submitButton.revertAnimation();

                            JSONObject jsonObj = new JSONObject(response);
                            String responseCode = jsonObj.getJSONObject("msg").getString("id");

                            // Only the string "200" in msg.id counts as sent; any other id shows
                            // the failure dialog.
                            if (responseCode.equals("200")) {
                                showResultDialog("Success", "Thank you, your message has been sent.");
                            } else {
                                showResultDialog("Failed", "Unable to send data, please try again later");
                            }

                        } catch (Exception e) {
                            submitButton.revertAnimation();
                            // Reached when the body isn't JSON or lacks msg.id; the exception's
                            // own text is shown.
                            Toast.makeText(EnquiryActivity.this, "" + e, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        submitButton.revertAnimation();
                        // A transport error gives the same dialog as a non-200 reply.
                        showResultDialog("Failed", "Unable to send data, please try again later");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as the form-encoded POST body under the keys name,
                // mobileNumber and message.
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", name);
                params.put("mobileNumber", mobile);
                params.put("message", message);
                return params;
            }
        };

        Volley.newRequestQueue(this).add(stringRequest);
    }

    // As in CentreActivity: Ok goes back to MasterActivity.
    private void showResultDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EnquiryActivity.this);
        // Not cancelable, so Back or a tap outside can't dismiss it; Ok is the only way out, and
        // success and failure both lead to MasterActivity.
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(EnquiryActivity.this, MasterActivity.class));
                    }
                })
                .setCancelable(false);

        builder.show();
    }
}

/*
 * Lets the user pick a centre, either through four linked spinners (country, state, district,
 * centre) or by a nearest-centre lookup from the device location. Picking a spinner item resets
 * the next level down and starts a DataFetchTask with a URL, a form-encoded body and a type code;
 * the task's handleResponse refills the matching list and notifies its adapter. Each list keeps a
 * disabled placeholder with id 0 at index 0. With no ACTION_NAME extra, a chosen centre opens
 * OneCentreActivity. Otherwise the personal-details card collects a name and mobile number,
 * submitForm posts them through Volley, and a success or failure dialog leads on to
 * MasterActivity.
 */
package com.welralor.gmapp.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welralor.gmapp.R;
import com.welralor.gmapp.models.Choice;
import com.welralor.gmapp.models.ContentItem;
import com.welralor.gmapp.support.DialogHelper;
import com.welralor.gmapp.support.InputValidator;
import com.welralor.gmapp.support.LocationHelper;
import com.welralor.gmapp.support.LoginPrefs;
import com.welralor.gmapp.support.SpinWinPrefs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Selection state lives in fields shared by the spinner listeners, the background fetch tasks and
 * the submit path, so a task's result can change what a later click sends.
 */
public class CentreActivity extends AppCompatActivity {

    /**
     * Besides starting the fetch, this button's label marks the mode: redeemRequestClicked
     * compares it to the recommender string to pick which request to send.
     */
    private Button fetchCentreButton;
    /**
     * Null means plain browse mode. Any non-null value sends both a spinner pick and a
     * nearest-centre result to the personal-details card instead of OneCentreActivity.
     */
    private String actionName;
    private CardView centreSelectorCard;
    private CardView personalDetailsCard;

    private EditText nameEditText;
    private EditText mobileEditText;
    private TextInputLayout nameInputLayout;
    private TextInputLayout mobileInputLayout;
    private TextView selectedCentreTextView;


    /**
     * Set only in COURSE_RECOMMENDER mode, from the intent extra, with -1 when the extra is
     * absent. In other modes it keeps the int default of 0.
     */
    private int recommendedCourseId;

    /**
     * Created only in showPersonalDetails. The text watchers and redeemRequestClicked call it, so
     * that method must have run first.
     */
    private InputValidator formValidator;

    /**
     * Bound in showPersonalDetails. submitForm starts its progress animation and stopRedeemLoading
     * reverts it.
     */
    private CircularProgressButton redeemButton;

    /**
     * These adapters wrap the item lists declared below. handleResponse changes the lists in place
     * and then calls notifyDataSetChanged so the spinners redraw.
     */
    public ArrayAdapter<Choice> centreAdapter;
    public ArrayAdapter<Choice> stateAdapter;
    public ArrayAdapter<Choice> countryAdapter;


    /**
     * Re-validates one form field after every edit, choosing the rule by the id of the view it was
     * created for.
     */
    private class FieldValidationWatcher implements TextWatcher {
        private View watchedView;

        private FieldValidationWatcher(View watchedView) {
            this.watchedView = watchedView;
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        /*
        We are checking validation onChanged
         */
        public void afterTextChanged(Editable s) {

            // Empty text is skipped, so clearing a field shows no error at once. An empty name is
            // still caught by validateNotEmpty when redeem is pressed.
            if(!((EditText) watchedView).getText().toString().equals("")) {
                // Only the mobile and name ids have rules. Any other view id falls through and
                // nothing is checked.
                switch (watchedView.getId()) {

                    case R.id.editTextMobile:
                        formValidator.validatePhone(mobileInputLayout, mobileEditText, getString(R.string.err_msg_phone));
                        break;

                    case R.id.editTextName:
                        formValidator.validateNotEmpty(nameInputLayout, nameEditText, getString(R.string.error_field_required));

                }
            }

        }

    }

    /**
     * Recreated on each location request, in getLocation and again after the permission reply.
     */
    private LocationHelper locationHelper;
    /**
     * Holds the dialog of the most recently started DataFetchTask. onPreExecute assigns it and
     * handleResponse dismisses it.
     */
    private ProgressDialog progressDialog;

    Spinner countrySpinner
            ,stateSpinner
            ,districtSpinner
            ,centreSpinner;

    /**
     * Ids are kept as decimal strings built from Choice ids, for example 7 becomes "7". The reset
     * methods set them back to "0". selectedCentreName is set by the centre spinner or by a
     * nearest-centre result.
     */
    String selectedCountryId
            ,selectedStateId
            ,selectedDistrictId
            ,selectedCentreId
            ,selectedCentreName;

    /**
     * Filled by getLocation before the nearest lookup. The permission callback uses local
     * variables of the same names instead.
     */
    double longitude
            ,latitude;

    public ArrayAdapter<Choice> districtAdapter;
    public int selectedPosition = 0;


    /**
     * Backing lists for the four adapters. Index 0 always holds a placeholder with id 0, and the
     * spinner listeners treat position 0 as "nothing chosen".
     */
    protected ArrayList<Choice> districtItems = new ArrayList<Choice>();
    protected ArrayList<Choice> centreItems = new ArrayList<Choice>();
    protected ArrayList<Choice> stateItems = new ArrayList<Choice>();
    protected ArrayList<Choice> countryItems = new ArrayList<Choice>();


    /**
     * Sends six form fields built from the login prefs, the chosen centre and the form, with the
     * course id as decimal text (12 becomes "12"). The "recommendedCourse" tag takes no extra step
     * on success beyond the dialog.
     */
    private void sendRecommendedCourse(int courseId,String centreId,String mobileNumber,String studentName){
        LoginPrefs loginPrefs = new LoginPrefs(this);


        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("emailId",loginPrefs.getLoginEmail());
        postMap.put("userId",loginPrefs.getLoginId());
        postMap.put("CourseId",courseId+"");
        postMap.put("centreId",centreId);
        postMap.put("mobileNumber",mobileNumber);
        postMap.put("name",studentName);


        submitForm("https://backend.example/control/sentRecommendedCourse",postMap, "recommendedCourse");
    }


    /**
     * Sends the user id, mobile number, centre id and the spin id held in SpinWinPrefs. The
     * "spinWinOffer" tag makes a successful reply mark the offer as redeemed.
     */
    private void redeemSpinWinOffer(String centreId,String mobileNumber){
        LoginPrefs loginPrefs = new LoginPrefs(this);

        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("userId",loginPrefs.getLoginId());
        postMap.put("mobileNumber",mobileNumber);
        postMap.put("centreId",centreId);

        SpinWinPrefs spinWinPrefs = new SpinWinPrefs(this);
        postMap.put("spinId",spinWinPrefs.getSpinnerSpinId());

        submitForm("https://backend.example/control/redeemOffer",postMap, "spinWinOffer");
    }

    /**
     * Posts requestParams as a form to apiUrl. With no network, isNetworkAvailable has already
     * shown its dialog, so nothing is sent and the button is not animated. The reply must look
     * like {"msg":{"id":...,"msg":...}}, and only an id of "200" counts as success.
     */
    private void submitForm(final String apiUrl,final Map<String,String> requestParams,final String responseType) {
        if (isNetworkAvailable()) {

            redeemButton.startAnimation();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, apiUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                // The button is reverted before parsing, so the loading state ends
                                // whatever the reply holds.
                                stopRedeemLoading();

                                JSONObject jsonObj = new JSONObject(response);

                                JSONObject responseObj = jsonObj.getJSONObject("msg");
                                String responseCode = responseObj.getString("id");
                                // A reply without the inner msg key throws here and so ends in the
                                // failure dialog.
                                responseObj.getString("msg");


                                if(responseCode.equals("200")){

                                    // Only the redeem path stores the redeemed flag, and it does
                                    // so before the success dialog appears.
                                    if(responseType.equals("spinWinOffer")){
                                        SpinWinPrefs spinWinPrefs = new SpinWinPrefs(CentreActivity.this);
                                        spinWinPrefs.setRedeemed(true);
                                    }

                                    showSuccessDialog();
                                }else{
                                    showFailureDialog();
                                }

                            } catch (Exception e) {
                                // Any reply that is not the expected JSON shape, or is missing a
                                // key, lands here and is reported as a failure.
                                stopRedeemLoading();
                                showFailureDialog();
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Covers transport errors and HTTP error statuses that Volley reports
                            // to its error listener.
                            error.printStackTrace();
                            stopRedeemLoading();
                            showFailureDialog();

                        }
                    }
            ) {

                @Override
                protected Map<String, String> getParams() {

                    // Volley sends this map as the form-encoded POST body.
                    return requestParams;
                }


            };

            // Creates a new request queue for each submission.
            Volley.newRequestQueue(CentreActivity.this).add(stringRequest);

        }
    }


    /**
     * SPIN_WIN and COURSE_RECOMMENDER each set their own button label. Any other non-null
     * ACTION_NAME leaves the label as it is but still turns on the details flow, and
     * redeemRequestClicked then takes the spin-win branch.
     */
    private void handleIntentAction(Intent intent){

        //GET all Extra from Intent
        actionName = intent.getStringExtra("ACTION_NAME");

        if(actionName != null){

            // set Button Text Accordingly
            if(actionName.equals("SPIN_WIN")) {
                fetchCentreButton.setText(R.string.spin_win_select_centre);

            }else if(actionName.equals("COURSE_RECOMMENDER")){
                // Read only for the recommender flow. -1 stands for a missing
                // SELECTED_COURSE_FROM_RECOMMENDER extra.
                recommendedCourseId = intent.getIntExtra("SELECTED_COURSE_FROM_RECOMMENDER",-1);
                fetchCentreButton.setText(R.string.recommender_select_centre);
            }

        }
    }


    /**
     * Puts the spinner back on its placeholder and sets the stored id to "0", so a stale id from
     * an earlier pick is not kept.
     */
    private void resetStateSelection() {
        stateSpinner.setSelection(0);
        selectedStateId = "0";
    }

    private void resetDistrictSelection() {
        districtSpinner.setSelection(0);
        selectedDistrictId = "0";
    }

    private void resetCentreSelection() {
        centreSpinner.setSelection(0);
        selectedCentreId = "0";
    }


    private void stopRedeemLoading(){
        redeemButton.revertAnimation();
    }

    /**
     * The incoming card is made visible and the outgoing one is hidden before their animations
     * start.
     */
    public void animateCardSwap(CardView from, CardView to) {
        to.setVisibility(View.VISIBLE);
        from.setVisibility(View.GONE);
        from.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shring_to_center));
        to.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_animation));
        from.clearAnimation();
    }

    /**
     * Sends a body like "coun_id=5" with type code "1", which handleResponse routes to the state
     * branch. An encoding failure only shows a toast.
     */
    public void fetchStates(String country_id) {
        CentreActivity.DataFetchTask dataFetch = new CentreActivity.DataFetchTask();
        if (isNetworkAvailable()) {
            try {
                dataFetch.execute(new String[]{
                        "http://backend.example/control/get_states"
                        , URLEncoder.encode("coun_id", "UTF-8") + "=" + URLEncoder.encode(country_id, "UTF-8")
                        , "1"});

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Error fetching data ", Toast.LENGTH_SHORT).show();

            }

        }

    }

    /**
     * Sends a body like "state_id=3" with type code "2", which handleResponse routes to the
     * district branch.
     */
    public void fetchDistricts(String stateId) {
        CentreActivity.DataFetchTask dataFetch = new CentreActivity.DataFetchTask();
        if (isNetworkAvailable()) {
            try {
                dataFetch.execute(new String[]{
                        "http://backend.example/control/get_districts"
                        , URLEncoder.encode("state_id", "UTF-8") + "=" + URLEncoder.encode(stateId, "UTF-8")
                        , "2"});

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Error fetching data ", Toast.LENGTH_SHORT).show();

            }

        }

    }


    /**
     * Sends a body like "dis_id=9" with type code "3", which handleResponse routes to the centre
     * branch.
     */
    public void fetchCentres(String districtId) {
        CentreActivity.DataFetchTask dataFetch = new CentreActivity.DataFetchTask();
        if (isNetworkAvailable()) {
            try {
                dataFetch.execute(new String[]{
                        "http://backend.example/control/show_centres"
                        , URLEncoder.encode("dis_id", "UTF-8") + "=" + URLEncoder.encode(districtId, "UTF-8")
                        , "3"});

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Error fetching data ", Toast.LENGTH_SHORT).show();

            }

        }

    }



    /**
     * Returns from the details card to the selector. It does nothing in browse mode, where the
     * details card is never shown.
     */
    public void changeCentreClicked(View view){
        if(actionName !=null){
            animateCardSwap(personalDetailsCard,centreSelectorCard);
        }
    }


    /**
     * ArrayAdapter uses the position as the item id, so an id of 0 means the placeholder is still
     * selected. In browse mode the centre id, centre name and district id go to OneCentreActivity
     * as the extras Cid, Cname and Did.
     */
    public void getDetails(View view) {
        if (centreSpinner.getSelectedItemId() == 0)
            Toast.makeText(getApplicationContext(), "Please Select a Centre", Toast.LENGTH_SHORT).show();
        else{
            if(actionName !=null){
                showPersonalDetails();

            }else{
                Intent intent = new Intent(CentreActivity.this, OneCentreActivity.class);
                intent.putExtra("Cid", selectedCentreId);
                intent.putExtra("Cname", centreSpinner.getSelectedItem().toString());
                intent.putExtra("Did", selectedDistrictId);
                startActivity(intent);

            }

        }


    }


    /**
     * A permission is requested only when both fine and coarse location are denied. If either is
     * granted, the lookup goes ahead. Request code 1 matches the case handled in
     * onRequestPermissionsResult.
     */
    public void getLocation(View view) {
        // NEARBY CENTRES
        locationHelper = new LocationHelper(CentreActivity.this);
        if (android.support.v4.content.ContextCompat.checkSelfPermission(CentreActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && android.support.v4.app.ActivityCompat.checkSelfPermission(CentreActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            android.support.v4.app.ActivityCompat.requestPermissions(CentreActivity.this
                    , new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        } else {
            // When no location is available, the helper shows its settings alert and no request is
            // sent.
            if (locationHelper.isLocationAvailable()) {
                longitude = locationHelper.getLongitude();
                latitude = locationHelper.getLatitude();
                CentreActivity.DataFetchTask dataFetch = new CentreActivity.DataFetchTask();
                if (isNetworkAvailable()) {
                    try {
                        // The body looks like "lat=12.5&long=77.25", built from the Double text
                        // forms. Type code "4" routes the reply to the nearest-centre branch.
                        dataFetch.execute(new String[]{"http://backend.example/control/nearest"
                                , URLEncoder.encode("lat", "UTF-8") + "=" + URLEncoder.encode(Double.toString(latitude), "UTF-8")
                                        + "&" + URLEncoder.encode("long", "UTF-8") + "=" + URLEncoder.encode(Double.toString(longitude), "UTF-8")
                                , "4"});

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Error fetching data ", Toast.LENGTH_SHORT).show();

                    }

                }

            } else {
                locationHelper.showSettingsAlert();
            }


        }
    }

    /**
     * Binds the form views, creates formValidator and wires the redeem button. It must run before
     * any redeem click, and it is reached from getDetails or from a nearest-centre result.
     */
    public void showPersonalDetails(){

        //Initializing fields...
        mobileInputLayout = (TextInputLayout)findViewById(R.id.textInputMobile);
        mobileEditText =(EditText)findViewById(R.id.editTextMobile);
        nameInputLayout =(TextInputLayout) findViewById(R.id.textInputName);
        nameEditText =(EditText)findViewById(R.id.editTextName);
        selectedCentreTextView =  (TextView) findViewById(R.id.selectedCentreTextView);

        // Shows the centre name followed by " Selected". The name comes from the centre spinner or
        // the nearest result.
        selectedCentreTextView.setText(selectedCentreName+" Selected");

        //Creating form validation helper object
        formValidator  = new InputValidator(this);

        //Listening Form Fields for Validation
        nameEditText.addTextChangedListener(new CentreActivity.FieldValidationWatcher(nameEditText));
        mobileEditText.addTextChangedListener(new CentreActivity.FieldValidationWatcher(mobileEditText));

        redeemButton = (CircularProgressButton) findViewById(R.id.btnRedeem);

        redeemButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        redeemRequestClicked(v);
                    }
                }
        );

        animateCardSwap(centreSelectorCard,personalDetailsCard);


    }

    /**
     * Type code "0" routes the reply to the country branch, which appends to the list without
     * clearing it first.
     */
    public void fetchCountries() {
        CentreActivity.DataFetchTask dataFetch = new CentreActivity.DataFetchTask();
        if (isNetworkAvailable()) {
            try {
                dataFetch.execute(new String[]{
                        "http://backend.example/control/countries"
                        , URLEncoder.encode("coun_id", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8")
                        , "0"});

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Error fetching data ", Toast.LENGTH_SHORT).show();

            }

        }

    }

    /**
     * Besides returning the status, it shows the no-internet dialog when there is no connection,
     * so callers add no message of their own. Both redeemRequestClicked and submitForm call it.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        boolean status = false;
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            status = true;
        }

        if (!status) {
            DialogHelper dialogHelper = new DialogHelper(CentreActivity.this);
            dialogHelper.showNoInternetDialog();

        }

        return status;

    }

    //function to display the success dialog when request is submitted
    public void showSuccessDialog(){

        //Creating Dialog Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(CentreActivity.this);
        // The dialog cannot be cancelled, so the only way out is Ok, which starts MasterActivity
        // without finishing this activity.
        builder.setTitle("Success")
                .setMessage("Please contact selected centre for further details. ")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(CentreActivity.this,MasterActivity.class));

                    }
                })
                .setCancelable(false);

        // Create the AlertDialog object
        builder.create();

        // show() builds and displays its own dialog from the builder.
        builder.show();

    }


    public void showFailureDialog(){

        //Creating Dialog Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(CentreActivity.this);
        // Same route as the success dialog: not cancellable, and Ok opens MasterActivity.
        builder.setTitle("Failed")
                .setMessage("Unable to send data, please try again later")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(CentreActivity.this,MasterActivity.class));

                    }
                })
                .setCancelable(false);

        // Create the AlertDialog object
        builder.create();

        builder.show();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Lollipop and above, the layout extends under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        setContentView(R.layout.activity_centre);

        // Must be bound before handleIntentAction runs at the end of onCreate, because that method
        // sets this button's label.
        fetchCentreButton = (Button) findViewById(R.id.buttonFetchCentre);

        districtSpinner = (Spinner) findViewById(R.id.spnDistrict);
        centreSpinner = (Spinner) findViewById(R.id.spnCentre);
        countrySpinner = (Spinner) findViewById(R.id.spnCountry);
        stateSpinner = (Spinner) findViewById(R.id.spnState);
        centreSelectorCard = (CardView) findViewById(R.id.centreSelctorCard);
        personalDetailsCard = (CardView) findViewById(R.id.personalDetailsCard);

        // Each placeholder has id 0 and hint text. handleResponse re-adds a matching one whenever
        // it clears the state, district or centre list.
        Choice ch0 = new Choice(0, "Select Country");
        countryItems.add(ch0);

        ch0 = new Choice(0, "Select State");
        stateItems.add(ch0);

        ch0 = new Choice(0, "Select District");
        districtItems.add(ch0);

        ch0 = new Choice(0, "Select Centre");
        centreItems.add(ch0);


        // Position 0 is drawn in a grey hint colour and disabled, so the placeholder cannot be
        // picked again from the drop-down. The same subclass is repeated for the other three
        // adapters.
        countryAdapter = new ArrayAdapter<Choice>(this, android.R.layout.simple_spinner_item, countryItems) {
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                if (position == 0) {
                    // Set the hint text color gray
                    mTextView.setTextColor(Color.parseColor("#bcbcbb"));
                } else {
                    mTextView.setTextColor(Color.BLACK);
                }
                return mView;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }
        };

        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        countrySpinner.setAdapter(countryAdapter);

        // When position is 0, which includes the call made when the spinner first lays out, only
        // the state reset runs and nothing is fetched.
        countrySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Only the next level down is reset here. The district and centre ids are
                        // reset by their own spinners' listeners.
                        resetStateSelection();

                        if (position != 0) {

                            Choice temp = (Choice) parent.getItemAtPosition(position);
                            // The Choice id becomes a string, for example 7 becomes "7", which is
                            // stored and then sent to fetch that country's states.
                            String countryId = "" + temp.getId();
                            selectedCountryId = countryId;
                            fetchStates(countryId);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        stateAdapter = new ArrayAdapter<Choice>(this, android.R.layout.simple_spinner_item, stateItems) {
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                if (position == 0) {
                    // Set the hint text color gray
                    mTextView.setTextColor(Color.parseColor("#bcbcbb"));
                } else {
                    mTextView.setTextColor(Color.BLACK);
                }
                return mView;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }
        };

        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        stateSpinner.setAdapter(stateAdapter);

        stateSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // A new state choice clears the district choice first, then loads
                        // districts for the state.
                        resetDistrictSelection();

                        if (position != 0) {

                            Choice temp = (Choice) parent.getItemAtPosition(position);
                            String stateId = "" + temp.getId();
                            selectedStateId = stateId;
                            fetchDistricts(stateId);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        districtAdapter = new ArrayAdapter<Choice>(this, android.R.layout.simple_spinner_item, districtItems) {
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                if (position == 0) {
                    // Set the hint text color gray
                    mTextView.setTextColor(Color.parseColor("#bcbcbb"));
                } else {
                    mTextView.setTextColor(Color.BLACK);
                }
                return mView;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }
        };
        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        districtSpinner.setAdapter(districtAdapter);
        districtSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // A new district choice clears the centre choice, then loads that
                        // district's centres.
                        resetCentreSelection();

                        if (position != 0) {

                            Choice temp = (Choice) parent.getItemAtPosition(position);
                            String districtId = "" + temp.getId();
                            selectedDistrictId = districtId;
                            fetchCentres(districtId);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        centreAdapter = new ArrayAdapter<Choice>(this, android.R.layout.simple_spinner_item, centreItems) {
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                if (position == 0) {
                    // Set the hint text color gray
                    mTextView.setTextColor(Color.parseColor("#bcbcbb"));
                } else {
                    mTextView.setTextColor(Color.BLACK);
                }
                return mView;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }
        };
        centreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        centreSpinner.setAdapter(centreAdapter);
        centreSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The centre level has nothing below it. It only records the id and label
                        // for getDetails and showPersonalDetails.
                        if (position != 0) {
                            Choice temp = (Choice) parent.getItemAtPosition(position);
                            String centreId = "" + temp.getId();
                            selectedCentreId = centreId;
                            selectedCentreName = temp.getLabel();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


        // Countries start loading before the intent is read. Both rely on the views bound above.
        fetchCountries();
        handleIntentAction(getIntent());


    }


    public void onFinishClicked(View view) {
        finish();
        // Called after finish() so the closing uses a slide-down transition.
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 1 is the one used in getLocation.
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    locationHelper = new LocationHelper(CentreActivity.this);
                    if (locationHelper.isLocationAvailable()) {
                        double latitude = locationHelper.getLatitude();
                        double longitude = locationHelper.getLongitude();
                        CentreActivity.DataFetchTask dataFetch = new CentreActivity.DataFetchTask();
                        if (isNetworkAvailable()) {
                            try {
                                dataFetch.execute(new String[]{"http://backend.example/control/nearest"
                                        , URLEncoder.encode("lat", "UTF-8") + "=" + URLEncoder.encode(Double.toString(latitude), "UTF-8")
                                                + "&" + URLEncoder.encode("long", "UTF-8") + "=" + URLEncoder.encode(Double.toString(longitude), "UTF-8")
                                        , "4"});

                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Error fetching data ", Toast.LENGTH_SHORT).show();

                            }

                        }
                        // The coordinates are shown even when there is no network and no request
                        // was sent.
                        Toast.makeText(getApplicationContext(), "Your Location is - \nLat: "
                                + latitude + "\nLong: " + longitude, Toast.LENGTH_LONG).show();

                    } else {
                        locationHelper.showSettingsAlert();
                    }

                } else {
                    Toast.makeText(this, "You need to grant permission", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }


    /**
     * The checks short-circuit in order: network, then name, then phone. If the name fails, the
     * phone is not checked. The button label chooses the request, with the recommender label
     * sending the recommendation and any other label sending the redemption.
     */
    public void redeemRequestClicked(View view){
        if(isNetworkAvailable() && formValidator.validateNotEmpty(nameInputLayout, nameEditText, getString(R.string.error_field_required))
                && formValidator.validatePhone(mobileInputLayout, mobileEditText, getString(R.string.err_msg_phone))){


            String fetchButtonString = fetchCentreButton.getText().toString();
            if(fetchButtonString.equals(getResources().getString(R.string.recommender_select_centre))){
                sendRecommendedCourse(
                        recommendedCourseId
                        ,selectedCentreId
                        ,mobileEditText.getText().toString()
                        ,nameEditText.getText().toString()
                );

            }else{
                redeemSpinWinOffer(
                        selectedCentreId
                        ,mobileEditText.getText().toString()
                );
            }

        }
    }







    /**
     * Takes a String array of URL, form body and type code. runRequest runs in the background and
     * handleResponse runs on the UI thread with the progress dialog shown in between. Type codes 0
     * to 4 stand for countries, states, districts, centres and nearest centre.
     */
    class DataFetchTask extends AsyncTask {


        /**
         * The response text lives in responseBody. requestType starts as "1" and is replaced by
         * the third parameter.
         */
        String responseBuffer = new String();
        ContentItem requestParams = new ContentItem();
        int timeoutMillis;
        String responseBody = new String();
        String requestType = "1";

        /**
         * Sends a form-encoded POST with a 6000 ms connect and read timeout. It returns the body
         * only for 200 or 201, with each line ending in "\n". Any other status, a redirect
         * included, or any error returns null.
         */
        protected String runRequest(String... urlStrings) {

            //Connection used for the request
            HttpURLConnection urlConnection = null;
            try {
                // Reading the type first means handleResponse still picks the right branch even
                // when the request later fails.
                requestType = urlStrings[2];
                //Initalising Buffer String for storing response
                responseBuffer = "";
                responseBody = "";

                //Setting Request Timeout Period to 6 sec. default
                timeoutMillis = 6000;

                //Creating URL with provided string address
                URL url = new URL(urlStrings[0]);

                //Opening HttpUrlConnection
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                // Redirects are not followed, so a 3xx reply ends in the null return.
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("charset", "utf-8");
                urlConnection.setUseCaches(false);
                urlConnection.setAllowUserInteraction(false);
                urlConnection.setConnectTimeout(timeoutMillis);
                urlConnection.setReadTimeout(timeoutMillis);

                //Preparing the request POST parameters
                String urlParameters = urlStrings[1];

                //Sending Request parameters with connection
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(urlParameters);
                writer.flush();

                //Make Connection here...
                urlConnection.connect();


                // Statuses other than 200 and 201 leave the switch and reach the null return.
                switch (urlConnection.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:

                        //Get The Response Body here
                        BufferedReader bReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = bReader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        bReader.close();
                        responseBody = sb.toString();
                        return responseBody;

                    // Other status codes could be handled here
                }
            } catch (MalformedURLException ex) {
                // Errors are only logged. handleResponse then parses the empty responseBody, which
                // throws, and shows its error toast.
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
                        null, ex);
            } catch (IOException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
                        null, ex);
            } finally {
                // Close the connection anyway
                try {
                    if (urlConnection != null) urlConnection.disconnect();

                } catch (Exception ex) {
                    Logger.getLogger(this.getClass().getName()).log(
                            Level.SEVERE, null, ex);
                }
            }

            // We don't have a response, so we return a null
            return null;
        }

        /**
         * Parses the responseBody field rather than the result argument. When a fetch fails the
         * body is "", so parsing throws, and the state, district or centre list is left holding
         * just its placeholder.
         */
        protected void handleResponse(String result) {

            // The response is read from responseBody
            if (requestType.equals("0")) {
                try {
                    // Countries are appended to the existing list. If this branch runs again, the
                    // same entries are added a second time.
                    JSONArray jsonArray = new JSONArray(responseBody);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Integer id = object.getInt("CountryId");
                        String label = object.getString("CountryName");
                        Choice temp = new Choice(id, label);
                        countryItems.add(temp);
                    }

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Error fetching data ", Toast.LENGTH_SHORT).show();

                }
                countryAdapter.notifyDataSetChanged();
            }
            if (requestType.equals("1")) {
                // Clearing and then re-adding the placeholder keeps index 0 as the disabled hint
                // that the listeners expect.
                stateItems.clear();
                Choice ch0 = new Choice(0, "Select State");
                stateItems.add(ch0);

                try {
                    JSONArray jsonArray = new JSONArray(responseBody);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Integer id = object.getInt("StateId");
                        String label = object.getString("StateName");
                        Choice temp = new Choice(id, label);
                        stateItems.add(temp);
                    }

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Error fetching data ", Toast.LENGTH_SHORT).show();

                }
                stateAdapter.notifyDataSetChanged();
            }
            if (requestType.equals("2")) {
                // The same clear-and-refill rule as the state branch, so the district spinner
                // never keeps districts from another state.
                districtItems.clear();
                Choice ch0 = new Choice(0, "Select District");
                districtItems.add(ch0);

                try {
                    JSONArray jsonArray = new JSONArray(responseBody);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Integer id = object.getInt("DistrictId");
                        String label = object.getString("DistrictName");
                        Choice temp = new Choice(id, label);
                        districtItems.add(temp);
                    }

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Error fetching data ", Toast.LENGTH_SHORT).show();

                }
                districtAdapter.notifyDataSetChanged();
            } else if (requestType.equals("3")) {
                // The same clear-and-refill rule, so the centre spinner shows only the centres of
                // the current district.
                centreItems.clear();
                Choice ch0 = new Choice(0, "Select Centre");
                centreItems.add(ch0);

                try {
                    JSONArray jsonArray = new JSONArray(responseBody);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Integer id = object.getInt("CentreId");
                        String label = object.getString("CentreName");
                        Choice temp = new Choice(id, label);
                        centreItems.add(temp);
                    }

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Error fetching data ", Toast.LENGTH_SHORT).show();

                }
                centreAdapter.notifyDataSetChanged();
            } else if (requestType.equals("4")) {
                // Only the first element of the array is used, with CentreId read as a string. An
                // empty array leaves Cid empty.
                String Cid = "";
                String Cname = "";
                try {
                    JSONArray jsonArray = new JSONArray(responseBody);
                    if (0 < jsonArray.length()) {
                        JSONObject object = jsonArray.getJSONObject(0);
                        Cid = object.getString("CentreId");
                        Cname = object.getString("CentreName");
                    }

                    // An empty Cid, from an empty array, leads to the "no nearest centres" toast.
                    // A JSON error leads to the same toast through the catch.
                    if (!Cid.equals("")) {

                        // In action mode the nearest centre becomes the current selection and the
                        // details card opens. In browse mode it is passed to OneCentreActivity
                        // without a district id.
                        if(actionName !=null){

                            selectedCentreId = Cid;
                            selectedCentreName = Cname;

                            showPersonalDetails();
                        }else{
                            Intent intent = new Intent(CentreActivity.this, OneCentreActivity.class);
                            intent.putExtra("Cid", Cid);
                            intent.putExtra("Cname", Cname);
                            startActivity(intent);

                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Sorry No Nearest Centres Found ", Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Sorry No Nearest Centres Found ", Toast.LENGTH_SHORT).show();

                }
            }
            // Runs after every branch, so the dialog opened in onPreExecute closes whether or not
            // parsing worked.
            progressDialog.dismiss();

        }


        @Override
        protected Object doInBackground(Object[] params) {

            //Run task in background and get responseBody String as result
            String result = runRequest((String[]) params);
            return result;

        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread, so handleResponse can change adapters and views directly.
            handleResponse((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the activity's progressDialog reference. Because it is not cancellable, the
            // user waits until handleResponse dismisses it.
            progressDialog = new ProgressDialog(CentreActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }


}

/*
 * Looks up an exam result by register number, month and year, and shows it in a panel on a
 * MasterActivity screen. bindViews fills the year spinner from the current year down to 2015 and
 * the month spinner with the locale's month names, then wires the button to submitRegisterNumber.
 * That method validates the register number, checks MasterActivity.isOnline, hides the keyboard,
 * starts the button animation and calls fetchResults. fetchResults posts the three values and then
 * either fills the five result fields or marks the register number as invalid. A text watcher
 * revalidates the register number on every edit.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.welralor.gmapp.activitys.MasterActivity;
import com.welralor.gmapp.support.StringUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ResultsFragment extends android.support.v4.app.Fragment {
    /**
     * activity and context are set from the same object in onAttach(Context). context is cast to
     * MasterActivity further down, so the host must be a MasterActivity.
     */
    android.support.v4.app.FragmentActivity activity;

    /**
     * Holds the same object as activity but is not cleared in onDetach. focusView,
     * submitRegisterNumber, the toasts and the request queue all use it.
     */
    private Context context;
    private EditText registerNumberEdit;

    private CircularProgressButton getResultButton;
    /**
     * Echoes the submitted register number in the results panel. It is set before the request, so
     * it already shows the new number while the lookup runs.
     */
    private TextView registerNumberText;
    private Spinner monthSpinner, yearSpinner;

    /**
     * Hidden in bindViews and again after any failed reply, parse error or network error, so an
     * earlier result does not stay on screen after a failed lookup.
     */
    private LinearLayout resultsLayout;

    /**
     * The five result fields, filled in order from name, centreName, testName, grandTotal and
     * grade of the first data entry.
     */
    private TextView
            nameText,
            centreNameText,
            testNameText,
            grandTotalText,
            gradeText;
    private TextInputLayout registerNumberLayout;


    public ResultsFragment() {
        // Required empty public constructor
    }

    /**
     * The text is trimmed before the emptiness test, so spaces alone count as empty. On failure
     * the error is shown, focus moves to the field and false is returned. On success the error is
     * cleared, error display is switched off and true is returned.
     */
    private boolean validateField(TextInputLayout formLayout, View inputField, String errorMessage) {
        if (StringUtils.isEmpty((((EditText) inputField).getText()).toString().trim())) {
            formLayout.setErrorEnabled(true);
            formLayout.setError(errorMessage);
            focusView(inputField);
            return false;
        } else {
            formLayout.setError(null);
            formLayout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Static, and uses only its argument, so it reads no fragment state; submitRegisterNumber
     * passes the host activity.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }

        //hide keyboard
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
    }
    /**
     * The window is told to keep the soft keyboard visible only when requestFocus succeeds.
     * context must be a MasterActivity for the cast.
     */
    private void focusView(View inputField) {
        if (inputField.requestFocus()) {
            ((MasterActivity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_results, container, false);
        return bindViews(fragmentView);
    }

    /**
     * activity and context are set together here, and only when the context is an Activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity = (android.support.v4.app.FragmentActivity) context;
            this.context = context;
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

    /**
     * Does nothing once onDetach() has cleared activity. A "200" reply must hold a data array whose first
     * object has name, centreName, testName, grandTotal and grade. If any of them is missing, the
     * reply is reported as "Network Error".
     */
    public void fetchResults(final String regno, final String month, final String year) {
        // A request is built and queued only while the fragment is attached.
        if (this.activity != null) {
            final String url = "https://backend.example/control//getExam_results";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject jsonObjectMsg = jsonObject.getJSONObject("msg");
                                String id = jsonObjectMsg.getString("id");
                                String msg = jsonObjectMsg.getString("msg");


                                // Only msg.id "200" shows results; any other id takes the Invalid
                                // Details branch.
                                if (id.equals("200")) {
                                    getResultButton.revertAnimation();
                                    JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                                    // Only the first entry of data is shown. An empty array makes
                                    // getJSONObject(0) throw, which ends in the catch.
                                    JSONObject jsonObjectData = jsonArrayData.getJSONObject(0);
                                    resultsLayout.setVisibility(View.VISIBLE);
                                    nameText.setText(jsonObjectData.getString("name"));
                                    centreNameText.setText(jsonObjectData.getString("centreName"));
                                    testNameText.setText(jsonObjectData.getString("testName"));
                                    grandTotalText.setText(jsonObjectData.getString("grandTotal"));
                                    gradeText.setText(jsonObjectData.getString("grade"));
                                } else {
                                    // Both calls return the button to its idle look on this path;
                                    // the success path calls revertAnimation alone.
                                    getResultButton.stopAnimation();
                                    getResultButton.revertAnimation();
                                    resultsLayout.setVisibility(View.GONE);
                                    registerNumberLayout.setErrorEnabled(true);
                                    // This fixed message replaces whatever the watcher set, and
                                    // focus returns to the register number field for correction.
                                    registerNumberLayout.setError("Invalid Details");
                                    focusView(registerNumberEdit);
                                }


                            } catch (Exception e) {
                                // The button is reset and the panel hidden so no half-filled
                                // result is visible. Fields set before a failing getString keep
                                // their new text, but they stay hidden.
                                getResultButton.revertAnimation();
                                resultsLayout.setVisibility(View.GONE);
                                Toast.makeText(context, "Network Error", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    getResultButton.revertAnimation();
                    resultsLayout.setVisibility(View.GONE);
                    Toast.makeText(context, "Network Error", Toast.LENGTH_LONG).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map params = new HashMap();
                    // month is a 1-based number as text and year is the spinner label, both built
                    // in submitRegisterNumber.
                    params.put("regNo", regno);
                    params.put("month", month);
                    params.put("year", year);
                    return params;
                }


            };

            // A new request queue is built from context for every lookup.
            Volley.newRequestQueue(context).add(stringRequest);


        }
    }

    public View bindViews(View fragmentView) {
        monthSpinner = (Spinner) fragmentView.findViewById(R.id.monthSpinner);
        yearSpinner = (Spinner) fragmentView.findViewById(R.id.yearSpinner);


        ArrayList<String> years = new ArrayList<>();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // Years run newest first. With current year Y, the spinner holds Y, Y-1, and so on down to
        // 2015, which is Y-2014 entries, and position 0 is the current year.
        for (int i = thisYear; i >= 2015; i--) {
            years.add(Integer.toString(i));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, years);
        yearSpinner.setAdapter(adapter);


        //Spinner for month
        ArrayList<String> months = new ArrayList<>();
        // getMonths may return a thirteenth entry, and subList(0, 12) keeps only the first twelve,
        // so spinner position p stands for month p+1.
        String[] monthsArray = new DateFormatSymbols().getMonths();
        months.addAll(Arrays.asList(monthsArray).subList(0, 12));
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_dropdown_item, months);
        monthSpinner.setAdapter(monthAdapter);
        // Calendar.MONTH counts from 0, matching the spinner positions, so the current month is
        // preselected. submitRegisterNumber adds 1 when sending.
        monthSpinner.setSelection(Calendar.getInstance().get(Calendar.MONTH));

        registerNumberEdit = fragmentView.findViewById(R.id.registerNumberEditText);
        registerNumberLayout = (TextInputLayout) fragmentView.findViewById(R.id.registerNumberLayout);
        // Revalidates on every edit; see ResultsTextWatcher.
        registerNumberEdit.addTextChangedListener(new ResultsTextWatcher(registerNumberEdit));

        getResultButton = fragmentView.findViewById(R.id.getResultButton);

        getResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegisterNumber();
            }
        });

        resultsLayout = fragmentView.findViewById(R.id.resultsLayout);
        // Stays hidden until a successful reply.
        resultsLayout.setVisibility(View.GONE);
        registerNumberText = (TextView) fragmentView.findViewById(R.id.regnoTextView);
        nameText = (TextView) fragmentView.findViewById(R.id.nameTextView);

        centreNameText = (TextView) fragmentView.findViewById(R.id.centreNameTextView);
        testNameText = (TextView) fragmentView.findViewById(R.id.textNameTextView);
        grandTotalText = (TextView) fragmentView.findViewById(R.id.grandTotalTextView);
        gradeText = (TextView) fragmentView.findViewById(R.id.gradeTextView);
        return fragmentView;


    }

    /**
     * Offline, nothing happens and no message is shown. Validation and the online check come
     * first, so the keyboard is hidden, the number echoed and the button animated only after both
     * pass.
     */
    public void submitRegisterNumber() {
       if(validateField(registerNumberLayout, registerNumberEdit, getString(R.string.error_field_required))){
            // if ISOnline true.
          if(((MasterActivity)context).isOnline()){
              hideKeyboard(((MasterActivity)context));
              String regno = registerNumberEdit.getText().toString();
              registerNumberText.setText(regno);

              getResultButton.startAnimation();

              // Turns the spinner position into a month number: position 0 becomes "1" and
              // position 11 becomes "12".
              String month = "" + (monthSpinner.getSelectedItemPosition() + 1);
              // The selected label is sent as is; for example, position 0 sends the current year.
              String year = (yearSpinner.getSelectedItem().toString());

              fetchResults(regno, month, year);

          }
       }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only activity is cleared, and fetchResults checks it before queuing a request.
        this.activity = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs validateField on every edit, including one that empties the field. Deleting the whole
     * number therefore shows the required-field error at once and pulls focus back to the field.
     */
    private class ResultsTextWatcher implements TextWatcher {
        private View view;

        private ResultsTextWatcher(View view) {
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
            // Only the register number field is watched, so the switch has one case.
            switch (view.getId()) {
                case R.id.registerNumberEditText:
                    validateField(registerNumberLayout, registerNumberEdit, getString(R.string.error_field_required));
                    break;
            }
        }
    }

}

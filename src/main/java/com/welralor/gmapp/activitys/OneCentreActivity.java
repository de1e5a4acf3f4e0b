/*
 * Shows one centre's details and its place on a map for the id and name passed in the intent
 * extras "Cid" and "Cname". onCreate requests the map asynchronously and, when online, starts
 * CentreDetailsTask. The task posts the id as a form field on a background thread, then on the UI
 * thread parses the JSON array reply into the text views and moves the map to the centre's
 * coordinates. onMapReady first places a marker at a fixed default position; the task's map work
 * depends on that callback having already set map. A non-cancelable progress dialog covers the
 * screen from the task's start until the reply is handled.
 */
package com.welralor.gmapp.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welralor.gmapp.R;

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
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class OneCentreActivity extends AppCompatActivity implements com.google.android.gms.maps.OnMapReadyCallback {

    /**
     * Both values are read from the intent in onCreate. A null centreId makes URLEncoder.encode
     * throw, which the catch turns into the error toast.
     */
    String centreId, centreName;
    private ProgressDialog progressDialog;
    private GoogleMap map;
    private FragmentActivity helper = new FragmentActivity();

    /**
     * Saves the map for CentreDetailsTask and centres the camera on the default marker without
     * changing the zoom.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        LatLng myLoc = new LatLng(11.3042232, 75.798871);
        MarkerOptions marker = new MarkerOptions().position(myLoc).title("EduCentre Kozhikkode");
        map.addMarker(marker);
        com.google.android.gms.maps.CameraUpdate update = com.google.android.gms.maps.CameraUpdateFactory.newLatLng(myLoc);
        map.moveCamera(update);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_centre);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        centreId = intent.getStringExtra("Cid");
        centreName = intent.getStringExtra("Cname");

        setTitle(centreName);

// Getting a reference to the map
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

// Getting GoogleMap object from the fragment
        supportMapFragment.getMapAsync(this);

// Building map options
        GoogleMapOptions op = new GoogleMapOptions();
        op.mapType(2);
        op.compassEnabled(true);
        op.rotateGesturesEnabled(true);
        op.scrollGesturesEnabled(true);
        op.tiltGesturesEnabled(true);
        op.zoomControlsEnabled(true);
        op.zoomGesturesEnabled(true);

        CentreDetailsTask centreDetailsTask = new CentreDetailsTask();
        // The detail request is sent only when checkInternet passes. When offline, the screen
        // shows just the title and the snackbar.
        if (checkInternet()) {
            try {

                // The body is a single url-encoded form field; for example, a centreId of "12"
                // gives "cid=12". The task receives the URL first and this body second.
                String data = URLEncoder.encode("cid", "UTF-8") + "=" + URLEncoder.encode(centreId, "UTF-8");

                centreDetailsTask.execute(new String[]{"http://educentre.example/control/centre_details", data});
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Error fetching data ", Toast.LENGTH_SHORT).show();
            }
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public boolean checkInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        boolean isOnline = netInfo != null && netInfo.isConnectedOrConnecting();


        // Show snackbar when no Internet
        if (!isOnline) {
            // No view has focus yet while the activity is being created
            View anchor = getCurrentFocus();
            if (anchor == null) {
                anchor = findViewById(android.R.id.content);
            }
            Snackbar snackbar = Snackbar
                    .make(anchor, "No internet connection!", Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });

            snackbar.setActionTextColor(Color.RED);

            // Changing message text color
            View sbView = snackbar.getView();
            // Recolours the message view inside the snackbar, found through the support library's
            // snackbar_text id.
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);

            snackbar.show();
        }

        return isOnline;
    }

    /**
     * Raw AsyncTask: the parameter array holds the URL and then the form body, and the result is
     * the reply text or null.
     */
    class CentreDetailsTask extends AsyncTask {

        /**
         * Used for both the connect and read timeouts, in milliseconds.
         */
        int timeoutMs = 6000;
        String message = new String();
        /**
         * Cleared at the start of each run and set only on a 200 or 201 reply; populateCentres
         * parses this field.
         */
        String responseBody = new String();

        @Override
        protected String doInBackground(Object[] content) {
            message = "";
            responseBody = "";
            HttpURLConnection httpConnection = null;
            try {

                URL url = new URL((String) content[0]);
                String postContent = (String) content[1];

                httpConnection = (HttpURLConnection) url.openConnection();

                httpConnection.setDoOutput(true);
                // Redirects are not followed, so a 3xx reply falls outside the switch and the
                // method returns null.
                httpConnection.setInstanceFollowRedirects(false);
                httpConnection.setRequestMethod("POST");
                httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpConnection.setRequestProperty("charset", "utf-8");
                httpConnection.setUseCaches(false);
                httpConnection.setAllowUserInteraction(false);
                httpConnection.setConnectTimeout(timeoutMs);
                httpConnection.setReadTimeout(timeoutMs);

                OutputStream stream = httpConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, "UTF-8"));

                writer.write(postContent);
                writer.flush();

                httpConnection.connect();

                // Only 200 and 201 read the body. Any other code, or an I/O error, returns null
                // and leaves responseBody empty.
                switch (httpConnection.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        BufferedReader in =
                                new BufferedReader(
                                        new InputStreamReader(
                                                httpConnection.getInputStream()));
                        StringBuilder responseText = new StringBuilder();
                        String line;

                        while ((line = in.readLine()) != null) {
                            // Every line gets a trailing newline, so the text ends in "\n", which
                            // JSON parsing ignores.
                            responseText.append(line + "\n");
                        }

                        in.close();
                        responseBody = responseText.toString();
                        return responseBody;
                }
            } catch (MalformedURLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            } finally {
                // The finally block runs on every path, including the early return from the
                // switch, so the connection is always released.
                if (httpConnection != null) {
                    try {
                        httpConnection.disconnect();
                    } catch (Exception ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread, so the views and the map can be touched here.
            populateCentres((String) result);
        }

        protected void populateCentres(String res) {
            try {
                // On success, responseBody holds the same text as res. After a failure it is
                // empty, so the JSONArray constructor throws and the outer catch shows "Error
                // Fetching Data".
                JSONArray centres = new JSONArray(responseBody);

                // Each element overwrites the same five text views, so the last entry's text is
                // what remains. Every entry with coordinates adds a marker, and the camera ends at
                // the last one.
                for (int i = 0; i < centres.length(); i++) {
                    JSONObject c = centres.getJSONObject(i);
                    String centreName = c.getString("CentreName");
                    String centreEmails = c.getString("CentreEmail1");
                    String centreAddr = c.getString("CentreAddress");
                    String centreLoc = c.getString("CentreLocation");
                    String centreMobile = c.getString("Mobile1");
                    TextView textViewCntr = (TextView) findViewById(R.id.txtCentre);
                    TextView txtEmail = (TextView) findViewById(R.id.txtEmail);
                    TextView textViewAddr = (TextView) findViewById(R.id.txtAddr);
                    TextView txtLocation = (TextView) findViewById(R.id.txtLocation);
                    TextView textViewPhone = (TextView) findViewById(R.id.txtPhone);
                    textViewAddr.setText(centreAddr);
                    txtEmail.setText(centreEmails);
                    txtLocation.setText(centreLoc);
                    textViewCntr.setText(centreName);
                    textViewPhone.setText(centreMobile);
                    // The coordinates have their own try block, so missing Latitude or Longitude,
                    // or a map not set yet, shows "Unable to load map" while the text stays
                    // filled.
                    try {
                        double d_lat = c.getDouble("Latitude");
                        double d_lng = c.getDouble("Longitude");

                        LatLng centrePosition = new LatLng(d_lat, d_lng);
                        com.google.android.gms.maps.CameraUpdate update = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(centrePosition, 10);
                        map.animateCamera(update);
                        MarkerOptions mo = new MarkerOptions();
                        mo.position(centrePosition).title(centreName);
                        map.addMarker(mo);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Unable to load map", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Error Fetching Data", Toast.LENGTH_SHORT).show();
            }
            // Reached after both catch blocks, so the dialog closes whether parsing succeeded or
            // failed.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(OneCentreActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

}

/*
 * Reads the device's last known position and offers a dialog that opens the system location
 * settings. isLocationAvailable() must run and return true before getLatitude() and getLongitude()
 * hold a real fix: before any successful call they return 0.0, and after a false return they keep
 * whatever the last successful call stored. Checking the location permission is left to the
 * caller, as the lint suppression on isLocationAvailable marks.
 */
package com.welralor.gmapp.support;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's last known position. The caller checks the location permission first.
 */
public class LocationHelper {

    private Context context;
    private double latitude;
    private double longitude;

    public LocationHelper(Context context) {
        this.context = context;
    }

    /**
     * Reads the last known location from GPS, else from the network, and keeps its latitude and
     * longitude. False when neither has one.
     */
    @SuppressLint("MissingPermission")
    public boolean isLocationAvailable() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is asked first and the network provider only when GPS has no cached fix, so an old
        // GPS fix wins over a newer network one.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // Neither provider has a cached fix: the stored coordinates stay as they were.
        if (location == null) {
            return false;
        }
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        return true;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void showSettingsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Location settings")
                .setMessage("Location is not enabled. Do you want to turn it on in settings?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location-source settings screen; this method returns
                        // before the user acts there, and nothing here reads the location again
                        // afterwards.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog.
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }
}

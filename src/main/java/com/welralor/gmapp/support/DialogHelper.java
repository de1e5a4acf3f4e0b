/*
 * Shows a fixed alert about a missing internet connection, built with the context given at
 * construction. Each call creates and shows a new dialog, so calling it twice shows two.
 */
package com.welralor.gmapp.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialogs shared by several screens.
 */
public class DialogHelper {

    private Context context;

    public DialogHelper(Context context) {
        this.context = context;
    }

    public void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The Ok button only closes the dialog; nothing is retried or reloaded
                        // from here.
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}

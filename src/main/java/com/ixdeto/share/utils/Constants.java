/*
 * Shared static helpers and preference key names used across screens. It holds the backend base
 * URL, the key strings handed to SharedPreference and a toast helper. It also holds a single
 * static progress dialog, a connectivity check and a date formatter.
 */
package com.ixdeto.share.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Preference keys and the small helpers every screen shares.
 */
public class Constants {

    /**
     * The app's backend; every request goes to it. Runs of the app point it at the backend they use.
     */
    public static String BASE_URL = "https://backend.example/";

    /**
     * Keys under which SharedPreference stores values. LoginActivity writes the first four on
     * login and Splash_Activity reads consumer_id to decide where to go.
     */
    public static final String consumer_id = "consumer_id";
    public static final String mobile_no = "mobile_no";
    public static final String email_id = "email_id";
    public static final String profile = "profile";
    public static final String contact_permission = "contact_permission";
    public static final String shareIcon = "shareIcon";
    public static final String appName = "appName";
    public static final String appPackage = "appPackage";

    /**
     * One dialog for the whole app; it keeps the context it was built with until progressHide
     * clears it.
     */
    private static ProgressDialog progressDialog;

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * One dialog at a time: a new one replaces the one showing.
     */
    public static void progressShow(Context context) {
        // Hiding first means a dialog from an earlier call is dismissed rather than left on screen
        // with no reference to it.
        progressHide(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so Back cannot close it; only progressHide does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void progressHide(Context context) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was already gone, so the next progressShow starts fresh.
        progressDialog = null;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no active network, which yields false here.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @SuppressLint("SimpleDateFormat")
    public static String setDateFormat(long time) {
        // A new formatter on each call, since SimpleDateFormat instances are not safe to share
        // across threads. The pattern gives day-month-year then 24-hour time in the device's
        // default time zone.
        return new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date(time));
    }
}

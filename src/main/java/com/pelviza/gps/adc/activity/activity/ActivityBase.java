package com.pelviza.gps.adc.activity.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.common.Constants;
import com.pelviza.gps.adc.activity.util.DialogUtil;
import com.pelviza.gps.adc.activity.util.NetworkUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityBase extends AppCompatActivity {

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final int REQUEST_CODE_PERMISSION_CAMERA = 100;
    public static final int REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 101;
    public static final int REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE = 102;
    public static final int REQUEST_CODE_PERMISSION_FINE_LOCATION = 103;

    public static final int VIEW_MODE_NEW = 0;
    public static final int VIEW_MODE_VIEW = 1;
    public static final int VIEW_MODE_HISTORY = 2;
    private static final String EMAIL_PATTERN =
            "^[a-zA-Z0-9#_~!$&'()*+,;=:.\"(),:;<>@\\[\\]\\\\]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$";
    private Pattern pattern;

    private Matcher matcher;
    private AlertDialog mDialogAlert = null;
    private ProgressDialog mDialogProgress;

    public ActivityBase() {
        pattern = Pattern.compile(EMAIL_PATTERN);
    }

    /**
     * Validate Email with regular expression
     *
     * @param email
     * @return true for Valid Email and false for Invalid Email
     */
    public boolean validateEmail(String email) {
        matcher = pattern.matcher(email);
        return matcher.matches();

    }

    /**
     * Validate password length
     *
     * @param pass
     * @return true when the password has at least 6 characters
     */
    public boolean validatePassword(final String pass) {

        return pass.length() >= Constants.PASSWORD_LENGTH;
    }

    /**
     * Hide status bar in to screen
     */
    public void hideStatusBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Hide keyboard
     */
    public void hideKeyboard() {
        // Get the view that currently has focus
        View view = getCurrentFocus();

        if (view != null) {
            // Hide keyboard
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Set turn GPS ON
     */
    public void turnGpsOn() {
        if (!NetworkUtil.isGpsOn(MainApplication.getContext())) {
            showAlertDialogPositive("", getResources().getString(R.string.message_must_turn_gps_on),
                    new Runnable() {
                        @Override
                        public void run() {
                            startActivity(
                                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            );
                        }
                    });
        }
    }

    /**
     * Dismiss AlertDialog
     */
    public void dismissDialogAlert() {
        DialogUtil.dismissDialogAlert(mDialogAlert);
    }

    /**
     * Show AlertDialog
     *
     * @param title              The title of the dialog
     * @param message            The message of the dialog
     * @param positiveRunnable # Run positive Runnable
     */
    public void showAlertDialogPositive(final String title, final String message,
                                        final Runnable positiveRunnable) {
        if (message == null || message.isEmpty()) {
            return;
        }

        if (mDialogAlert == null || !mDialogAlert.isShowing()) {
            mDialogAlert = DialogUtil.createDialogAlertPositive(this, title, message,
                    positiveRunnable);
            if (mDialogAlert != null && !mDialogAlert.isShowing()) {
                mDialogAlert.show();
            }
        }
    }

    /**
     * Show AlertDialog
     *
     * @param title              The title of the dialog
     * @param message            The message of the dialog
     * @param positiveRunnable # Run positive Runnable
     */
    public void showAlertDialogWithCloseButton(final String title, final String message,
                                               final Runnable positiveRunnable) {
        if (message == null || message.isEmpty()) {
            return;
        }

        if (mDialogAlert == null || !mDialogAlert.isShowing()) {
            mDialogAlert = DialogUtil.createDialogAlertWithCloseButton(this, title, message,
                    positiveRunnable);
            if (mDialogAlert != null && !mDialogAlert.isShowing()) {
                mDialogAlert.show();
            }
        }
    }

    /**
     * Show AlertDialog
     *
     * @param title              The title of the dialog
     * @param message            The message of the dialog
     * @param positiveRunnable # Run positive Runnable
     * @param negativeRunnable # Run negative Runnable
     */
    public void showAlertDialog(final String title, final String message,
                                final Runnable positiveRunnable,
                                final Runnable negativeRunnable) {
        if (message == null || message.isEmpty()) {
            return;
        }

        if (mDialogAlert == null || !mDialogAlert.isShowing()) {
            mDialogAlert = DialogUtil.createDialogAlert(this, title, message, positiveRunnable,
                    negativeRunnable);
            if (mDialogAlert != null && !mDialogAlert.isShowing()) {
                mDialogAlert.show();
            }
        }
    }

    /**
     * Show AlertDialog
     *
     * @param title              The title of the dialog
     * @param message            The message of the dialog
     * @param positiveRunnable # Run positive Runnable
     * @param negativeRunnable # Run negative Runnable
     * @param neutralRunnable  # Run neutral Runnable
     */
    public void showAlertDialog(final String title, final String message, final String positiveMsg,
                                final String negativeMsg, final String neutralMsg, final Runnable positiveRunnable,
                                final Runnable negativeRunnable, final Runnable neutralRunnable) {
        if (message == null || message.isEmpty()) {
            return;
        }

        if (mDialogAlert == null || !mDialogAlert.isShowing()) {
            mDialogAlert = DialogUtil.createDialogAlert(this, title, message, positiveMsg, negativeMsg,
                    neutralMsg, positiveRunnable, negativeRunnable, neutralRunnable);
            if (mDialogAlert != null && !mDialogAlert.isShowing()) {
                mDialogAlert.show();
            }
        }
    }

    /**
     * Dismiss progress dialog
     */
    public void dismissDialogProgrees() {
        if (mDialogProgress != null && mDialogProgress.isShowing()) {
            mDialogProgress.dismiss();
            mDialogProgress = null;
        }
    }

    /**
     * Show progress dialog
     *
     * @param message the message of dialog
     */
    public void showProgressDialog(final String message) {
        if (mDialogProgress == null) {
            mDialogProgress = new ProgressDialog(this);
        }
        mDialogProgress.setCancelable(false);
        mDialogProgress.setMessage(message);

        if (mDialogProgress != null && !mDialogProgress.isShowing()) {
            mDialogProgress.show();
        }
    }

    /**
     * Show progress dialog
     *
     * @param message    the message of dialog
     * @param cancelable setCancelable for dialog
     */
    public void showProgressDialog(final String message, final boolean cancelable) {
        if (mDialogProgress == null) {
            mDialogProgress = new ProgressDialog(this);
        }
        mDialogProgress.setCancelable(cancelable);
        mDialogProgress.setMessage(message);

        if (mDialogProgress != null && !mDialogProgress.isShowing()) {
            mDialogProgress.show();
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If it does not, display a
     * dialog that allows users to download the APK from the Google Play Store or enable it in the
     * device's system settings.
     */
    public boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }
}

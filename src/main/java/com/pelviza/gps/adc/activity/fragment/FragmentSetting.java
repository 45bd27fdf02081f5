/*
 * Runs the settings screen: it shows the background location interval and the app version, lets
 * the user pick a new interval, and changes the account password. onCreateView loads the two
 * interval arrays and wires the views. onResume calls refreshUi, so the shown values follow the
 * stored preferences each time the screen returns. Clicks go through onClick either to a
 * single-choice interval dialog, which writes the choice straight to preferences, or to a password
 * dialog. The password path runs validatePassword, then a confirmation dialog from MainActivity,
 * then changePassword, whose Retrofit callback stores the returned token and the SHA-256 hash of
 * the new password.
 */
package com.pelviza.gps.adc.activity.fragment;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pelviza.gps.adc.activity.MainActivity;
import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.common.Constants;
import com.pelviza.gps.adc.activity.model.Error;
import com.pelviza.gps.adc.activity.model.RequestChangePasswordObject;
import com.pelviza.gps.adc.activity.model.ResponseChangePasswordObject;
import com.pelviza.gps.adc.activity.util.PrefUtil;
import com.pelviza.gps.adc.activity.util.StringUtil;
import com.pelviza.gps.adc.activity.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is the click listener for its own setting rows, and onClick tells them apart by
 * view id.
 */
public class FragmentSetting extends Fragment implements View.OnClickListener {
    /**
     * These are parallel arrays from resources: index i of mIntervalValues matches the title at
     * index i of mIntervalTitles, so both must keep the same length and order.
     */
    private int[] mIntervalValues;
    private String[] mIntervalTitles;
    private TextView mTvTime;
    private TextView mTvVersion;
    /**
     * The time row is hidden when the user lacks the location privilege.
     */
    private View mLayoutTime;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        //init
        this.mIntervalTitles = getResources().getStringArray(R.array.interval_titles);
        // Loaded here so they are ready before onResume calls refreshUi.
        this.mIntervalValues = getResources().getIntArray(R.array.interval_values);

        //find view
        this.mTvTime = rootView.findViewById(R.id.tv_time);
        this.mTvVersion = rootView.findViewById(R.id.tv_version);
        this.mLayoutTime = rootView.findViewById(R.id.layout_time);
        //listener
        this.mLayoutTime.setOnClickListener(this);

        rootView.findViewById(R.id.layout_password).setOnClickListener(this);
        rootView.findViewById(R.id.layout_hotline).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a stored interval or version change shows whenever the screen
        // comes back.
        refreshUi();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_time:
                showSelectTimeIntervalPopup();
                break;

            case R.id.layout_password:
                showChangePasswordPopup();
                break;
        }
    }

    private void refreshUi() {
        // show/hide option time when user has role location service
        if (PrefUtil.getPrivilege().getLocation() == 1) {
            //selected interval
            this.mLayoutTime.setVisibility(View.VISIBLE);
            // A missing preference falls back to the default constant, and the loop then finds the
            // index by exact equality; with values {60, 300} and a stored 300, posSelected becomes
            // 1 and the title at index 1 is shown.
            long interval = PrefUtil.getLong("com.dvs.tick.pref.background_interval", Constants.CONST_REQUEST_LOCATION_IN_BACKGROUND_INTERVAL);
            int posSelected = -1;
            for (int i = 0; i < mIntervalValues.length; i++) {
                if (mIntervalValues[i] == interval) {
                    posSelected = i;
                    break;
                }
            }
            this.mTvTime.setText(this.mIntervalTitles[posSelected]);
        } else {
            this.mLayoutTime.setVisibility(View.GONE);
        }
        //version name
        String versionName = getString(R.string.version_default);
        // If the package lookup fails, the label keeps the version_default string.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.mTvVersion.setText(versionName);
    }

    private void showSelectTimeIntervalPopup() {
        // Finds the current interval the same way as refreshUi; itemSelected stays -1 when nothing
        // matches, and the dialog then shows no checked item.
        long interval = PrefUtil.getLong("com.dvs.tick.pref.background_interval", Constants.CONST_REQUEST_LOCATION_IN_BACKGROUND_INTERVAL);
        int itemSelected = -1;
        for (int i = 0; i < this.mIntervalValues.length; i++) {
            if (this.mIntervalValues[i] == interval) {
                itemSelected = i;
                break;
            }
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setCancelable(true);
        alert.setSingleChoiceItems(this.mIntervalTitles, itemSelected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mTvTime.setText(mIntervalTitles[which]);
                // A tap saves at once, with no OK step: the title is updated, the value is stored
                // and then read back with -1 as default to confirm the write, and the toast
                // reports success or failure.
                long intervalSet = mIntervalValues[which];
                PrefUtil.putLong("com.dvs.tick.pref.background_interval", mIntervalValues[which]);
                boolean success = PrefUtil.getLong("com.dvs.tick.pref.background_interval", -1) == intervalSet;
                String notification = success ? getString(R.string.message_put_time_interval_success) : getString(R.string.message_put_time_interval_fail);
                Util.toast(getActivity(), notification);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Builds a non-cancelable dialog from popup_change_password; the OK handler validates the
     * input and asks MainActivity for confirmation before any network call.
     */
    public void showChangePasswordPopup() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.popup_change_password, null);
        final EditText edtOldPassword = dialogView.findViewById(R.id.edt_old_password);
        final EditText edtNewPassword = dialogView.findViewById(R.id.edt_new_password);
        final EditText edtReNewPassword = dialogView.findViewById(R.id.edt_repassword);

        new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog)
                .setTitle(getString(R.string.change_password))
                .setMessage("")
                .setView(dialogView)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int whichButton) {
                        // All three inputs are trimmed, so leading or trailing spaces never reach
                        // the check, the request or the stored hash.
                        final String oldPassword = edtOldPassword.getText().toString().trim();
                        final String newPassword = edtNewPassword.getText().toString().trim();
                        final String rePassword = edtReNewPassword.getText().toString().trim();
                        String currentPassword = PrefUtil.getString("com.dvs.tick.pref.password", "");
                        // The stored value is the password's hash (the password itself from an older install)
                        if (currentPassword.equals(StringUtil.sha256(oldPassword))) {
                            // Putting the typed text in place of a matching hash lets
                            // validatePassword compare plain strings for both stored forms, while
                            // a stored plain password is compared as it is.
                            currentPassword = oldPassword;
                        }
                        if (validatePassword(oldPassword, currentPassword, newPassword, rePassword)) {
                            ((MainActivity) getActivity()).showAlertDialog("", getString(R.string.message_confirm_change_password), new Runnable() {
                                @Override
                                public void run() {
                                    // The request is sent only when MainActivity has a tick
                                    // service; otherwise confirming does nothing.
                                    if (((MainActivity) getActivity()).getTickService() != null) {
                                        changePassword(oldPassword, newPassword);
                                    }
                                }
                            }, null);
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Checks run in a fixed order (blank old, blank new, blank repeat, wrong old, repeat
     * mismatch), and only the first failing rule shows its alert before false is returned; the
     * caller reads currentPassword with an empty-string default.
     */
    private boolean validatePassword(String oldPassword, String currentPassword, String newPassword, String rePassword) {
        if (oldPassword == null || oldPassword.trim().length() == 0) {
            ((MainActivity) getActivity()).showAlertDialogPositive("", getString(R.string.message_error_password_blank), null);
            return false;
        }
        if (newPassword == null || newPassword.trim().length() == 0) {
            ((MainActivity) getActivity()).showAlertDialogPositive("", getString(R.string.message_error_new_password_blank), null);
            return false;
        }
        if (rePassword == null || rePassword.trim().length() == 0) {
            ((MainActivity) getActivity()).showAlertDialogPositive("", getString(R.string.message_error_repassword_blank), null);
            return false;
        }
        if (!currentPassword.equals(oldPassword)) {
            ((MainActivity) getActivity()).showAlertDialogPositive("", getString(R.string.message_error_old_password_not_right), null);
            return false;
        }
        if (!rePassword.equals(newPassword)) {
            ((MainActivity) getActivity()).showAlertDialogPositive("", getString(R.string.message_error_new_password_repassword_not_match), null);
            return false;
        }
        // This line is reached only after every check above has passed, so it restates them and
        // evaluates to true.
        return oldPassword.equals(currentPassword) && newPassword.equals(rePassword) && newPassword.trim().length() > 0 && rePassword.trim().length() > 0;
    }

    /**
     * Shows a progress dialog, then sends the stored token with the old and new passwords
     * asynchronously; each attached callback path dismisses that dialog.
     */
    private void changePassword(final String oldPassword, final String newPassword) {
        ((MainActivity) getActivity()).showProgressDialog(getString(R.string.message_waiting));
        Call<ResponseChangePasswordObject> call = MainApplication.getApi().changePassword(PrefUtil.getString("com.dvs.tick.pref.token", null), new RequestChangePasswordObject(oldPassword, newPassword));
        call.enqueue(new Callback<ResponseChangePasswordObject>() {
            @Override
            public void onResponse(@NonNull Call<ResponseChangePasswordObject> call, @NonNull Response<ResponseChangePasswordObject> response) {
                // The isAdded guard protects every getActivity cast below, since the response can
                // arrive after the fragment has detached.
                if (!isAdded()) {
                    // The screen is gone: show nothing, but keep the new token (the server dropped the old one)
                    ResponseChangePasswordObject body = response.body();
                    // Storage is updated only for a body with a true status and a non-empty token;
                    // the token and the hash are written together, so the stored hash follows the
                    // password the server accepted.
                    if (body != null && body.getStatus() && body.getToken() != null && !body.getToken().isEmpty()) {
                        PrefUtil.putString("com.dvs.tick.pref.token", body.getToken());
                        PrefUtil.putString("com.dvs.tick.pref.password", StringUtil.sha256(newPassword));
                    }
                    return;
                }
                ((MainActivity) getActivity()).dismissDialogProgrees();
                // A successful HTTP code still needs a body with a true status and a non-empty
                // token; any other body goes to onFailure, which shows the generic failure alert
                // and ignores the Throwable's message.
                if (response.isSuccessful()) {
                    ResponseChangePasswordObject user = response.body();
                    if (user == null) {
                        onFailure(call, new Throwable(getString(R.string.message_unable_to_change_password)));
                        return;
                    }
                    if (user.getStatus() && (user.getToken() != null && !user.getToken().isEmpty())) {
                        PrefUtil.putString("com.dvs.tick.pref.token", user.getToken());
                        PrefUtil.putString("com.dvs.tick.pref.password", StringUtil.sha256(newPassword));
                        //show message
                        ((MainActivity) getActivity()).showAlertDialogPositive("", getString(R.string.message_change_password_success), null);
                    } else {
                        onFailure(call, new Throwable(getString(R.string.message_unable_to_change_password)));
                    }
                } else {
                    // A non-2xx response is parsed into an Error: code 400 is shown as a wrong old
                    // password, and any other code is mapped through Error.getErrorMessage.
                    Error error = Error.parseError(response);
                    String message;
                    if (error.getCode() == 400) {
                        message = getString(R.string.message_error_old_password_not_right);
                    } else {
                        message = Error.getErrorMessage(getActivity(), new Error(error.getCode()));
                    }
                    ((MainActivity) getActivity()).showAlertDialogPositive("", message, null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseChangePasswordObject> call, @NonNull Throwable t) {
                // Network or conversion failures and the fallbacks above all end here, and a
                // detached fragment skips the UI.
                if (!isAdded()) {
                    return;
                }
                ((MainActivity) getActivity()).dismissDialogProgrees();
                ((MainActivity) getActivity()).showAlertDialogPositive("", getString(R.string.message_unable_to_change_password), null);
            }
        });
    }
}

/*
 * Login screen that either shows the sign-in form or goes straight to MainActivity with a saved
 * session. onCreate decides this from the stored logout flag, the push id, the saved token and the
 * saved user id. The sign-in button runs goLogin, which checks GPS and then the storage
 * permissions before login validates the fields and sends the credentials through the Retrofit
 * API. A successful response stores the session, the account data and a SHA-256 hash of the
 * password, then opens MainActivity. mIsLoginButtonPressed links goLogin to
 * onRequestPermissionsResult, so granting a permission after a sign-in attempt resumes that
 * attempt.
 */
package com.pelviza.gps.adc.activity.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelviza.gps.adc.activity.MainActivity;
import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.common.Constants;
import com.pelviza.gps.adc.activity.model.Error;
import com.pelviza.gps.adc.activity.model.RequestLoginObject;
import com.pelviza.gps.adc.activity.model.ResponseLoginObject;
import com.pelviza.gps.adc.activity.task.LoadImageTask;
import com.pelviza.gps.adc.activity.task.LoadSystemDateTimeTask;
import com.pelviza.gps.adc.activity.util.DateTimeUtil;
import com.pelviza.gps.adc.activity.util.FontIcons;
import com.pelviza.gps.adc.activity.util.MediaUtil;
import com.pelviza.gps.adc.activity.util.NetworkUtil;
import com.pelviza.gps.adc.activity.util.PrefUtil;
import com.pelviza.gps.adc.activity.util.StringUtil;
import com.pelviza.gps.adc.activity.util.Util;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.joanzapata.iconify.IconDrawable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityLogin extends ActivityBase implements View.OnClickListener {
    public static final String TAG = ActivityLogin.class.getName();

    /**
     * The whole array goes with every requestPermissions call, so each request asks for camera,
     * both storage permissions and fine location together. Only the request code tells
     * onRequestPermissionsResult which check to run again.
     */
    private String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,

    };

    private Button mBtnLogin;
    private TextInputLayout mTvAccount;
    private TextInputLayout mTvPassword;
    private TextView mTvVersionNumber;
    private TextView mTvPartnerTitle;
    private TextView mTvPartnerName;
    /**
     * Stays false until the first onResume, so the resume right after onCreate skips refreshUi,
     * which onCreate has already called or has replaced with goMainActivity; each later resume
     * refreshes the screen.
     */
    private boolean mCreated = false;
    /**
     * Set to true when goLogin starts and cleared only on the GPS-off path. It lets a permission
     * grant re-run goLogin without a second button press.
     */
    private boolean mIsLoginButtonPressed = false;


    private String mPushId;
    private FirebaseMessaging mFirebaseMessaging;


    /**
     * Holds the organisation name from the last successful login response, which is also written
     * to the partner_name preference.
     */
    private String mPartnerName = "";

    private String mBackgroundImagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        float density = getResources().getDisplayMetrics().density;

        // Converts 160 dp to pixels; with density 2.0 this is 320. The value is only logged.
        int paddingPixel = (int) (density * 160);
        Log.v(TAG, paddingPixel + "");

        //Get UI
        mBtnLogin = (Button) findViewById(R.id.btn_sign_in);

        mTvAccount = (TextInputLayout) findViewById(R.id.til_username_wrapper);
        mTvPassword = (TextInputLayout) findViewById(R.id.til_password_wrapper);
        mTvVersionNumber = (TextView) findViewById(R.id.tv_version_number);
        mTvPartnerTitle = (TextView) findViewById(R.id.tv_partner_title);
        mTvPartnerName = (TextView) findViewById(R.id.tv_partner_name);

        //Check event touch
        mBtnLogin.setOnClickListener(this);

        // The field icons are set only when Util.isBuildLollipop() is false.
        if (!Util.isBuildLollipop()) {
            // Set icon view username
            Drawable iconAccount =
                    new IconDrawable(this, FontIcons.ic_customer).colorRes(R.color.colorAccentLogin)
                            .actionBarSize();
            // An alpha of 12 out of 255 makes the icon nearly transparent; the password icon uses
            // the same value.
            iconAccount.setAlpha(12);
            mTvAccount.getEditText().setCompoundDrawables(iconAccount, null, null, null);

            Drawable iconPassword =
                    new IconDrawable(this, FontIcons.ic_password).colorRes(R.color.colorAccentLogin)
                            .actionBarSize();
            iconPassword.setAlpha(12);

            mTvPassword.getEditText().setCompoundDrawables(iconPassword, null, null, null);
        }

        // Show dialog turn GPS on
        turnGpsOn();
        new LoadSystemDateTimeTask(this).execute();

        mBackgroundImagePath =
                PrefUtil.getString("com.dvs.tick.pref.image_background",
                        "").trim();
        // The flag defaults to true, so when none has been stored the app counts as logged out.
        // Logged out with a non-empty push id shows the form. Any other case falls through to the
        // token check, including logged out with a null or empty push id.
        boolean isLogout = PrefUtil.getBoolean("com.dvs.tick.pref.is_logout", true);
        String pushId = MainApplication.getPushId();
        if (isLogout && pushId != null && !pushId.isEmpty()) {
            refreshUi();
        } else {
            String accessToken =
                    PrefUtil.getString("com.dvs.tick.pref.token", null);

            // The stored user id goes into MainApplication before the check, so it is set even
            // when the form ends up shown.
            MainApplication.setUserId(
                    PrefUtil.getLong("com.dvs.tick.prefuser_id", Constants.INVALID_USER_ID));

            // Auto sign-in needs both a non-empty token and a valid user id. It passes false so
            // MainActivity can tell it apart from a manual login.
            if (accessToken != null && !accessToken.isEmpty()
                    && MainApplication.getUserId_2() != Constants.INVALID_USER_ID) {
                goMainActivity(false);
            } else {
                refreshUi();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCreated) {
            refreshUi();
        } else {
            mCreated = true;
        }
        // Storage permissions are asked for on every resume until granted, write first and read
        // only after write is granted. Below Android M both helpers return true, so nothing is
        // requested.
        if (!isWriteStorageGranted()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS,
                    REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
        } else if (!isReadStorageGranted()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS,
                    REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed and the database closed before the superclass tears the
        // activity down.
        dismissDialogProgrees();
        dismissDialogAlert();
        MainApplication.closeDatabase();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // An empty grantResults means the request was cancelled and counts as a denial.
            // Otherwise the permission itself is checked again instead of reading grantResults.
            // Each denial shows an alert whose button asks again, so the user is asked until they
            // grant it.
            case REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && isWriteStorageGranted()) {
                    if (mIsLoginButtonPressed) {
                        // goLogin runs its checks again, so after write is granted it may still
                        // ask for read before logging in.
                        goLogin();
                    }
                } else {
                    showAlertDialogPositive("",
                            getString(R.string.message_must_grant_write_external_storage_permission),
                            new Runnable() {
                        @Override
                        public void run() {
                            ActivityCompat.requestPermissions(ActivityLogin.this,
                                    PERMISSIONS,
                                    REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
                        }
                    });
                }
                break;
            }
            case REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0
                        && isReadStorageGranted()) {
                    if (mIsLoginButtonPressed) {
                        goLogin();
                    }
                } else {
                    showAlertDialogPositive("",
                            getString(R.string.message_must_grant_read_external_storage_permission),
                            new Runnable() {
                        @Override
                        public void run() {
                            ActivityCompat.requestPermissions(ActivityLogin.this,
                                    PERMISSIONS,
                                    REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE);
                        }
                    });
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_sign_in) {
            goLogin();
        }
    }

    /**
     * Go to MainActivity
     */
    private void goMainActivity(boolean isLoginManually) {
        // The progress dialog is dismissed first. finish() removes the login screen from the back
        // stack, so Back from MainActivity does not return here.
        dismissDialogProgrees();
        Intent intent = new Intent(this, MainActivity.class).putExtra(
                "com.dvs.tick.extra.is_login_manually", isLoginManually);
        startActivity(intent);
        finish();
    }

    /**
     * Refresh Ui
     */
    private void refreshUi() {
        //Get version name
        String versionName = getString(R.string.version_default);
        // If the package lookup fails, the version_default string stays as the label.
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //Set version name to TextView
        mTvVersionNumber.setText(versionName);

        // Get userName and Password
        String userName = PrefUtil.getString("com.dvs.tick.pref.username", "");
        String password = PrefUtil.getString("com.dvs.tick.pref.password", "");
        // The saved username is shown only when a password hash is also stored. The password field
        // is never filled, because only the hash is kept.
        if (userName.trim().length() > 0 && password.length() > 0) {
            //Show userName; only the password's hash is kept, so the user types the password
            mTvAccount.getEditText().setText(userName);

        } else {
            if (mTvAccount.getEditText().getText().toString() != null) {
                mTvAccount.getEditText().setText(mTvAccount.getEditText().getText().toString() + "");
            }

            if (mTvPassword.getEditText().getText().toString() != null) {
                mTvPassword.getEditText().setText(mTvPassword.getEditText().getText().toString() + "");
            }
        }

        //  Setup background
        final Bitmap logoBitmap = MediaUtil.getLogoBitmap(this,
                PrefUtil.getString("com.dvs.tick.pref.image_background", null));
        // If no bitmap can be built from the stored background path, the ImageView keeps its
        // current image.
        if (logoBitmap != null) {
            ((ImageView) findViewById(R.id.ll1)).setImageBitmap(logoBitmap);
        }
    }

    /**
     * Check date time updated.
     *
     * @param milliseconds milliseconds
     */
    public boolean isUpdated(long milliseconds) {
        // The current time and the given milliseconds both go through DateTimeUtil.getTime(...,
        // 0), and the result is true only when the two converted values are equal.
        long currentTimestamp = DateTimeUtil.getTime(DateTimeUtil.getTime(), 0);
        long lastUpdatedTimestamp = DateTimeUtil.getTime(milliseconds, 0);
        return (lastUpdatedTimestamp == currentTimestamp);
    }

    /**
     * Go to Login process
     */
    private void goLogin() {
        // Setting the flag before the checks lets a permission granted later in this attempt
        // resume the login.
        mIsLoginButtonPressed = true;
        hideKeyboard();

        if (!NetworkUtil.isGpsOn(this)) {
            turnGpsOn();
            // The flag is cleared here, so turning GPS on and then granting a permission does not
            // start a login by itself.
            mIsLoginButtonPressed = false;
            return;
        }

        // Only one permission is requested per attempt, and login runs only once both storage
        // checks pass.
        if (!isWriteStorageGranted()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS,
                    REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
        } else if (!isReadStorageGranted()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS,
                    REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE);
        } else {
            // The raw field text is passed on; trimming and lowercasing happen inside login.
            login(
                    mTvAccount.getEditText().getText().toString(),
                    mTvPassword.getEditText().getText().toString());
        }
    }

    /**
     * Login system
     */
    private void login(final String username, final String password) {
        // validate() sets the inline errors, so an empty field stops the login without a dialog.
        if (!validate()) {
            return;
        }
        // No network: keep the entered account and show the connection error
        if (!NetworkUtil.hasNetworkConnection(this)) {
            // Without a network no request is made. The trimmed username and the hash of the
            // trimmed password are still saved, so refreshUi fills in the username next time.
            PrefUtil
                    .putString("com.dvs.tick.pref.username", username.trim());
            PrefUtil
                    .putString("com.dvs.tick.pref.password", StringUtil.sha256(password.trim()));
            showAlertDialogPositive("", getString(R.string.message_error_connection), null);
        } else {
            //Request data object
            RequestLoginObject requestLoginObject = new RequestLoginObject();
            // Only the request username is lowercased; the stored copy is just trimmed. " Ana " is
            // sent as "ana" but saved as "Ana".
            requestLoginObject.setUsername(username.toLowerCase().trim());
            requestLoginObject.setPassword(password.trim());
            requestLoginObject.setPushId(MainApplication.getPushId());

            // The same dialog is reused, and its message changes to the syncing text when a
            // successful response arrives.
            showProgressDialog(getString(R.string.message_signing_in));


            MainApplication.getApi().login(requestLoginObject)
                    .enqueue(new Callback<ResponseLoginObject>() {
                        @Override
                        public void onResponse(Call<ResponseLoginObject> call,
                                               Response<ResponseLoginObject> response) {
                            if (response.isSuccessful()) {
                                final ResponseLoginObject responseLoginObject = response.body();
                                showProgressDialog(getString(R.string.message_syncing_data));

                                // A valid id stored as an int under a separate key is copied into
                                // the long user-id preference before the comparison below.
                                long oldUserId =
                                        PrefUtil.getInt("com.pelviza.gps.pref.userid", Constants.INVALID_USER_ID);
                                if (oldUserId != Constants.INVALID_USER_ID) {
                                    PrefUtil.putLong("com.dvs.tick.prefuser_id",
                                            oldUserId);
                                }
                                // If the stored user id differs from the response key, the local
                                // database, online preference data and privileges are wiped before
                                // the new account's data is saved. This also happens when no valid
                                // id was stored, unless the key itself equals INVALID_USER_ID.
                                if (PrefUtil.getLong("com.dvs.tick.prefuser_id",
                                        Constants.INVALID_USER_ID) != responseLoginObject.getKey()) {

                                    MainApplication.getDatabaseHelper().deleteAllData();
                                    Util.clearOnlinePreferencesData();
                                    PrefUtil.resetPrivilege();
                                }
                                // Privileges are written only when the response has them; after a
                                // wipe with none returned, they stay reset.
                                if (responseLoginObject.getPrivilege() != null) {
                                    PrefUtil.putPrivilege(responseLoginObject.getPrivilege());

                                }

                                if (responseLoginObject.getOrgName() != null &&
                                        responseLoginObject.getOrgName().length() > 0) {
                                    mPartnerName = responseLoginObject.getOrgName();
                                    PrefUtil.putString("com.dvs.tick.pref.partner_name",
                                            responseLoginObject.getOrgName());
                                }

                                MainApplication
                                        .setUserId(responseLoginObject.getKey());
                                // The key is written both to MainApplication and to preferences,
                                // so the token check in the next onCreate finds a valid id.
                                PrefUtil.putLong("com.dvs.tick.prefuser_id",
                                        responseLoginObject.getKey());
                                PrefUtil.putString("com.dvs.tick.pref.fullname",
                                        responseLoginObject.getFullName());
                                PrefUtil.putString("com.dvs.tick.pref.token",
                                        responseLoginObject.getToken());
                                //Save the account information (the password as its hash) after successful login
                                PrefUtil
                                        .putString("com.dvs.tick.pref.username",
                                                username.trim());
                                PrefUtil
                                        .putString("com.dvs.tick.pref.password",
                                                StringUtil.sha256(password.trim()));
                                // The background image loads in the background only when the
                                // response gives a non-empty URI.
                                if (responseLoginObject.getImageAppUri() != null &&
                                        responseLoginObject.getImageAppUri().length() > 0) {
                                    new LoadImageTask(ActivityLogin.this).execute(responseLoginObject.getImageAppUri());
                                }
                                // Clearing the logout flag sends the next onCreate down the token
                                // path for auto sign-in.
                                PrefUtil.putBoolean("com.dvs.tick.pref.is_logout", false);

                                //Go to MainActivity
                                goMainActivity(true);
                            } else {
                                // A parsed error with code 400 becomes Error(400), and any other
                                // response becomes Error(500), including one that cannot be
                                // parsed. Both go through onFailure, so one place dismisses the
                                // progress dialog and shows the message.
                                Error error = Error.parseError(response);
                                if (error != null && error.getCode() == 400) {
                                    onFailure(call, new Error(400));
                                } else {
                                    onFailure(call, new Error(500));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseLoginObject> call, Throwable t) {
                            dismissDialogProgrees();
                            // The text comes from Error.getErrorMessage. The alert is posted to
                            // the UI thread and shown only when that text is non-empty.
                            final String errorMessage = Error.getErrorMessage(ActivityLogin.this, t);
                            if (errorMessage != null && !errorMessage.isEmpty()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAlertDialogPositive("", errorMessage, null);
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Validate username and password from edit text
     */
    private boolean validate() {
        // Both fields are checked every time, so both errors can show at once, and a filled field
        // clears its earlier error. Text is not trimmed here, so a password of only spaces passes.
        boolean valid = true;
        //Check username
        if ((mTvAccount.getEditText().getText().toString() == null) || (mTvAccount.getEditText()
                .getText().toString()
                .isEmpty())) {
            mTvAccount.setError(getString(R.string.message_required));
            valid = false;
        } else {
            mTvAccount.setError(null);
        }
        //Check password
        if ((mTvPassword.getEditText().getText().toString() == null) || (mTvPassword.getEditText()
                .getText().toString
                        ()
                .isEmpty())) {
            mTvPassword.setError(getString(R.string.message_required));
            valid = false;
        } else {
            mTvPassword.setError(null);
        }
        return valid;
    }

    /**
     * @return true/false
     */
    private boolean isWriteStorageGranted() {
        // Returns true below Android M whatever the check returns; the read check below works the
        // same way.
        return (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) || !Util.isBuildAndroidM();
    }

    /**
     * @return true/false
     */
    private boolean isReadStorageGranted() {
        return (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) || !Util.isBuildAndroidM();
    }

    /**
     * Check push Id
     */
    private void checkPushId() {
        // Registration is tried only when no push id is stored and checkPlayServices() succeeds.
        // That method may instead show the Play Services error dialog or finish the activity.
        String pushId =
                PrefUtil.getString("com.dvs.tick.pref.push_id", null);
        // Check for mobile push
        if (pushId == null || pushId.isEmpty()) {
            if (checkPlayServices()) {
                mFirebaseMessaging = FirebaseMessaging.getInstance();
                mPushId = getRegistrationId();

                if (mPushId == null || mPushId.isEmpty()) {
                    registerPushId();
                }
            }
        }
    }

    /**
     * Gets the stored registration ID for the application, if there is one.
     * <p>
     * If result is null, the app needs to register.
     *
     * @return registration ID, or null if there is no existing registration ID.
     */
    private String getRegistrationId() {
        String registrationId =
                PrefUtil.getString("com.dvs.tick.pref.push_id", null);
        // A missing or empty stored id returns null, which leads checkPushId to call
        // registerPushId.
        if (registrationId == null || registrationId.isEmpty()) {
            return null;
        }

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion =
                PrefUtil.getInt("com.dvs.tick.pref.app_version", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(this);
        // A stored id saved under another app version code is dropped. A missing version reads as
        // Integer.MIN_VALUE, which never matches, so the id is dropped in that case too.
        if (registeredVersion != currentVersion) {
            return null;
        }
        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // A NameNotFoundException for this app's own package is turned into a RuntimeException
            // and not returned as a value.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Push ID registration; does nothing.
     */
    private void registerPushId() {
    }
}

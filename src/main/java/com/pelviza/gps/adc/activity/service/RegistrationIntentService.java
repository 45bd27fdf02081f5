package com.pelviza.gps.adc.activity.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelviza.gps.adc.activity.util.PrefUtil;

/**
 * Fetches the push token and stores it as the push id, together with the app version it was
 * registered for (ActivityLogin treats an id from another version as missing).
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = RegistrationIntentService.class.getName();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                PrefUtil.putString(PrefUtil.PREF_PUSH_ID, task.getResult());
                try {
                    PrefUtil.putInt(PrefUtil.PREF_APP_VERSION, getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

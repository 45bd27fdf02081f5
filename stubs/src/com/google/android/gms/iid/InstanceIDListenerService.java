// Stand-in for Google Play services Instance ID (play-services-iid), which no registry here serves:
// the service base whose onTokenRefresh Play services would call; nothing here refreshes tokens.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

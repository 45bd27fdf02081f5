package com.pelviza.gps.adc.activity.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Class used for interaction with Instance ID.
 *
 * Note: To ensure the most up-to-date tokens, use InstanceID.getToken()
 * to get the ID that Google Play services creates and updates on your behalf.
 */
public class InstanceIdListenerService extends InstanceIDListenerService {
	private static final String TAG = InstanceIdListenerService.class.getName();

	/**
	 * Called if InstanceID token is updated. This may occur if:
	 *
	 * <ul>
	 * <li>The user installs the application on the new device
	 * <li>The user uninstalls/reinstall the application
	 * <li>The user clears application data
	 * </ul>
	 *
	 * This call is initiated by the InstanceID provider.
	 */
	@Override
	public void onTokenRefresh() {
		// Fetch updated Instance ID token
		Intent intent = new Intent(this, RegistrationIntentService.class);
		// The token itself is fetched in RegistrationIntentService; this callback only starts that
		// service and returns at once.
		startService(intent);
	}
}

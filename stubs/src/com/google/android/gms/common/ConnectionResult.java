// Stand-in for Google Play services common (play-services-base), which no registry here serves:
// the result code the app compares GooglePlayServicesUtil's answer with.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}

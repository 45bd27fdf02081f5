// Stand-in for Firebase Cloud Messaging (firebase-messaging), which no registry here serves: a push
// message built from its data map. Messages here carry data only, never a notification part.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = data == null ? new HashMap<String, String>() : data;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return null;
    }

    public static class Notification {
    }
}

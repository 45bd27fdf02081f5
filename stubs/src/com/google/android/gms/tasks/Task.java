// Stand-in for Google Play services tasks (play-services-tasks), which no registry here serves: the
// result of FirebaseMessaging.getToken, already complete when it is returned, so a listener added
// to it is called at once.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult mResult;

    public Task(TResult result) {
        mResult = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return mResult;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}

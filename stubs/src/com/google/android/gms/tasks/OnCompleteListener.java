// Stand-in for Google Play services tasks (play-services-tasks), which no registry here serves: the
// listener a Task calls when it is complete.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}

/*
 * Abstract base for the app's background send tasks, holding the shared context, one reusable
 * progress dialog and one alert dialog. Subclasses assign mContext themselves and implement
 * onFinish, which processError calls with a user-facing message. An Error with code 401 instead
 * sends the unauthorized broadcast, and onFinish is skipped. The default doInBackground does no
 * work and returns null.
 */
package com.pelviza.gps.adc.activity.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.model.Error;
import com.pelviza.gps.adc.activity.util.DialogUtil;
import com.pelviza.gps.adc.activity.util.Util;

public abstract class LoadDataTask extends AsyncTask<Bundle, Void, Throwable> {
    public static final String TAG = LoadDataTask.class.getName();

    public static final int UPLOAD_VIDEO_TASK_FOR_NORMAL_NOTE = 901;

    public static final int UPLOAD_VIDEO_TASK_FOR_QUICK_NOTE = 902;

    protected Context mContext;

    private ProgressDialog mDialogProgress;

    private AlertDialog mDialogAlert = null;

    /**
     * Starts at -1; no code in this class reads or changes it afterwards.
     */
    public int mTaskType = -1;

    public boolean mIsNotify = false;

    public boolean isNotify() {
        return mIsNotify;
    }

    public void setNotify(boolean notify) {
        this.mIsNotify = notify;
    }

    @Override
    protected void onCancelled(Throwable t) {
        // The toast uses mContext, so a subclass must have set it for cancellation to be reported.
        if (this.isCancelled()) {
            Util.toast(mContext, mContext.getString(R.string.message_task_canceled));
        }
    }

    public void showAlertDialogPositive(String title, String message, Runnable onClickPositive) {
        if (message == null || message.isEmpty()) {
            return;
        }
        // A new alert is built only when none is visible, so a call made while an alert is showing
        // is dropped rather than stacked.
        if (mDialogAlert == null || !mDialogAlert.isShowing()) {
            mDialogAlert = DialogUtil.createDialogAlertPositive(mContext, title, message, onClickPositive);
            if (mDialogAlert != null && !mDialogAlert.isShowing()) {
                mDialogAlert.show();
            }
        }
    }

    public void dismissDialogProgress() {
        if (mDialogProgress != null && mDialogProgress.isShowing()) {
            mDialogProgress.dismiss();
            // The reference is cleared only when a visible dialog is dismissed, so the next
            // showProgressDialog builds a fresh one. A dialog that is not showing is kept and
            // reused.
            mDialogProgress = null;
        }
    }

    public void showProgressDialog(String message) {
        // One non-cancelable dialog is reused; if it is already visible, only its message changes.
        if (mDialogProgress == null) {
            mDialogProgress = new ProgressDialog(mContext);
            mDialogProgress.setCancelable(false);
        }
        mDialogProgress.setMessage(message);
        if (mDialogProgress != null && !mDialogProgress.isShowing()) {
            mDialogProgress.show();
        }
    }

    public abstract void onFinish(String message);

    public void processError(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        // Only an Error with code 401 takes this path. Any other Throwable is turned into a
        // message by Error.getErrorMessage and passed to onFinish.
        if (throwable instanceof Error && ((Error) throwable).getCode() == 401) {
            mContext.sendBroadcast(new Intent("com.dvs.tick.action.unauthorized"));
        } else {
            String error = Error.getErrorMessage(mContext, throwable);
            onFinish(error);
        }
    }

    @Override
    protected Throwable doInBackground(Bundle... bundles) {
        return null;
    }
}

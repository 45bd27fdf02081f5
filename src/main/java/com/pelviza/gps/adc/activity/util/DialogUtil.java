/*
 * Every public create method starts from builder, which applies the app's dialog theme, the title
 * and the message. It then attaches buttons whose clicks go through listener. Because none of
 * these methods shows the dialog, callers call show themselves and can later pass the dialog to
 * dismissDialogAlert.
 */
package com.pelviza.gps.adc.activity.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.pelviza.gps.adc.activity.R;

/**
 * Builds the app's alert dialogs. Each create method returns the dialog unshown; a button runs
 * its Runnable (when not null) and closes the dialog.
 */
public class DialogUtil {

    /**
     * A null dialog or one already closed is left alone, so repeated calls do nothing.
     */
    public static void dismissDialogAlert(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * One OK button.
     */
    public static AlertDialog createDialogAlertPositive(Context context, String title, String message,
                                                        Runnable positiveRunnable) {
        // The dialog has no negative button, but AlertDialog stays cancelable by default, so back
        // or an outside touch can close it without running positiveRunnable.
        return builder(context, title, message)
                .setPositiveButton(context.getString(R.string.btn_ok), listener(positiveRunnable))
                .create();
    }

    /**
     * An OK button and a cancel button that only closes.
     */
    public static AlertDialog createDialogAlertWithCloseButton(Context context, String title, String message,
                                                               Runnable positiveRunnable) {
        // Passes a null negative Runnable, so the cancel button's listener runs nothing and
        // AlertDialog's own dismissal closes the dialog.
        return createDialogAlert(context, title, message, positiveRunnable, null);
    }

    /**
     * OK and cancel buttons.
     */
    public static AlertDialog createDialogAlert(Context context, String title, String message,
                                                Runnable positiveRunnable, Runnable negativeRunnable) {
        // Both labels come from the btn_ok and btn_cancel string resources.
        return builder(context, title, message)
                .setPositiveButton(context.getString(R.string.btn_ok), listener(positiveRunnable))
                .setNegativeButton(context.getString(R.string.btn_cancel), listener(negativeRunnable))
                .create();
    }

    /**
     * Three buttons with the given labels.
     */
    public static AlertDialog createDialogAlert(Context context, String title, String message,
                                                String positiveMsg, String negativeMsg, String neutralMsg,
                                                Runnable positiveRunnable, Runnable negativeRunnable,
                                                Runnable neutralRunnable) {
        // Unlike the two-button forms, this one uses the labels the caller passes, not string
        // resources.
        return builder(context, title, message)
                .setPositiveButton(positiveMsg, listener(positiveRunnable))
                .setNegativeButton(negativeMsg, listener(negativeRunnable))
                .setNeutralButton(neutralMsg, listener(neutralRunnable))
                .create();
    }

    private static AlertDialog.Builder builder(Context context, String title, String message) {
        // R.style.AppTheme_Dialog gives every dialog built here the same theme.
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(title)
                .setMessage(message);
    }

    /**
     * The which argument is ignored. That is safe because each button gets its own listener, built
     * around its own Runnable.
     */
    private static DialogInterface.OnClickListener listener(final Runnable runnable) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a null Runnable, a click only closes the dialog, which AlertDialog does
                // after any button press.
                if (runnable != null) {
                    runnable.run();
                }
            }
        };
    }
}

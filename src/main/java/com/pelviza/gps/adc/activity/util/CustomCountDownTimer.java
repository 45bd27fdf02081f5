package com.pelviza.gps.adc.activity.util;

import android.os.CountDownTimer;

/**
 * A CountDownTimer that runs the given Runnable when it finishes (not when cancelled).
 */
public class CustomCountDownTimer extends CountDownTimer {

    private final Runnable mOnFinish;

    public CustomCountDownTimer(long millisInFuture, long countDownInterval, Runnable onFinish) {
        super(millisInFuture, countDownInterval);
        mOnFinish = onFinish;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        if (mOnFinish != null) {
            mOnFinish.run();
        }
    }
}

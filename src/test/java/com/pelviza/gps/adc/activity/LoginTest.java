package com.pelviza.gps.adc.activity;

import android.content.Intent;
import android.widget.Button;

import com.google.android.material.textfield.TextInputLayout;
import com.pelviza.gps.adc.activity.activity.ActivityLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends StandInTest {

    @Test
    public void logsInWithSeededUser() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((TextInputLayout) login.findViewById(R.id.til_username_wrapper)).getEditText().setText("Agent ");
        ((TextInputLayout) login.findViewById(R.id.til_password_wrapper)).getEditText().setText("secret");
        ((Button) login.findViewById(R.id.btn_sign_in)).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}

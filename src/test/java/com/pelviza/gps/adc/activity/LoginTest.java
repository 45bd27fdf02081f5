package com.pelviza.gps.adc.activity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends StandInTest {

    @Test
    public void logsInAndSyncs() throws Exception {
        MainActivity main = signIn();
        assertTrue(main.findViewById(R.id.layout_container).isShown());
        assertEquals(3, MainApplication.getDatabaseHelper().getAgents().size());
    }
}

package com.dravivio.horizonqms.qmsmobile;

import android.app.Activity;

import com.dravivio.horizonqms.qmsmobile.activities.FragmentLoaderActivity;
import com.dravivio.horizonqms.qmsmobile.activities.StartupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartupTest extends AppTestBase {

    @Test
    public void unregisteredAppStartsAtTheWelcomeScreen() {
        Robolectric.buildActivity(StartupActivity.class).setup();
        Activity screen = startNextActivity();
        assertEquals(FragmentLoaderActivity.class, screen.getClass());
        assertTrue(visibleTexts(screen).contains(screen.getString(R.string.welcome)));
        assertTrue(visibleTexts(screen).contains(screen.getString(R.string.register_now)));
    }
}

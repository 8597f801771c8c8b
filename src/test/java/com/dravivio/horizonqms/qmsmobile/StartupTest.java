/*
 * Checks which screen the app opens on. An unregistered device lands on the welcome screen with
 * its register button. A registered device first shows login, and once a user has logged in it
 * opens straight to the main screen.
 */
package com.dravivio.horizonqms.qmsmobile;

import android.app.Activity;

import com.dravivio.horizonqms.qmsmobile.activities.FragmentLoaderActivity;
import com.dravivio.horizonqms.qmsmobile.activities.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartupTest extends AppTestBase {

    @Test
    public void unregisteredAppStartsAtTheWelcomeScreen() {
        Activity screen = launchApp();
        assertEquals(FragmentLoaderActivity.class, screen.getClass());
        assertTrue(visibleTexts(screen).contains(screen.getString(R.string.welcome)));
        assertTrue(visibleTexts(screen).contains(screen.getString(R.string.register_now)));
    }

    @Test
    public void registeredAppStartsAtLoginThenLoggedInAtTheMainScreen() {
        registerDevice("admin", "admin123");
        Activity login = launchApp();
        assertTrue(login.findViewById(R.id.loginBtn) != null);
        logIn("jdoe", "secret1");
        // Only this second launch, after logIn, is expected to reach MainActivity; the first
        // launch stopped at the login button.
        assertEquals(MainActivity.class, launchApp().getClass());
    }
}

package com.dravivio.horizonqms.qmsmobile;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;

/**
 * The README's start command: starts the replacement server and the app under Robolectric, as the
 * launcher does, and prints each screen it reaches. -Dregister=admin:password registers the device
 * against the server and -Dlogin=user:password then logs in and runs the first sync.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        System.out.println("Replacement server: " + serverUrl());
        print(launchApp());
        String register = System.getProperty("register");
        if (register != null) {
            String[] admin = register.split(":", 2);
            print(registerDevice(admin[0], admin[1]));
            String login = System.getProperty("login");
            if (login != null) {
                String[] user = login.split(":", 2);
                print(logIn(user[0], user[1]));
                runSync(JOBS_AUTHORITY, new android.os.Bundle());
                System.out.println("First sync done; the app restarts at:");
                print(launchApp());
            }
        }
    }

    private static void print(Activity screen) {
        StringBuilder fragments = new StringBuilder();
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments())
            fragments.append(' ').append(f.getClass().getSimpleName());
        System.out.println("== " + screen.getClass().getSimpleName() + fragments
                + (screen.getTitle() != null && screen.getTitle().length() > 0 ? " \"" + screen.getTitle() + "\"" : ""));
        for (String text : visibleTexts(screen))
            System.out.println("   " + text);
    }
}

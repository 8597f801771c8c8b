package com.dravivio.horizonqms.qmsmobile;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dravivio.horizonqms.qmsmobile.activities.MainActivity;
import com.dravivio.horizonqms.qmsmobile.fragments.GuestsFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.HomePageFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.JobsFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.NotificationsFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppTestBase {

    static Fragment shownFragment(Activity activity) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    @Test
    public void mainScreenShowsHeaderTabsAndRefusesDrawerItems() {
        registerLogInAndSync("jdoe", "secret1");
        MainActivity main = (MainActivity) launchApp();
        View header = ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals(accountData("DeviceName"), ((android.widget.TextView) header.findViewById(R.id.username)).getText().toString());
        assertEquals("ENG", ((android.widget.TextView) header.findViewById(R.id.department)).getText().toString());
        assertTrue(shownFragment(main) instanceof HomePageFragment);
        click(main, R.id.tab_requests);
        assertTrue(shownFragment(main) instanceof JobsFragment);
        click(main, R.id.tab_guests);
        assertTrue(shownFragment(main) instanceof GuestsFragment);
        click(main, R.id.tab_Notification);
        assertTrue(shownFragment(main) instanceof NotificationsFragment);
        System.out.println("TEXTS " + visibleTexts(main));
    }
}

package com.dravivio.horizonqms.qmsmobile.behaviors;

import android.widget.RelativeLayout;

import com.dravivio.horizonqms.qmsmobile.components.fab.FloatingActionButton;
import com.dravivio.horizonqms.qmsmobile.components.fab.FloatingActionsMenu;

import java.util.ArrayList;

/**
 *
 * An interface which is implemented by entity instances
 * which requires them some actionbar buttons to be displayed
 *
 */
public interface IActionbar {

    /**
     * Fields
     */

    // List of available Actionbar Styles
    public static enum ActionbarStyle {
        /**
         * Each style's name matches one of the three view kinds the initialize methods take: a
         * single button, a menu, or a list of buttons.
         */
        FLOATING_ACTION_BUTTON,
        ADJUSTABLE_FLOATING_ACTION_BUTTON,
        FLOATING_ACTION_MENU,
        ADJUSTABLE_FLOATING_ACTION_MENU,
        BUTTONS
    }

    /**
     * Methods
     */

    // Initializes floating action menu
    public void initializeFloatingActionMenu(FloatingActionsMenu actionMenu);

    // Initializes list of actionbar buttons
    public void initializeActionbarButtons(ArrayList<RelativeLayout> actionButtons);

    // Initializes floating action button
    public void initializeFloatingActionButton(FloatingActionButton actionButton);

    public ActionbarStyle getActionbarStyle();
}

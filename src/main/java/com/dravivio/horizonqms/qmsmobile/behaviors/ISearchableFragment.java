package com.dravivio.horizonqms.qmsmobile.behaviors;

import android.view.MenuItem;
import android.view.View;

import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.DataSelector;

/**
 *
 * This base interface resolves the conflict between
 * searchview onclose button and filter functioning on search text deletion
 *
 */
public interface ISearchableFragment {

    /**
     * Methods
     */

    // Load filter dialog
    public void loadFilterDialog();

    // Checks if search menu item is enabled or disabled for the fragment
    public boolean isToolbarSearchMenuEnabled();

    // Checks if filter menu item is enabled or disabled for the fragment
    public boolean isToolbarFilterMenuEnabled();

    // Called when new search flit query applied
    public boolean OnSearchQueryApplied(String query, boolean clearExistingFilter);

    // Called user submit search filter query
    public boolean OnSearchQuerySubmit(String query, boolean clearExistingFilter);

    // Called as user changes search filter query
    public boolean OnSearchQueryChange(String query);

    // Called on search close
    public boolean OnSearchClose();

    // Called on search open
    public boolean OnSearchOpen(View view);

    // Called on search closing
    public boolean OnSearchClosing(MenuItem searchItem);

    // Called when user saves filter dialog
    public void onFilterDialogSave(DataSelector filterSelector);

    // Called when user cancel filter dialog
    public void onFilterDialogCancel();
}

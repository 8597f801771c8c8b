package com.dravivio.horizonqms.qmsmobile.behaviors;

/**
 *
 * The interface which is implemented by the entities 
 * containing the data which can be saved on user data submission
 * 
 */
public interface ISavable {

    /**
     * Methods 
     */

    // Called when user fill some necessary data and save it 
    public void onSave();

    // Called when user cancels saving the data
    public void onCancel();

    // Called to check if user entries are valid
    public boolean isUserEntriesValid();
}

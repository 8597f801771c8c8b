/*
 * Lets a user pick minibar items and quantities for one location, review and edit them, and post
 * each one to a web service. initializeFragmentData finds the location from the "_ID" argument.
 * loadFragmentData loads the item catalog and opens the picker dialog at once. Saving the picker
 * moves the checked items from the catalog list into the pending list and draws one tagged row per
 * item. The post button starts one PostMinibarItemsAsyncTask per pending item; their callbacks
 * share one listener and a countdown. Posted items go back into the catalog, and failed items stay
 * pending so they can be posted again.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.IPreLoadValidator;
import com.dravivio.horizonqms.qmsmobile.components.ProgressDialog;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.ConfigDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.TaskSheetDataAdapter;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationSingleton;
import com.dravivio.horizonqms.qmsmobile.models.Answer;
import com.dravivio.horizonqms.qmsmobile.models.Location;
import com.dravivio.horizonqms.qmsmobile.models.MinibarItem;
import com.dravivio.horizonqms.qmsmobile.network.HTNGExtWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.network.IAsyncTaskCallbackListener;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceException;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;
import com.dravivio.horizonqms.qmsmobile.utils.DialogHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements IPreLoadValidator: the screen counts as valid only when a location was found for the
 * "_ID" argument.
 */
public class PostMinibarItemsDialogFragment extends FragmentBase implements IPreLoadValidator {
    private static final String TAG = "PostMinibarItemsDialogFragment";
    /**
     * Both methods return a blank fragment and read nothing from the parcel, so the arguments and
     * lists are not carried through it.
     */
    public static final Parcelable.Creator<PostMinibarItemsDialogFragment> CREATOR = new Parcelable.Creator<PostMinibarItemsDialogFragment>() {
        @Override
        public PostMinibarItemsDialogFragment createFromParcel(Parcel in) {
            return new PostMinibarItemsDialogFragment();
        }

        @Override
        public PostMinibarItemsDialogFragment[] newArray(int size) {
            return new PostMinibarItemsDialogFragment[size];
        }
    };
    /**
     * Catalog of items that can still be picked. Items leave it when their rows are drawn and come
     * back when they are removed or posted.
     */
    private ArrayList<MinibarItem> minibarItemslist;
    /**
     * Items chosen but not yet posted. This is exactly what the post button sends, and failed
     * items remain here.
     */
    private ArrayList<MinibarItem> finalMinibarItemslist = new ArrayList<>();
    /**
     * Items posted successfully. Their rows keep a success icon until the next save in the picker
     * hides them and clears this list.
     */
    private ArrayList<MinibarItem> postedMinibarItemsList = new ArrayList<>();
    private Location location;
    private ProgressDialog progressDialog;
    /**
     * Count of post tasks still outstanding. Every callback decrements it, and the one that
     * reaches zero closes the progress dialog and shows the summary.
     */
    private int pendingMinibarItemsSize;
    TaskSheetDataAdapter taskSheetDataAdapter;
    ConfigDataReader configDataReader;
    private RelativeLayout postMinibarItemsLayout;

    public PostMinibarItemsDialogFragment() {

    }

    /**
     * The id is stored under "_ID", which get_ID reads to find the location.
     */
    public static PostMinibarItemsDialogFragment newInstance(long _id) {
        PostMinibarItemsDialogFragment postMinibarItemsDialogFragment = new PostMinibarItemsDialogFragment();
        Bundle args = new Bundle();
        args.putLong("_ID", _id);
        args.putBoolean("enableSystemStatusBar", true);
        postMinibarItemsDialogFragment.setArguments(args);
        return postMinibarItemsDialogFragment;
    }

    /**
     * Gives 0 when there are no arguments or no "_ID" key.
     */
    private long get_ID() {
        return getArguments() != null ? getArguments().getLong("_ID", 0) : 0;
    }

    /**
     * loadFragmentData uses the reader and location set here, so this must run first.
     */
    @Override
    protected void initializeFragmentData(Context context) {
        setFragmentLayoutID(R.layout.minibar_items_post_dialog);
        taskSheetDataAdapter = new TaskSheetDataAdapter(context);
        configDataReader = new ConfigDataReader(context);
        // This may be null; isPreLoadDataValid reports that case.
        location = configDataReader.getLocation(get_ID());
    }

    @Override
    protected void loadFragmentData(boolean restartLoader) {
        super.loadFragmentData(restartLoader);

        // The catalog is reloaded on every load, replacing any earlier list.
        minibarItemslist = configDataReader.getAllMinibarItems();

        postMinibarItemsLayout = (RelativeLayout) fragmentView.findViewById(R.id.post_minibar_items_layout);
        RelativeLayout postMinibarItemsButton = (RelativeLayout) fragmentView.findViewById(R.id.post_minibar_items_button);

        RelativeLayout guestLayout = (RelativeLayout) fragmentView.findViewById(R.id.guest_layout);

        TextView roomDetailsText = (TextView) fragmentView.findViewById(R.id.room_text);
        TextView guestDetailsText = (TextView)fragmentView.findViewById(R.id.guest_text);
        roomDetailsText.setText(location.getLocationName());
        guestDetailsText.setText(location.getGuestName());
        // The guest row is hidden when the guest name is null or empty.
        if ((location != null && (location.getGuestName() == null || location.getGuestName().isEmpty()))) {
            guestLayout.setVisibility(View.GONE);
        }

        ImageView addItemImage = (ImageView) fragmentView.findViewById(R.id.add_item_image);
        LayoutHelper.setDrawable(getContext(), addItemImage, R.drawable.add_icon, R.color.accent);
        // The post section stays hidden until at least one item has been saved from the picker.
        postMinibarItemsLayout.setVisibility(View.INVISIBLE);
        addItemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAndshowAddMinibarItemsDialog(getQuantityList(), getString(R.string.minibar_items));
            }
        });
        // The picker opens as soon as the screen loads, and the add icon reopens it later.
        initAndshowAddMinibarItemsDialog(getQuantityList(), getString(R.string.minibar_items));

        postMinibarItemsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are taken from the pending list at click time. The counter is
                // decremented by the callbacks, while the final snapshot keeps the original count
                // for the summary messages.
                pendingMinibarItemsSize = finalMinibarItemslist.size();
                final int minibarItemsListSize = finalMinibarItemslist.size();
                progressDialog = DialogHelper.getProgressBarDialog(getActivity(), getString(R.string.posting_minibar_items));
                // One listener is shared by every task. AsyncTask delivers results on the UI
                // thread, so the decrements and list changes do not race each other.
                IAsyncTaskCallbackListener callbackListener = new IAsyncTaskCallbackListener() {
                    @Override
                    public void onFinish(Object result) {
                        pendingMinibarItemsSize--;
                        final MinibarItem minibarItem = (MinibarItem) result;
                        postedMinibarItemsList.add(minibarItem);
                        // Finds the row by the item ID that initAndShowMinibarListItems set as its
                        // tag.
                        RelativeLayout relativeLayout = (RelativeLayout) fragmentView.findViewWithTag(minibarItem.getMinibarItemID());
                        final ImageView statusImage = (ImageView) relativeLayout.findViewById(R.id.remove_item_image);
                        RelativeLayout removeItemLayout = (RelativeLayout) relativeLayout.findViewById(R.id.remove_item_layout);
                        relativeLayout.setEnabled(false);
                        removeItemLayout.setEnabled(false);
                        LayoutHelper.setDrawable(getContext(), statusImage, R.drawable.success_icon, R.color.success);
                        // The item leaves the pending list and returns to the catalog so it can be
                        // picked again. Its disabled row stays visible until the next save.
                        finalMinibarItemslist.remove(result);
                        minibarItemslist.add(minibarItem);
                        ImageView addImage = (ImageView) fragmentView.findViewById(R.id.add_item_image);
                        addImage.setEnabled(true);
                        LayoutHelper.setDrawable(getContext(), addImage, R.drawable.add_icon, R.color.accent);
                        // Only the last callback to arrive shows the summary.
                        if (pendingMinibarItemsSize == 0) {
                            progressDialog.dismiss();
                            if (finalMinibarItemslist.size() == 0) {
                                Toast.makeText(getContext(), getString(R.string.minibar_items_posted), Toast.LENGTH_LONG).show();
                            } else if (finalMinibarItemslist.size() > 0) {
                                // This expression reduces to the number of items still pending.
                                // For example, with 5 sent and 2 left, it gives 5 - (5 - 2) = 2.
                                Toast.makeText(getContext(), getString(R.string.posting_finished) + " " + (minibarItemsListSize - (minibarItemsListSize - finalMinibarItemslist.size())) + " " + getString(R.string.items_cant_be_posted), Toast.LENGTH_LONG).show();
                            }
                        }
                        if (finalMinibarItemslist.size() > 0) {
                            postMinibarItemsLayout.setVisibility(View.VISIBLE);
                        } else {
                            postMinibarItemsLayout.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        pendingMinibarItemsSize--;
                        if (pendingMinibarItemsSize == 0) {
                            progressDialog.dismiss();
                            // Failed items are never removed from the pending list. If its size
                            // still equals the snapshot, nothing succeeded; for example, 3 sent
                            // and 3 still pending gives the failure message.
                            if (minibarItemsListSize == finalMinibarItemslist.size()) {
                                Toast.makeText(getContext(), getString(R.string.minibar_items_failed_to_post), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getContext(), getString(R.string.posting_finished) + " " + (minibarItemsListSize - (minibarItemsListSize - finalMinibarItemslist.size())) + " " + getString(R.string.items_cant_be_posted), Toast.LENGTH_LONG).show();
                            }

                        }
                        // The post section stays visible while any item is pending, so the user
                        // can post the rest again.
                        if (finalMinibarItemslist.size() > 0) {
                            postMinibarItemsLayout.setVisibility(View.VISIBLE);
                        } else {
                            postMinibarItemsLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                };

                progressDialog.show();
                // Each pending item gets its own task. Callbacks are posted to the UI thread and
                // cannot run until this handler returns, so the list is not changed during this
                // loop.
                for (MinibarItem minibarItem : finalMinibarItemslist) {
                    PostMinibarItemsAsyncTask ProccessInProgressAsyncTask = getPostMinibarItemsAsyncTask(location.getLocationID(), minibarItem, callbackListener);
                    ProccessInProgressAsyncTask.execute();
                }
            }
        });
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.minibar_items);
    }

    @Override
    public boolean isUserLoginRequired() {
        return true;
    }

    @Override
    public boolean isUserAuthorized(Context context) {
        return true;
    }

    /**
     * Fails when no location was found for the "_ID" argument.
     */
    @Override
    public boolean isPreLoadDataValid(Context context) {
        return location != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAtionBarEnabled(true);
    }

    /**
     * Quantities are the strings "1" to "10", so a spinner position is always the quantity minus
     * one. initAndShowEditQuantityDialog relies on that mapping.
     */
    private ArrayList<String> getQuantityList(){
        ArrayList<String> quantityList = new ArrayList<>();
        quantityList.add("1");
        quantityList.add("2");
        quantityList.add("3");
        quantityList.add("4");
        quantityList.add("5");
        quantityList.add("6");
        quantityList.add("7");
        quantityList.add("8");
        quantityList.add("9");
        quantityList.add("10");
        return  quantityList;
    }

    /**
     * Builds a new picker dialog each time it is called, with one row per catalog item: a checkbox
     * plus a quantity spinner that is enabled only while the box is checked. The selection list
     * belongs to this dialog instance alone.
     */
    public void initAndshowAddMinibarItemsDialog(ArrayList<String> quantityList, String title) {
        final ArrayList<MinibarItem> selectedMinibarItemslist = new ArrayList<>();
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final ImageView addImage = (ImageView) fragmentView.findViewById(R.id.add_item_image);
        final Dialog addMinibarItemsDialog = new Dialog(getContext());
        addMinibarItemsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addMinibarItemsDialog.setContentView(R.layout.minibar_items_add_dialog);

        TextView dialogTitle = (TextView) addMinibarItemsDialog.findViewById(R.id.dialog_title);
        final TextView saveText = (TextView) addMinibarItemsDialog.findViewById(R.id.save_dialog);
        final TextView cancelText = (TextView) addMinibarItemsDialog.findViewById(R.id.cancel_dialog);
        TextView emptyMinibarItemsTextView = (TextView) addMinibarItemsDialog.findViewById(R.id.minibar_items_empty_text);
        LinearLayout itemsContainerLayout = (LinearLayout) addMinibarItemsDialog.findViewById(R.id.items_container);

        dialogTitle.setText(title);

        // One adapter is shared by every row spinner here and is later reused by the edit-quantity
        // dialog.
        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, quantityList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        if (minibarItemslist.isEmpty()) {
            emptyMinibarItemsTextView.setVisibility(View.VISIBLE);
        } else {
            emptyMinibarItemsTextView.setVisibility(View.GONE);
        }
        for (final MinibarItem item : minibarItemslist) {
            View componentDialogMinibarItem = inflater.inflate(R.layout.minibar_items_add_dialog_row, null);
            itemsContainerLayout.addView(componentDialogMinibarItem);
            final CheckBox ch = (CheckBox) componentDialogMinibarItem.findViewById(R.id.item_checkbox);

            final Spinner quantitySpinner = (Spinner) componentDialogMinibarItem.findViewById(R.id.minibar_item_spinner);
            quantitySpinner.setEnabled(false);
            quantitySpinner.setAdapter(spinnerAdapter);
            ch.setText(item.getMinibarItemName());
            quantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The quantity is written straight onto the catalog item object, so it carries
                    // into the pending list and the row display without a copy.
                    item.setMinibarItemQuantity(Integer.parseInt(String.valueOf(quantitySpinner.getSelectedItem())));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Toggling the checkbox adds or removes the item and turns its spinner on or off. Save
            // is enabled only while at least one item is checked.
            ch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ch.isChecked()) {
                        selectedMinibarItemslist.add(item);
                        quantitySpinner.setEnabled(true);
                    } else {
                        selectedMinibarItemslist.remove(item);
                        quantitySpinner.setEnabled(false);
                    }
                    if (selectedMinibarItemslist.isEmpty()) {
                        saveText.setEnabled(false);
                        saveText.setTextColor(getResources().getColor(R.color.disabled_action));
                    } else {
                        saveText.setEnabled(true);
                        saveText.setTextColor(getResources().getColor(R.color.primary));
                    }
                }

            });
        }

        // The selection list is always empty at this point, so save always starts disabled.
        if (selectedMinibarItemslist.isEmpty()) {
            saveText.setEnabled(false);
            saveText.setTextColor(getResources().getColor(R.color.disabled_action));
        } else {
            saveText.setEnabled(true);
            saveText.setTextColor(getResources().getColor(R.color.primary));
        }

        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked items are appended to the pending list. initAndShowMinibarListItems
                // then draws their rows and removes them from the catalog.
                finalMinibarItemslist.addAll(selectedMinibarItemslist);
                initAndShowMinibarListItems(inflater, selectedMinibarItemslist, spinnerAdapter, addImage);
                // With nothing left in the catalog, the add icon is greyed out and disabled.
                if(minibarItemslist.isEmpty()){
                    addImage.setEnabled(false);
                    LayoutHelper.setDrawable(getContext(), addImage, R.drawable.add_icon, R.color.disabled_action);
                }

                // Rows of items posted earlier are hidden here. Their tags are reset to 0 so later
                // lookups by item ID no longer match them, and the posted list is emptied.
                Iterator<MinibarItem> minibarItemIterator = postedMinibarItemsList.iterator();
                while (minibarItemIterator.hasNext()){
                    MinibarItem minibarItem = minibarItemIterator.next();
                    RelativeLayout relativeLayout = (RelativeLayout) fragmentView.findViewWithTag(minibarItem.getMinibarItemID());
                    relativeLayout.setVisibility(View.GONE);
                    relativeLayout.setTag(0);
                    minibarItemIterator.remove();
                }

                addMinibarItemsDialog.dismiss();
                // Shown unconditionally after a save, even if nothing new was added.
                postMinibarItemsLayout.setVisibility(View.VISIBLE);
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMinibarItemsDialog.dismiss();
            }
        });

        addMinibarItemsDialog.show();
    }

    /**
     * Opens with the row's current quantity selected. Update writes the new value to both the row
     * text and the item, and Cancel changes neither.
     */
    private void initAndShowEditQuantityDialog(final MinibarItem minibarItem, final ArrayAdapter<String> spinnerAdapter, String minibarItemName, final TextView quantityTextView){
        final  Dialog editQuantityDialog = new Dialog(getContext());
        editQuantityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editQuantityDialog.setContentView(R.layout.minibar_items_edit_dialog);

        final TextView updateText = (TextView) editQuantityDialog.findViewById(R.id.update_dialog);
        final TextView cancelText = (TextView) editQuantityDialog.findViewById(R.id.cancel_dialog);
        final TextView itemText = (TextView) editQuantityDialog.findViewById(R.id.item_text);
        final Spinner quantitySpinner = (Spinner) editQuantityDialog.findViewById(R.id.quantity_spinner);

        itemText.setText(minibarItemName);
        quantitySpinner.setAdapter(spinnerAdapter);
        // Converts the displayed quantity to a spinner position; for example, "3" becomes position
        // 2, matching the order from getQuantityList.
        quantitySpinner.setSelection(Integer.valueOf(String.valueOf(quantityTextView.getText()))-1);

        updateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantityTextView.setText(String.valueOf(quantitySpinner.getSelectedItem()));
                minibarItem.setMinibarItemQuantity(Integer.parseInt(String.valueOf(quantitySpinner.getSelectedItem())));
                editQuantityDialog.dismiss();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editQuantityDialog.dismiss();
            }
        });

        editQuantityDialog.show();
    }

    /**
     * Adds one row per selected item to the fragment's item container. It tags each row with the
     * item ID and wires the remove and edit-quantity actions.
     */
    private void initAndShowMinibarListItems(final LayoutInflater inflater, ArrayList<MinibarItem> selectedMinibrItemlist, final ArrayAdapter<String> spinnerAdapter, final ImageView addImage){
        LinearLayout itemsContainerLayout = (LinearLayout)fragmentView.findViewById(R.id.minibar_items_container);
        for(final MinibarItem minibarItem : selectedMinibrItemlist) {
            final View childLayout = inflater.inflate(R.layout.minibar_items_list_row, null);
            itemsContainerLayout.addView(childLayout);
            final TextView quantityTextView = (TextView) childLayout.findViewById(R.id.quantity_text);
            final TextView minibarItemTextView = (TextView) childLayout.findViewById(R.id.minibar_item_text);
            final RelativeLayout relativeLayout = (RelativeLayout) childLayout.findViewById(R.id.list_item_container_relative);
            RelativeLayout removeItemLayout = (RelativeLayout) childLayout.findViewById(R.id.remove_item_layout);
            ImageView removeItemImage = (ImageView) childLayout.findViewById(R.id.remove_item_image);
            LayoutHelper.setDrawable(getContext(),removeItemImage, R.drawable.remove_icon, R.color.icon);
            minibarItemTextView.setText(minibarItem.getMinibarItemName());
            quantityTextView.setText(String.valueOf(minibarItem.getMinibarItemQuantity()));
            Log.i(TAG,"PostMinibarITems: add tag to item"+minibarItem.getMinibarItemID());
            // This tag is the key that onFinish and the posted-row cleanup use to find the row.
            relativeLayout.setTag(minibarItem.getMinibarItemID());

            removeItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG,"PostMinibarITems: item removed tag"+relativeLayout.getTag());
                    // The row is hidden rather than detached, and its tag is set to 0 so it no
                    // longer matches the item ID. The item moves from the pending list back to the
                    // catalog.
                    relativeLayout.setVisibility(View.GONE);
                    relativeLayout.setTag(0);
                    finalMinibarItemslist.remove(minibarItem);
                    minibarItemslist.add(minibarItem);
                    addImage.setEnabled(true);
                    LayoutHelper.setDrawable(getContext(), addImage, R.drawable.add_icon, R.color.accent);
                    // Hides the post section once nothing is left to post.
                    if(finalMinibarItemslist.size() == 0){
                        postMinibarItemsLayout.setVisibility(View.INVISIBLE);
                    }
                }
            });

            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initAndShowEditQuantityDialog(minibarItem, spinnerAdapter, (String)minibarItemTextView.getText(),quantityTextView);
                }
            });

            // The loop runs over the selected list, not the catalog, so removing from the catalog
            // here does not disturb the iteration.
            minibarItemslist.remove(minibarItem);
        }
    }

    public PostMinibarItemsAsyncTask getPostMinibarItemsAsyncTask(long locationID, MinibarItem minibarItem, IAsyncTaskCallbackListener callbackListener){
        return new PostMinibarItemsAsyncTask(locationID, minibarItem, callbackListener);
    }

    /**
     * Posts one item: its location ID, item ID and quantity. The network call runs off the UI
     * thread, and the outcome is handed to the listener on the UI thread.
     */
    public class PostMinibarItemsAsyncTask extends AsyncTask<Void, Void, MinibarItem> {
        private long locationID;
        private MinibarItem minibarItem;
        private Exception backgroundException;
        private boolean hasError = false;
        private IAsyncTaskCallbackListener callbackListener;

        public PostMinibarItemsAsyncTask(long locationID, MinibarItem minibarItem, IAsyncTaskCallbackListener callbackListener){
            this.locationID = locationID;
            this.minibarItem = minibarItem;
            this.callbackListener = callbackListener;
        }
        @Override
        protected MinibarItem doInBackground(Void... urls) {
            try {
                // The registration and user keys are read from the sync account's user data on
                // every run.
                String RegistrationKey = SyncAdapter.getSyncAccountManager(getContext()).getUserData(ApplicationSingleton.getInstance().syncAccount, "RegistrationID");
                String userKey = SyncAdapter.getSyncAccountManager(getContext()).getUserData(ApplicationSingleton.getInstance().syncAccount, "UserKey");

                HTNGExtWebServiceClient htngExtWebServiceClient = new HTNGExtWebServiceClient(getContext(), RegistrationKey, userKey);
                htngExtWebServiceClient.postMinibarItems(this.locationID, minibarItem.getMinibarItemID(), minibarItem.getMinibarItemQuantity());

            } catch (QMSWebServiceException ex) {
                // Only QMSWebServiceException is caught here. The flag rather than the null result
                // is what onPostExecute uses to choose the error path.
                hasError = true;
                backgroundException = ex;
                return null;
            }
            // Returns the same item so onFinish can find its row and move it between the lists.
            return minibarItem;
        }

        @Override
        protected void onPostExecute(MinibarItem result) {
            if (!hasError) {
                callbackListener.onFinish(result);
            } else {
                // If exception, pass it to the listener, whatever it is
                if(QMSWebServiceException.class.isInstance(backgroundException)){
                    // For an exception with no cause, the answer's return value is read and a
                    // message is logged. Nothing else changes.
                    QMSWebServiceException exception = (QMSWebServiceException)backgroundException;
                    if(exception.getCause() == null) {
                        Log.i(TAG, "PostMinibarITems: negative return value!");
                        Answer answer = (Answer)exception.getAnswer();
                        if(answer != null && Integer.valueOf(answer.getReturnvalue()) <= 0){
                            answer.getReturnvalue();
                        }
                    }

                }
                // The listener receives the exception but not the item, so onError cannot tell
                // which row failed.
                callbackListener.onError(backgroundException);
            }
        }
    }
}

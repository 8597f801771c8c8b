/*
 * Shows the app's notifications in a swipeable, searchable list, with a toolbar spinner that
 * switches between new and previously read notifications. onCreateLoader picks the cursor query
 * from the spinner position. bindFragmentData parses the returned cursor into the list adapter,
 * but if a row is still swiped open it only sets pendingListBinding, and the load is rerun once
 * that swipe ends in onListItemSwipeCancel. Swiping left marks a notification read in the database
 * at once; an undo sets it back to new, while any other cancellation removes the row. Tapping a
 * row expands it, collapses it or opens the related job, and also marks it read; the toolbar
 * options item, offered on the new-notifications view, marks all of them read.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.activities.FragmentLoaderActivity;
import com.dravivio.horizonqms.qmsmobile.behaviors.ISearchableFragment;
import com.dravivio.horizonqms.qmsmobile.behaviors.ISwipeableListItem;
import com.dravivio.horizonqms.qmsmobile.components.RecyclerView.ListRecyclerView;
import com.dravivio.horizonqms.qmsmobile.components.RecyclerView.SwipeableItemClickListener;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.DataSelector;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.NotificationDataAdapter;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.NotificationDataSelector;
import com.dravivio.horizonqms.qmsmobile.data.dataParsers.NotificationCursorParser;
import com.dravivio.horizonqms.qmsmobile.layoutAdapters.NotificationsListAdapter;
import com.dravivio.horizonqms.qmsmobile.models.AppNotification;
import com.dravivio.horizonqms.qmsmobile.models.DbModelBase;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.models.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

public class NotificationsFragment extends FragmentBase implements ISwipeableListItem, ISearchableFragment {
    private static final String TAG = "NotificationFragment";
    /**
     * Passed to the base class as the preferences filter name, and also the SharedPreferences file
     * name that resetPreferencesFilter edits.
     */
    private static final String PREFERENCES_SPINNER = "NotificationSpinner";
    /**
     * Spinner positions: they must match the order of getToolbarSpinnerItems, and bindFragmentData
     * also compares them with loader ids.
     */
    private static final int LIST_VIEW_NEW_NOTIFICATIONS=0;
    private static final int LIST_VIEW_READ_NOTIFICATIONS=1;

    private ListRecyclerView recyclerView;
    private NotificationDataAdapter notificationDataAdapter;
    private JobDataReader jobDataReader;
    private MenuItem toolbarOptionsMenu;
    /**
     * Set when a cursor arrives while a row is swiped open; onListItemSwipeCancel reads it to run
     * the deferred load, and the next completed bind clears it.
     */
    boolean pendingListBinding=false;

    /**
     * The parcel's contents are ignored, so a fragment rebuilt from a parcel starts with fresh
     * fields.
     */
    public static final Parcelable.Creator<NotificationsFragment> CREATOR = new Parcelable.Creator<NotificationsFragment>() {
        @Override
        public NotificationsFragment createFromParcel(Parcel in) {
            return new NotificationsFragment();
        }

        @Override
        public NotificationsFragment[] newArray(int size) {
            return new NotificationsFragment[size];
        }
    };

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected void initializeFragmentData(Context context) {
        // Configures the base class with the layout, a spinner whose selection is kept under
        // PREFERENCES_SPINNER, and the menu holding action_options.
        setFragmentLayoutID(R.layout.notifications_fragment);

        setPreferencesFilterName(PREFERENCES_SPINNER);
        setToolbarSpinnerEnabled(true);
        setToolbarSpinnerSelectionPreserved(true);

        setToolbarMenuId(R.menu.menu_notification);

    }

    //Reset user saved combo box selection
    public static void resetPreferencesFilter(Context context){
        // Removes only the "list_view" key; any other keys in the file stay.
        SharedPreferences sp = getPreferencesFilter(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("list_view");
        // commit writes synchronously, so the key is gone when this returns.
        editor.commit();
    }

    private static SharedPreferences getPreferencesFilter(Context context) {
        return context.getSharedPreferences(PREFERENCES_SPINNER, Context.MODE_PRIVATE);
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called and toolbarOptionsMenu would stay
        // null.
        setHasOptionsMenu(true);
        jobDataReader =new JobDataReader(getContext());
        notificationDataAdapter=new NotificationDataAdapter(getContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Kept so visibility can be changed later from the loader and search callbacks, which
        // don't receive the menu.
        toolbarOptionsMenu = menu.findItem(R.id.action_options);
        if (toolbarOptionsMenu!=null){
            // Hidden while a search is active as well as on the read view.
            toolbarOptionsMenu.setVisible(getSelectedView()== LIST_VIEW_NEW_NOTIFICATIONS && !isSearchInProgress());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // fragmentView is set by super.onCreateView, so that call has to come first.
        recyclerView = (ListRecyclerView) fragmentView.findViewById(R.id.recyclerView);
        recyclerView.attach(this, new NotificationsListAdapter(), true, true);
        return fragmentView;
    }

    @Override
    protected List<KeyValuePair> getToolbarSpinnerItems() {
        // Each key is the string form of its position constant: position 0 has key "0" for new,
        // position 1 has key "1" for previously read.
        List<KeyValuePair> list= new ArrayList<>();
        list.add(new KeyValuePair(String.valueOf(LIST_VIEW_NEW_NOTIFICATIONS), getString(R.string.new_notifications)));
        list.add(new KeyValuePair(String.valueOf(LIST_VIEW_READ_NOTIFICATIONS), getString(R.string.previously_read)));
        return list;
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.v(TAG, "onCreateLoader: started for loader#"+id);

        // The id argument only goes to the log; the query depends on the spinner alone.
        CursorLoader loader = null;

        Spinner spinner=getToolbarSpinner();
        // Refreshed every time a query starts, so the options item follows the spinner after a
        // selection change.
        setToolBarOptionMenuVisibilty();
        // A missing spinner or an unknown position both fall back to the new-notifications query.
        if (spinner!=null) {
            switch (spinner.getSelectedItemPosition()) {
                case LIST_VIEW_NEW_NOTIFICATIONS:
                    loader = notificationDataAdapter.reader.getNewNotificationsLoader(new NotificationDataSelector());
                    break;
                case LIST_VIEW_READ_NOTIFICATIONS:
                    loader = notificationDataAdapter.reader.getReadNotificationsLoader(new NotificationDataSelector());
                    break;
                default:
                    loader = notificationDataAdapter.reader.getNewNotificationsLoader(new NotificationDataSelector());
                    break;
            }
        } else{
                loader = notificationDataAdapter.reader.getNewNotificationsLoader(new NotificationDataSelector());
        }
        return loader;
    }


    @Override
    protected void bindFragmentData(Loader<Cursor> loader, Cursor data) {
        super.bindFragmentData(loader, data);

        Log.d(TAG, "bindFragmentData: started");
        // Rebinding now would replace rows under an open swipe. For example, after item A is
        // swiped left and marked read, a cursor arriving while its undo is still shown is not
        // bound; once the swipe ends, A is removed and the load reruns.
        if (recyclerView.getSwipedItemsCount() > 0) {
                pendingListBinding = true;
                Log.d(TAG, "bindFragmentData: skiped, swap in progress");

        } else{

            Log.d(TAG, "bindFragmentData: continued, no swap");
            pendingListBinding = false;
            //pass data to ListAdapter
            recyclerView.getListAdapter().fillData(new NotificationCursorParser().readAll(data),null);

        // Inside the else branch, so the options item is only refreshed after a completed bind
        // whose loader id equals the selected spinner position.
        if (loader != null && loader.getId() ==  getSelectedView()) {
            setToolBarOptionMenuVisibilty();
            }
        }
    }

    @Override
    protected boolean isFragmentDataEmpty() {
        boolean isEmpty=recyclerView.isEmpty();
        Log.d(TAG, "isFragmentDataEmpty: "+ isEmpty);
        return isEmpty;
    }


    @Override
    public void onListItemSwipeCustomizeOptionLayout(final SwipeableItemClickListener.SwipedItem swipedItem, TextView messageTextView, Button leftButton, Button rightButton) {
        Log.d(TAG, "onListItemSwipeCustomizeOptionLayout: start, swipedItem null="+(swipedItem==null));
        if (swipedItem!=null)
            Log.d(TAG, "onListItemSwipeCustomizeOptionLayout: start, item null="+(swipedItem.getItem()==null));
        if (swipedItem!=null) {
            if (swipedItem.getItem() != null) {
                leftButton.setVisibility(View.GONE);
                messageTextView.setText(getResources().getString(R.string.notification_archived));

                rightButton.setText(R.string.undo);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //handle as onClick or onDblClick
                        swipedItem.cancelSwipe();
                    }
                });
            } else
                swipedItem.cancelSwipe();
        }
    }

    @Override
    public void onListItemSwipe(SwipeableItemClickListener.SwipedItem swipedItem, SwipeableItemClickListener.SwipeDirection swipeDirection) {
        Log.d(TAG, "onListItemSwipe: start");
        // Only left swipes change status, and the change is written now, before the user has a
        // chance to undo it.
        if (swipedItem!=null && swipeDirection.equals(SwipeableItemClickListener.SwipeDirection.SWIPE_LEFT)) {
            //migrate item from NEW to READ
            AppNotification swipedNotification = (AppNotification) swipedItem.getItem();
            if (swipedNotification != null) {
                Log.d(TAG, "onListItemSwipe: changed status to READ");
                notificationDataAdapter.ChangeNotificationStatusToRead(swipedNotification.get_ID());
            }
         }
    }

    @Override
    public void onListItemSwipeCancel(SwipeableItemClickListener.SwipedItem swipedItem, SwipeableItemClickListener.SwipeCancellationReason swipeCancellationReason) {
        Log.d(TAG, "onListItemSwipeCancel: reason="+swipeCancellationReason);

        if (swipedItem!=null) {
            // CANCELED_BY_USER reverses the earlier write back to new; any other reason means the
            // read status stands, so the row is removed from the list.
            if (swipeCancellationReason.equals(SwipeableItemClickListener.SwipeCancellationReason.CANCELED_BY_USER)) {
                //change item status from READ to NEW
                AppNotification swipedNotification = (AppNotification) swipedItem.getItem();
                if (swipedNotification != null) {
                    //compensated list item behavior
                    Log.d(TAG, "onListItemSwipeCancel: change status to NEW for notification with _id="+swipedNotification.get_ID());
                    notificationDataAdapter.ChangeNotificationStatusToNew(swipedNotification.get_ID());
                }
            } else {
                //in this case item status was successfully changed in database
                Log.d(TAG, "onListItemSwipeCancel: item removed");
                AppNotification cancelNotification = (AppNotification) swipedItem.getItem();
                recyclerView.getListAdapter().removeItem(cancelNotification);

                Log.d(TAG, "onListItemSwipeCancel: has pending list binding=="+pendingListBinding);
                if (pendingListBinding){
                    //there were data list query pending, load it
                    loadFragmentData(false);
                }
            }
        }

    }

    @Override
    public SwipeableItemClickListener.SwipeMode getSwipeMode() {
        // Only the new view allows swiping; with no spinner the mode is NONE, unlike
        // onCreateLoader, which then falls back to the new query.
        Spinner spinner = getToolbarSpinner();
        SwipeableItemClickListener.SwipeMode swipeMode= SwipeableItemClickListener.SwipeMode.NONE;
        if (spinner!=null) {
            switch (spinner.getSelectedItemPosition()) {
                case LIST_VIEW_NEW_NOTIFICATIONS:
                    swipeMode = SwipeableItemClickListener.SwipeMode.MULTI_SWIPE;
                    break;
                case LIST_VIEW_READ_NOTIFICATIONS:
                    swipeMode = SwipeableItemClickListener.SwipeMode.NONE;
                    break;
                default:
                    swipeMode = SwipeableItemClickListener.SwipeMode.NONE;
                    break;
            }
        }
        return swipeMode;
    }

    @Override
    public void onListItemClick(View view, int position, DbModelBase listItem){
       // The clicked view is a child of the row, so its parent is used as the row root; show_icon
       // expands, hide_icon collapses, any other view opens the job.
       if (listItem!=null) {
           if (view!=null){
               View selectedItem = (View) view.getParent();
               if (view.getId() == R.id.show_icon) {
                   expandItem(selectedItem);
               } else if (view.getId() == R.id.hide_icon) {
                   collapseItem(selectedItem);
               } else {
                   openSelectedItem(listItem);
               }
           }
           // Runs for every click with an item, including expand, collapse, a null view and rows
           // on the read view.
           AppNotification notification = (AppNotification) listItem;
           notificationDataAdapter.ChangeNotificationStatusToRead(notification.get_ID());
       }
   }

    private void expandItem(View selectedItem) {
        if (selectedItem != null) {
            ImageButton showImage = (ImageButton) selectedItem.findViewById(R.id.show_icon);
            ImageButton hideImage = (ImageButton) selectedItem.findViewById(R.id.hide_icon);
            TextView text = (TextView) selectedItem.findViewById(R.id.description_text);
            showImage.setVisibility(View.INVISIBLE);
            hideImage.setVisibility(View.VISIBLE);
            hideImage.bringToFront();
            // Integer.MAX_VALUE lifts the line limit so the full description shows.
            text.setMaxLines(Integer.MAX_VALUE);
        }
    }

    private void collapseItem(View selectedItem) {
        if (selectedItem != null) {
            ImageButton showImage = (ImageButton) selectedItem.findViewById(R.id.show_icon);
            ImageButton hideImage = (ImageButton) selectedItem.findViewById(R.id.hide_icon);
            TextView text = (TextView) selectedItem.findViewById(R.id.description_text);
            hideImage.setVisibility(View.INVISIBLE);
            showImage.setVisibility(View.VISIBLE);
            showImage.bringToFront();
            // Restores the two-line, end-ellipsized, 17-em-wide description that expandItem
            // lifted.
            text.setMaxLines(2);
            text.setMinLines(2);
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setMaxEms(17);
        }
    }

    private void openSelectedItem(DbModelBase listItem) {
        //open related job
        AppNotification notification = (AppNotification) listItem;

        if (notification != null) {
            // If no job matches referanceID, or the match has no job ID, the details screen is
            // opened with id 0L.
            Job job=jobDataReader.getJobByJobID(notification.getreferanceID());
            JobDetailsFragment jobDetailsFragment;
            if (job!=null && job.getJobID()!=null) {
                jobDetailsFragment = JobDetailsFragment.newInstance(job.get_ID().longValue());
            } else{
                jobDetailsFragment = JobDetailsFragment.newInstance(0L);
            }

            // The details fragment is shown inside FragmentLoaderActivity through an intent rather
            // than in this activity.
            Intent intent = FragmentLoaderActivity.getIntent(getContext(), FragmentLoaderActivity.class, jobDetailsFragment);
            startActivity(intent);
        }
    }


    @Override
    public boolean isToolbarFilterMenuEnabled(){
        // The filter menu is off, which is why the filter dialog callbacks below have empty
        // bodies.
        return false;
    }

    @Override
    public boolean isToolbarSearchMenuEnabled(){
        return true;
    }

//region Search Operations

    @Override
    public boolean OnSearchQuerySubmit(String query, boolean isQueryFromSearchStateRestored) {
        // Both search callbacks delegate to the list's filter; only the boolean differs, true on
        // submit and false while typing.
        return recyclerView.filterList(query,true);
    }

    @Override
    public boolean OnSearchQueryChange(String newText) {
        return recyclerView.filterList(newText,false);
    }

    @Override
    public boolean OnSearchQueryApplied(String query, boolean searchStateRestored){
        Log.d(TAG, "OnSearchQueryApplied: started");
        //when returning to search state from other activity
        if (!searchStateRestored)
            recyclerView.scrollToPosition(0);

        recyclerView.getListAdapter().notifyDataSetChanged();
        return false;
    }

    @Override
    public boolean OnSearchOpen(View anchorView){
        return false;
    }

    @Override
    public boolean OnSearchClose(){
        return false;
    }

    @Override
    public boolean OnSearchClosing(MenuItem item){
        // onCreateOptionsMenu hides the item during search, so it is shown again here for the new
        // view as the search closes.
        setToolBarOptionMenuVisibilty();
        return false;
    }

    //endregion

    @Override
    public void loadFilterDialog(){
        //currently empty as filter menu in not supported
    }

    @Override
    public void onFilterDialogSave(DataSelector selector){
        //as filter menu currently not supported, empty override method
    }

    @Override
    public void onFilterDialogCancel(){
        //as filter menu currently not supported, empty override method
    }

    private void setToolBarOptionMenuVisibilty(){
        if (toolbarOptionsMenu!=null){
            // Unlike onCreateOptionsMenu, this ignores search state and looks only at the selected
            // view.
            toolbarOptionsMenu.setVisible(getSelectedView()== LIST_VIEW_NEW_NOTIFICATIONS);
        }
    }

    @Override
    protected void LoadOptionMenuMessage() {
        //remove all messages from new notification DB table and migrate them to read
        //notification DB table
        super.LoadOptionMenuMessage();
        // The returned count chooses the message: for 3 the toast text is "3" followed directly by
        // the resource string, so any spacing has to come from the resource; 0 or less shows the
        // no-new-notifications text.
        int notificationCount=notificationDataAdapter.markAllNotificationAsRead();
        if (notificationCount>0){
            Toast.makeText(getContext(), notificationCount+getResources().getString(R.string.notifications_moved_to_previously_read), Toast.LENGTH_LONG).show();
        } else{
            Toast.makeText(getContext(), getResources().getString(R.string.no_new_notifications_message), Toast.LENGTH_LONG).show();
        }
    }
}

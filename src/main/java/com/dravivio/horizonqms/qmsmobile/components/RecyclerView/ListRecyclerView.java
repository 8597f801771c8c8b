/*
 * A RecyclerView that a fragment sets up in one attach call, which installs the adapter, a linear
 * layout, a divider and a fade enter transition. Depending on the interfaces the fragment
 * implements, attach also adds an item click and swipe listener and a hide-on-scroll touch
 * listener. It wires two optional tag views from the fragment's layout: an updating tag shown
 * while bindListAdapter fills the adapter and hidden by the fill callback, and a move-to-top tag
 * that jumps to position 0 and shows only when the list is scrolled past the first item. Filtering
 * and selection go to the adapter, and the selected id and layout manager state are saved in one
 * Bundle with the super state.
 */
package com.dravivio.horizonqms.qmsmobile.components.RecyclerView;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.IClickableListItem;
import com.dravivio.horizonqms.qmsmobile.behaviors.IHidingScrollListener;
import com.dravivio.horizonqms.qmsmobile.data.dataParsers.CursorParser;
import com.dravivio.horizonqms.qmsmobile.fragments.FragmentBase;
import com.dravivio.horizonqms.qmsmobile.layoutAdapters.ListAdapterBase;
import com.dravivio.horizonqms.qmsmobile.layoutAdapters.ViewHolderBase;
import com.dravivio.horizonqms.qmsmobile.network.IAsyncTaskCallbackListener;

/**
 * Optimize view for processing list
 */

public class ListRecyclerView extends RecyclerView {

    static final String TAG = "ListRecyclerView";
    private static final String RECYCLER_VIEW_SUPER_STATE = "RecyclerView.State";
    private static final String LAYOUT_MANAGER_STATE = "LayoutManager.State";
    private static final String LIST_SELECTED_ID = "ListAdapterBase.selected_ID";

    private SwipeableItemClickListener swipeableItemClickListener = null;
    private FlingTouchListener flingTouchListener=null;
    private TextView updateInProgressTagTextView;
    private TextView moveTopTagTextView = null;

    public ListRecyclerView(Context context) {
        super(context);
    }
    public ListRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    public ListRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Layout manager state read back from the Bundle in onRestoreInstanceState.
     */
    private Parcelable layoutManagerSavedState = null;

    /**
     * The adapter must be a ListAdapterBase; before attach this returns null.
     */
    public ListAdapterBase getListAdapter() {
        return (ListAdapterBase) this.getAdapter();
    }

    /**
     * Attach fragment and click listener to ListRecyclerView
     */
    public void attach(FragmentBase fragment, final ListAdapterBase listAdapter, boolean listWithFixedSizeItems, boolean has_ID) {
        // Set before setAdapter, because RecyclerView refuses to change stable ids once an adapter
        // has registered observers.
        listAdapter.setHasStableIds(has_ID);
        this.setAdapter(listAdapter);

        // With a null fragment only the adapter is installed, leaving no layout manager, listeners
        // or tag views.
        if(fragment!=null && listAdapter!=null) {
            //Init view for showing updating process
            updateInProgressTagTextView = (TextView) fragment.getFragmentView().findViewById(R.id.list_updating_in_progress_tag);
            //Set onitemclick listener to main fragment
            if(fragment instanceof IClickableListItem) {
                //setOnItemTouchListener
                swipeableItemClickListener = new SwipeableItemClickListener(this, listAdapter, (IClickableListItem)fragment);
                // The click callback below reads this listener's singleTabUp flag, so it must be
                // created before the holders can receive clicks.
                addOnItemTouchListener(swipeableItemClickListener);

                final ListRecyclerView listRecyclerView = this;
                listAdapter.setHolderViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicks reach the fragment only while the swipe listener's singleTabUp
                        // flag is set.
                        if(!swipeableItemClickListener.singleTabUp)return;

                        // The clicked view may be nested inside a row; findContainingViewHolder
                        // walks up to the row's holder and gives null if the view is not in this
                        // list.
                        ViewHolderBase vh = ((ViewHolderBase) listRecyclerView.findContainingViewHolder(view));
                        if(vh!=null) {
                            int position=vh.get_position();
                            ((IClickableListItem) fragment).onListItemClick(view, position, listAdapter.getItem(position));
                        }
                    }
                });
            }
            if(fragment instanceof IHidingScrollListener) {
                // Only fragments implementing IHidingScrollListener get the fling listener that
                // drives hide and show callbacks.
                flingTouchListener=new FlingTouchListener(this, (IHidingScrollListener)fragment);
                addOnItemTouchListener(flingTouchListener);
            }

            moveTopTagTextView = (TextView)fragment.getFragmentView().findViewById(R.id.list_move_top_tag);
            if(moveTopTagTextView!=null) {
                moveTopTagTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refreshes right away so the tag hides after the jump to the first item.
                        scrollToPosition(0);
                        refreshMoveTopTagVisibility();
                    }
                });
                // Keeps the move-to-top tag in step with every scroll, including ones started by
                // the user.
                addOnScrollListener(new OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        refreshMoveTopTagVisibility();
                    }
                });
            }

            // The layout manager is created only here, so getLayoutManager stays null until attach
            // runs with a non-null fragment.
            setHasFixedSize(listWithFixedSizeItems);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            setLayoutManager(mLayoutManager);

            Transition explodeTransform = TransitionInflater.from(getContext()).inflateTransition(android.R.transition.fade);
            explodeTransform.setDuration(500);
            fragment.setEnterTransition(explodeTransform);
            // 1 is the vertical orientation, matching the vertical LinearLayoutManager above.
            RecyclerView.ItemDecoration dividerItemDecoration = new android.support.v7.widget.DividerItemDecoration(getContext(), 1);
            addItemDecoration(dividerItemDecoration);
        }
    }

    /**
     * Shows the updating tag, then hands the cursor and parser to the adapter;
     * fillDataCallbackListener hides the tag when the fill finishes or fails.
     */
    public void bindListAdapter(Cursor data, CursorParser cursorParser, boolean refresh){
        if(updateInProgressTagTextView!=null)updateInProgressTagTextView.setVisibility(VISIBLE);
        getListAdapter().fillData(data, cursorParser, fillDataCallbackListener);
    }

    /**
     * Both outcomes hide the updating tag, so an error never leaves it showing.
     */
    IAsyncTaskCallbackListener fillDataCallbackListener = new IAsyncTaskCallbackListener() {
        @Override public void onFinish(Object o) {
            if(updateInProgressTagTextView!=null)updateInProgressTagTextView.setVisibility(INVISIBLE);
        }
        @Override public void onError(Throwable e) {
            if(updateInProgressTagTextView!=null)updateInProgressTagTextView.setVisibility(INVISIBLE);
        }
    };

    /**
     * Apply filter to list and return the adapter's filter result
     */
    public boolean filterList(String query){
        return getListAdapter().filter(query);
    }

    /**
     * For example, "" or null clears with filter(""), "ab" with inputFinished false returns false
     * without filtering, and "ab" with true returns the adapter's result.
     */
    public boolean filterList(String query, boolean inputFinished){
        // An empty query clears the filter; otherwise filter only once input is finished
        if(query==null || query.isEmpty())return getListAdapter().filter("");

        if(inputFinished) return getListAdapter().filter(query);

        return false;
    }

    /**
     * Gives 0 when the fragment did not implement IClickableListItem, since no swipe listener was
     * created.
     */
    public int getSwipedItemsCount(){
        return (swipeableItemClickListener!=null)? swipeableItemClickListener.getSwipedItemsCount():0;
    }

    /**
     * A missing adapter counts as empty.
     */
    public boolean isEmpty(){
        return getListAdapter()==null || getListAdapter().getItemCount()==0;
    }

    /**
     * Save instance state
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        // One Bundle carries the adapter's selected id, the RecyclerView super state and the
        // layout manager state under separate keys, which onRestoreInstanceState reads back.
        Bundle bundle = new Bundle();

        if(getListAdapter()!=null) bundle.putLong(LIST_SELECTED_ID, getListAdapter().getSelected_ID());
        bundle.putParcelable(RECYCLER_VIEW_SUPER_STATE, super.onSaveInstanceState());
        bundle.putParcelable(LAYOUT_MANAGER_STATE, getLayoutManager().onSaveInstanceState());

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle goes to super unchanged; a missing selected id reads as 0.
        if (state != null && state instanceof Bundle) {
            Bundle b = (Bundle)state;
            long selected_id=b.getLong(LIST_SELECTED_ID,0);
            if(getListAdapter()!=null) getListAdapter().setSelected_ID(selected_id,0);
            layoutManagerSavedState = b.getParcelable(LAYOUT_MANAGER_STATE);
            // Super must get back its own saved state, not the wrapping Bundle.
            state=b.getParcelable(RECYCLER_VIEW_SUPER_STATE);
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Set visibility of Move Top Tag View depending on active visible position
     */
    private void refreshMoveTopTagVisibility(){
        if(moveTopTagTextView!=null) {
            // The cast needs the LinearLayoutManager set in attach; an empty list gives -1, which
            // the check below treats like position 0 and hides the tag.
            int firstVisiblePosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            // Visibility is set only when it actually changes, because this runs on every scroll
            // callback.
            if (firstVisiblePosition > 0 && moveTopTagTextView.getVisibility() != VISIBLE) {
                moveTopTagTextView.setVisibility(VISIBLE);
            } else if (firstVisiblePosition <= 0 && moveTopTagTextView.getVisibility() != INVISIBLE) {
                moveTopTagTextView.setVisibility(INVISIBLE);
            }
        }
    }
}

/*
 * Common base for list row holders. The constructor looks up the shared root, swipe, row and
 * selector views by ID, and each holder carries a record ID and position that the binding code
 * sets. The root, swipe and selector IDs are held in fields whose protected getters the
 * constructor calls, while the row layout ID is fixed. Subclasses must supply onClick, since the
 * class implements View.OnClickListener and is abstract.
 */
package com.dravivio.horizonqms.qmsmobile.layoutAdapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravivio.horizonqms.qmsmobile.R;

public abstract class ViewHolderBase extends RecyclerView.ViewHolder implements View.OnClickListener {

    private static final String TAG = "ViewHolderBase";

    /**
     * Record ID of the bound item, set by adapters such as RoomsListAdapter during binding; it is
     * zero until set.
     */
    private long _ID;

    private int _position;

    /**
     * Default IDs, read by the constructor through the getters below. Changing them through the
     * setters after construction does not repeat the lookups.
     */
    private int viewHolderRootContainerLayoutID = R.id.list_item_root_layout;
    private int viewHolderRootContainerSwipeLayoutID  = R.id.list_item_swipe_layout;
    private int viewHolderSelectorLayoutID = R.id.list_item_selector_bar;

    public void set_ID(long _id) {
        this._ID = _id;
    }

    public long get_ID() {
        return this._ID;
    }

    public void set_position(int _position) {
        this._position = _position;
    }

    public int get_position() {
        return this._position;
    }

    // The view holder root container layout
    protected RelativeLayout viewHolderRootContainerLayout;
    // The view holder swipe root container layout
    protected RelativeLayout viewHolderRootContainerSwipeLayout;
    // The view holder root container row layout
    protected RelativeLayout viewHolderRootContainerRowLayout;
    // The view holder selector view
    protected View viewHolderSelector;

    /**
     * Base view holder constructor to cast the view holder container layouts.
     */
    public ViewHolderBase(View itemView) {
        super(itemView);

        // The result of findViewById is cast to RelativeLayout on assignment, so a layout using
        // another view type throws ClassCastException. That exception is caught and logged,
        // leaving that field and every field after it null.
        try {
            // A missing ID is not an error here: findViewById gives null and the field stays null.
            if (itemView != null) {
                // view holder container layout
                viewHolderRootContainerLayout = itemView.findViewById(getViewHolderRootContainerLayoutID());
                // view holder container swipe layout
                viewHolderRootContainerSwipeLayout = itemView.findViewById(getViewHolderRootContainerSwipeLayoutID());
                // view holder container row layout
                viewHolderRootContainerRowLayout = itemView.findViewById(R.id.list_item_row_layout);
                // view holder top selector
                viewHolderSelector = itemView.findViewById(getViewHolderSelectorLayoutID());
            }
        } catch (Exception e) {
            Log.e(TAG, "ViewHolderBase: failed to cast view holder container layout to relative");
        }
    }

    /**
     * A subclass can override this getter to point the constructor at other IDs. An override takes
     * effect in the constructor, unlike a setter called after super returns.
     */
    protected int getViewHolderRootContainerLayoutID() {
        return viewHolderRootContainerLayoutID;
    }

    protected void setViewHolderRootContainerLayoutID(int value) {
        viewHolderRootContainerLayoutID = value;
    }

    protected int getViewHolderRootContainerSwipeLayoutID() {
        return viewHolderRootContainerSwipeLayoutID;
    }

    protected void setViewHolderRootContainerSwipeLayoutID(int value) {
        viewHolderRootContainerSwipeLayoutID = value;
    }

    protected int getViewHolderSelectorLayoutID() {
        return viewHolderSelectorLayoutID;
    }

    protected void setViewHolderSelectorLayoutID(int value) {
        viewHolderSelectorLayoutID = value;
    }
}

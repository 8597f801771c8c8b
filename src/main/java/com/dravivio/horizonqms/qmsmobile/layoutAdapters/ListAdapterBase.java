/*
 * Generic RecyclerView adapter whose rows come from either a database cursor, parsed row by row
 * through a CursorParser, or an in-memory list, with optional keyword filtering and single-item
 * selection. The fillData overloads choose the source and reset counts; filter builds a searchable
 * snapshot of all models plus two maps from filtered rows back to that snapshot, and getItem and
 * getItemCount read through those maps while a query is set. Selection is tracked by record _ID:
 * onBindViewHolder highlights the row whose holder _ID matches and remembers its position, which
 * setSelected_ID and notifySelectedItemDataChanged use to refresh rows. Subclasses supply the
 * layout and holder, set the holder's _ID before calling this class's bind, and read their models
 * through getItem.
 */
package com.dravivio.horizonqms.qmsmobile.layoutAdapters;

import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.components.TextDrawable;
import com.dravivio.horizonqms.qmsmobile.data.dataParsers.CursorParser;
import com.dravivio.horizonqms.qmsmobile.models.DbModelBase;
import com.dravivio.horizonqms.qmsmobile.network.IAsyncTaskCallbackListener;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ListAdapterBase<ViewHolderType extends ViewHolderBase, DbModelType extends DbModelBase> extends RecyclerView.Adapter<ViewHolderType> {

    /**
     * Source kinds: the cursor kind reads rows lazily through the parser; the list kind indexes
     * dataList directly.
     */
    private static final int DATA_SOURCE_TYPE_CURSOR = 1;
    private static final int DATA_SOURCE_TYPE_LIST = 2;

    private int dataSourceType = DATA_SOURCE_TYPE_CURSOR;

    private Cursor dataCursor;
    private CursorParser<DbModelType> parser;
    /**
     * Row count of the current source, set by fillData and lowered by removeItem; it is the item
     * count only when no query is active.
     */
    private int dataSize = 0;
    private View.OnClickListener holderViewClickListener;
    private ArrayList<DbModelType> dataList = new ArrayList<>();

    /**
     * Snapshot of every model used for searching. For a list source it is the same object as
     * dataList; for a cursor source it is parsed out of the whole cursor once.
     */
    private ArrayList<DbModelType> searchingList = new ArrayList<>();

    /**
     * For each filtered row, in order, the index of its model in searchingList.
     */
    ArrayList<Integer> searchingListMatchedItemsPosition = new ArrayList<>();
    /**
     * Always held in lower case; an empty query means the list is unfiltered.
     */
    private String searchQuery = "";
    /**
     * False means the snapshot must be rebuilt from the current source before the next filter; a
     * fill without a query sets it false.
     */
    private boolean searchListLoaded = false;

    /**
     * Adapter position where the selected row was last bound; it is used to refresh the old row
     * when the selection moves.
     */
    private int selectedPosition = 0;
    private long selected_ID = 0;
    /**
     * Turned on in onCreateViewHolder when the isTablet resource is true and never turned off
     * here, so selection highlighting only happens on such layouts.
     */
    private boolean isSelectorEnabled = false;

    public TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder().round();

    /**
     * Maps a matched model's _ID to its row index in the filtered list. For example with snapshot
     * ids 7, 9, 12 and a query matching 7 and 12, this holds {7→0, 12→1} while the position list
     * holds [0, 2].
     */
    HashMap<Long, Integer> searchingListMatchedItemsId = new HashMap<>();



    /**
     * Layout resource each row is inflated from.
     */
    protected abstract int getLayout();

    /**
     * Builds the subclass holder for a freshly inflated row.
     */
    protected abstract ViewHolderType getNewViewHolder(final View v);

    public void setHolderViewClickListener(View.OnClickListener holderViewClickListener) {
        this.holderViewClickListener = holderViewClickListener;
    }

    @Override
    public ViewHolderType onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself.
        final View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(getLayout(), viewGroup, false);

        // Resolves the theme's selectableItemBackground to a drawable resource for the touch
        // ripple; if the theme lacks it the id is 0. The TypedArray is recycled as soon as the id
        // is read.
        int[] attrs = new int[] { R.attr.selectableItemBackground };
        TypedArray typedArray = viewGroup.getContext().obtainStyledAttributes(attrs);
        int backgroundResource = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        v.setBackgroundResource(backgroundResource);

        final ViewHolderType holder = getNewViewHolder(v);

        // The holder, as a listener, receives clicks on the whole row.
        v.setOnClickListener(holder);

        if (viewGroup.getContext().getResources().getBoolean(R.bool.isTablet)) {
            isSelectorEnabled = true;
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolderType viewHolder, int position) {

        if (viewHolder != null) {

            viewHolder.set_position(position);
            // The holder's _ID must already be set by the subclass bind; the matching row is
            // highlighted and its position stored, every other row is cleared, which matters
            // because holders are recycled.
            if (viewHolder.get_ID() == getSelected_ID() && isSelectorEnabled) {
                selectedPosition = position;
                if (viewHolder.itemView != null) {
                    viewHolder.itemView.setSelected(true);
                }
                if (viewHolder.viewHolderSelector != null) {
                    viewHolder.viewHolderSelector.setVisibility(View.VISIBLE);
                }
            } else {
                if (viewHolder.itemView != null) {
                    viewHolder.itemView.setSelected(false);
                }
                if (viewHolder.viewHolderSelector != null) {
                    viewHolder.viewHolderSelector.setVisibility(View.INVISIBLE);
                }
            }

            if (holderViewClickListener != null) {
                viewHolder.viewHolderRootContainerRowLayout.setOnClickListener(holderViewClickListener);
            }
        }
    }


    @Override
    public int getItemCount() {

        Log.d("ListAdapterBase", "getItemCount: seachQuery="+searchQuery);

        // A closed or missing cursor, or a missing list, yields zero rows whatever the stored
        // counts say.
        if ((dataSourceType == DATA_SOURCE_TYPE_CURSOR && dataCursor != null && !dataCursor.isClosed())
                || (dataSourceType == DATA_SOURCE_TYPE_LIST && dataList != null)) {
            if (!searchQuery.isEmpty()) {
                // With a query set, the count is the number of entries in the ID map rather than
                // dataSize.
                return searchingListMatchedItemsId.size();
            } else {
                return dataSize;
            }
        } else {
            return 0;
        }
    }

    /**
     * Returns true when a selection exists and is visible: with no query any positive selected ID
     * counts, with a query only an ID present among the matches counts, and an empty result always
     * gives false. No selection (ID 0 or less) gives false.
     */
    public boolean filteredListHasValidSelectedItem() {
        boolean FLAG = false;

        if (selected_ID > 0 && getItemCount() == 0) {
            return FLAG;
        } else if (selected_ID > 0) {
            if (searchQuery != null && !searchQuery.isEmpty()) {
                if (searchingListMatchedItemsId != null && !searchingListMatchedItemsId.isEmpty()) {
                    FLAG = searchingListMatchedItemsId.containsKey(selected_ID);
                }
            } else {
                FLAG = true;
            }
        }

        return FLAG;
    }

    /**
     * With a query this is the selected item's row in the filtered list, for example 1 for ID 12
     * in the map {7→0, 12→1}, or 0 when it is filtered out; without a query it is the last bound
     * selected position.
     */
    public int getListLastKnownSelectedItemPosition() {
        int FLAG = 0;
        if (searchQuery != null && !searchQuery.isEmpty()) {
            if (filteredListHasValidSelectedItem()) {
                FLAG = searchingListMatchedItemsId.get(selected_ID);
            } else {
                FLAG = 0;
            }
        } else {
            FLAG = selectedPosition;
        }
        return FLAG;
    }

    public DbModelType getItem(int position) {

        DbModelType returnObj = null;

        // An unusable source or a zero dataSize returns null, so subclasses must handle null
        // items.
        if ((dataSourceType == DATA_SOURCE_TYPE_CURSOR && (dataCursor == null || parser == null || dataCursor.isClosed()))
                || (dataSourceType == DATA_SOURCE_TYPE_LIST && dataList == null) || dataSize == 0) {
            returnObj = null;
        } else {
            Log.d("ListAdapterBase", "getItem: position="+position);
            // A filtered row is mapped through the position list into the snapshot: with positions
            // [0, 2], row 1 returns snapshot item 2.
            if (!searchQuery.isEmpty()) {

                if (position < searchingListMatchedItemsPosition.size() && searchingList.size() != searchingListMatchedItemsPosition.get(position)) {
                    returnObj = searchingList.get(searchingListMatchedItemsPosition.get(position));
                } else {
                    returnObj = null;
                }
            } else if (dataSourceType == DATA_SOURCE_TYPE_CURSOR) {
                // Cursor rows are parsed on each call, so each bind builds a new model object.
                returnObj = parser.read(dataCursor, position);
            } else if (dataSourceType == DATA_SOURCE_TYPE_LIST) {
                if (position < dataList.size()) {
                    returnObj = dataList.get(position);
                } else {
                    returnObj = null;
                }
            }
        }
        return returnObj;
    }

    @Override
    public long getItemId(int position) {
        // Uses the record _ID as the stable item ID, falling back to 0 for rows with no model.
        DbModelBase entity = getItem(position);
        if (entity != null) {
            return entity.get_ID();
        } else {
            return 0;
        }
    }

    /**
     * Rebuilds the search snapshot and reapplies the current query on the main thread before
     * running, then reports and refreshes the list.
     */
    private class searchingListLoaderAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Receives onFinish after the adapter refresh is requested, or onError with the exception
         * caught while rebuilding.
         */
        IAsyncTaskCallbackListener callbackListener;
        private boolean hasError = false;
        private Exception backgroundException;


        public searchingListLoaderAsyncTask(IAsyncTaskCallbackListener callbackListener) {
            this.callbackListener = callbackListener;
        }


        @Override
        protected void onPreExecute() {

            try {
                // make search list and variables and then call filter method
                if (dataSourceType == DATA_SOURCE_TYPE_CURSOR) {
                    // Parses the whole cursor into models.
                    searchingList = parser.readAll(dataCursor);
                } else {
                    searchingList = dataList;
                }
                searchListLoaded = true;
                if (searchQuery != null && !searchQuery.isEmpty()) {
                    filter(searchQuery);
                }
            } catch (Exception e) {
                hasError = true;
                backgroundException = e;
            }
        }


        /**
         * Intentionally empty; the task is only used for its pre- and post-execute callbacks.
         */
        @Override
        protected Void doInBackground(Void... urls) {
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            if (!hasError) {
                if (callbackListener != null) {
                    callbackListener.onFinish(null);
                }
                notifyDataSetChanged();
            } else if (hasError) {
                if (callbackListener != null) {
                    callbackListener.onError(backgroundException);
                }
            } else {
                if (callbackListener != null) {
                    callbackListener.onError(null);
                }
            }
        }
    }


    /**
     * Reports to the callback synchronously: an exception from filter, such as one from a null
     * query, goes to onError and this returns false.
     */
    public boolean filter(String query, IAsyncTaskCallbackListener callbackListener) {

        boolean feedback = false;

        try {
            feedback = filter(query);

            if (callbackListener!=null)
                callbackListener.onFinish(null);
        } catch (Exception e) {
            if (callbackListener != null)
                callbackListener.onError(e);
        }

        return feedback;
    }

    /**
     * Matching is delegated to each model's isKeywordMatched with the lower-cased query. An empty
     * query clears both maps so getItemCount and getItem fall back to the unfiltered source; if
     * the source is not usable the previous maps stay in place. Callers must refresh the view
     * themselves.
     */
    public boolean filter(String query) {

        searchQuery = query.toLowerCase();
        Log.d("ListAdapterBase", "filter: seachQuery="+searchQuery);
        if (searchQuery.isEmpty()) {
            searchingListMatchedItemsId = new HashMap<>();
            searchingListMatchedItemsPosition = new ArrayList<>();
        } else if ((dataSourceType == DATA_SOURCE_TYPE_CURSOR && (dataCursor != null && parser != null && !dataCursor.isClosed()))
                || (dataSourceType == DATA_SOURCE_TYPE_LIST && dataList != null)) {

            if (!searchListLoaded) {
                // load the search list once
                if (dataSourceType == DATA_SOURCE_TYPE_CURSOR) {
                    searchingList = parser.readAll(dataCursor);
                } else {
                    searchingList = dataList;
                }
                searchListLoaded = true;
            }

            // New collections are built and swapped in at the end, so readers never see a
            // half-filled map.
            ArrayList<Integer> MatchedItemsPosition = new ArrayList<>();
            HashMap<Long, Integer> MatchedItemsId = new HashMap<>();

            int index = 0;
            for (int i=0; i<searchingList.size(); i++){
                DbModelType search_Obj = searchingList.get(i);
                if (search_Obj.isKeywordMatched(searchQuery)) {
                    MatchedItemsId.put(search_Obj.get_ID(), index);
                    MatchedItemsPosition.add(i);
                    index++;
                }
            }
            searchingListMatchedItemsId = MatchedItemsId;
            searchingListMatchedItemsPosition = MatchedItemsPosition;

            Log.d("ListAdapterBase", "filter: hashmap size="+searchingListMatchedItemsId.size());


        }
        return true;
    }


    /**
     * Switches to the cursor source and returns its row count, or 0 leaving everything unchanged
     * when the cursor is null. The previous cursor is closed because the adapter owns the cursor
     * it holds.
     */
    public int fillData(Cursor data, CursorParser<DbModelType> parser, IAsyncTaskCallbackListener callbackListener) {
        dataSourceType = DATA_SOURCE_TYPE_CURSOR;
        int returnCount = 0;
        if (data != null) {
            if (dataCursor != null && !dataCursor.isClosed()) {
                dataCursor.close();
            }
            dataCursor = data;
            this.parser = parser;
            dataSize = data.getCount();
            // With a query active, the snapshot and match maps are rebuilt before execute returns.
            notifyDataSetChanged();
            if (searchQuery != null && !searchQuery.isEmpty()) {
                // With a query active the snapshot is rebuilt and the query reapplied against the
                // new cursor, which also marks the snapshot loaded; otherwise the snapshot is only
                // flagged stale and rebuilt by the next filter call.
                new searchingListLoaderAsyncTask(callbackListener).execute();
            } else {
                searchListLoaded = false;
                if (callbackListener != null) {
                    callbackListener.onFinish(null);
                }
            }
            returnCount = dataSize;
        }
        return returnCount;
    }

    /**
     * List counterpart of the cursor fill: the adapter keeps the caller's list object itself, so
     * later changes to that list are seen here, and a null list returns 0 without changing
     * anything.
     */
    public int fillData(ArrayList<DbModelType> data, IAsyncTaskCallbackListener callbackListener) {

        dataSourceType = DATA_SOURCE_TYPE_LIST;
        int returnCount = 0;
        if (data != null) {
            dataList = data;
            dataSize = data.size();
            notifyDataSetChanged();
            if (searchQuery != null && !searchQuery.isEmpty()) {
                new searchingListLoaderAsyncTask(callbackListener).execute();
            } else {
                searchListLoaded = false;
                if (callbackListener != null) {
                    callbackListener.onFinish(null);
                }
            }
            returnCount = dataSize;
        }

        return returnCount;
    }

    /**
     * Only list sources support removal; for a cursor source this does nothing. Without a query
     * the notified position is the item's index in the full list; with one, all rows refresh.
     */
    public void removeItem(DbModelType item) {
        if (dataSourceType == DATA_SOURCE_TYPE_LIST && dataList != null) {
            if (dataList.contains(item)) {
                // The index is taken before removal so notifyItemRemoved gets the row's old
                // position.
                int position = dataList.indexOf(item);
                if (dataList.remove(item)) {
                    dataSize -= 1;
                    // Reapplies the query so the match maps no longer point at the removed model;
                    // with an empty query this just clears the maps.
                    filter(searchQuery);
                    if (searchQuery.isEmpty()) {
                        notifyItemRemoved(position);
                    } else {
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }


    public long getSelected_ID() {
        return selected_ID;
    }


    /**
     * Does nothing if the ID is unchanged. Otherwise the old selected row is refreshed first, then
     * the ID changes and the given row is refreshed, so the rebinds clear the old highlight and
     * set the new one, and the new row's bind updates selectedPosition.
     */
    public void setSelected_ID(long _id, int notifyItemChangedPosition) {
        if (_id != selected_ID) {
            notifyItemChanged(selectedPosition);
            selected_ID = _id;
            notifyItemChanged(notifyItemChangedPosition);
        }
    }

    public boolean isSearchListLoaded() {
        return searchListLoaded;
    }

    /**
     * Rebinds the row at the last bound selected position, for example after the selected model's
     * data changed.
     */
    public void notifySelectedItemDataChanged() {
        notifyItemChanged(selectedPosition);
    }

}

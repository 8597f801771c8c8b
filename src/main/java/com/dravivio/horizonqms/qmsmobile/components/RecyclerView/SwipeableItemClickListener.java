/*
 * Turns raw touch events on a RecyclerView into row swipes and row taps. onInterceptTouchEvent
 * passes each event first to handleTouchEvent, a down/move/up/cancel state machine kept in downX,
 * downY, downView, downIndex, velocityTracker, isSwiping and isScrolling, and then to a
 * GestureDetector whose single-tap callback selects the tapped item after a short delay. A full
 * left swipe hides the row's foreground layout, shows its background option layout and records the
 * row in swipedItems with its model item and a timestamp; cancelItemSwipe undoes that and notifies
 * the ISwipeableListItem callback. The callback's SwipeMode decides whether open rows close on the
 * next touch elsewhere or after a timeout, and interception always returns false so the
 * RecyclerView keeps its own scrolling and clicks.
 */
package com.dravivio.horizonqms.qmsmobile.components.RecyclerView;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.IClickableListItem;
import com.dravivio.horizonqms.qmsmobile.behaviors.ISwipeableListItem;
import com.dravivio.horizonqms.qmsmobile.layoutAdapters.ListAdapterBase;
import com.dravivio.horizonqms.qmsmobile.models.DbModelBase;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * A {@link SwipeableItemClickListener} that detects swipe and click event for items
 * in a {@link RecyclerView}.
 * <p>
 * In order to capture swipe/click events of a {@link RecyclerView} do the following:
 * <ol>
 * <li>Define a {@link SwipeableItemClickListener} inside your Activity/Fragment that creates this
 * object:
 * </li>
 * <li>Add the {@link SwipeableItemClickListener} to your {@link RecyclerView}.
 * <br/>ex: {@code mRecyclerView.addOnItemTouchListener(new SwipeableItemClickListener(mRecyclerView, recyclerListAdapter, this)); }
 * </li>
 * <li>Implement the {@link IClickableListItem} (or {@link ISwipeableListItem}) interface in your Activity/Fragment.</li>
 * </ol>
 */
public class SwipeableItemClickListener implements RecyclerView.OnItemTouchListener {
    /**
     * Delay in milliseconds between a single tap and the selection callback, so the pressed ripple
     * stays visible for 200 ms.
     */
    private static final long DELAY_MILLIS = 200;
    /**
     * Duration in milliseconds of the foreground slide-out and slide-back animations.
     */
    private static final long ANIMATION_FAST = 300;
    /**
     * Lifetime in milliseconds of a swiped row in MULTI_SWIPE mode; used both to schedule the
     * timeout cancel and to check an entry's age inside cancelItemSwipe.
     */
    private static final long SWIPE_TIME_OUT_MULTI = 3000;
    private static final String TAG = "SwipeableItemClickLst";
    private final GestureDetector clickGestureDetector;
    private final RecyclerView mRecyclerView;
    /**
     * Receives clicks; swipe callbacks only reach it when it also implements ISwipeableListItem,
     * which every swipe path checks with instanceof.
     */
    private final IClickableListItem clickableListItemFragment;
    private final boolean isSwipeableList;
    private final ListAdapterBase listAdapter;
    /**
     * Adapter position of the row under the current gesture; reset to INVALID_POSITION on up and
     * cancel, and left unchanged by a down that hits no row.
     */
    private int downIndex;
    /**
     * Rows currently swiped open, in the order they were swiped; entries are added by swipeItem
     * and removed by cancelItemSwipe.
     */
    private ArrayList<SwipedItem> swipedItems;
    /**
     * Set on each ACTION_UP and read 200 ms later by the delayed tap runnable, so a tap on an open
     * row's option layout does not also select the item.
     */
    private boolean touchOnSwipedItem = false;
    private float downX = 0;
    private float downY = 0;
    private View downView = null;
    /**
     * Replaced with the RecyclerView width on the first event where it is still below 2, which
     * covers the case where the list has no width yet at construction.
     */
    private int viewWidth = 1; // 1 and not 0 to prevent dividing by zero
    private VelocityTracker velocityTracker = null;
    private boolean isSwiping = false;
    private boolean isScrolling = false;
    public boolean singleTabUp = false;

    /**
     * The constructor stores its collaborators and builds the tap detector; no touch handling
     * happens until the listener is added to the RecyclerView.
     */
    public SwipeableItemClickListener(final RecyclerView recyclerView,
                                      final ListAdapterBase listAdapter,
                                      final IClickableListItem fragment) {
        swipedItems = new ArrayList<>();
        Log.d(TAG, "SwipeableItemClickListener: SwipeableItemClickListener construct");
        this.listAdapter = listAdapter;
        clickableListItemFragment = fragment;
        mRecyclerView = recyclerView;
        isSwipeableList = true;
        if (recyclerView.getContext() == null)
            Log.d(TAG, "SwipeableItemClickListener: recycler get context null");

        clickGestureDetector = new GestureDetector(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(final MotionEvent e) {
                        singleTabUp = true;
                        Log.d(TAG, "onSingleTapUp: started");
                        // Hit-tests with raw screen coordinates, the same way handleTouchEvent
                        // finds the row on ACTION_DOWN.
                        final View downView = getDownView(e.getRawX(), e.getRawY());
                        if (downView == null) {
                            return false;
                        }
                        // A row with no foreground layout, or with a visible one, shows the
                        // pressed state; a row whose foreground is hidden because it is swiped
                        // open does not.
                        final View fgView = downView.findViewById(R.id.list_item_row_layout);
                        if (fgView == null) {
                            downView.setPressed(true);
                        } else if (fgView.getVisibility() == View.VISIBLE) {
                            downView.setPressed(true);
                        } else {
                            downView.setPressed(false);
                        }
                        final View pressedView = downView;
                        // delay, to give time for the ripple to be visible
                        downView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pressedView.setPressed(false);
                                if (clickableListItemFragment != null
                                    && !touchOnSwipedItem && fgView != null
                                    && fgView.getVisibility() == View.VISIBLE) {
                                    cancelAllItemsSwipe(SwipeCancellationReason.ITEM_CLICK);
                                    DbModelBase item = getItem(pressedView);
                                    int index = recyclerView.getChildAdapterPosition(pressedView);
                                    if (item != null) {
                                        listAdapter.setSelected_ID(item.get_ID(), index);
                                    }
                                }
                            }
                        }, DELAY_MILLIS);

                        // The detector's result is ignored by onInterceptTouchEvent, so this
                        // return value has no effect on event routing.
                        return false;
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // handleTouchEvent runs before the detector so that touchOnSwipedItem already reflects
        // this ACTION_UP when the tap runnable later reads it.
        boolean mode = handleTouchEvent(e);
        singleTabUp = false;
        clickGestureDetector.onTouchEvent(e);
        // Always false, because handleTouchEvent never returns true; the RecyclerView therefore
        // never routes the gesture to onTouchEvent below.
        return mode;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent (boolean disallowIntercept) {
    }

    /**
     * Consumes one MotionEvent and updates the gesture state; move events drag the row, and up
     * events decide between swipe, undo, snap-back and closing other rows.
     */
    private boolean handleTouchEvent(MotionEvent motionEvent) {
        if (viewWidth < 2) {
            viewWidth = mRecyclerView.getWidth();
        }
        switch (motionEvent.getActionMasked()) {
            // The velocity tracker is only obtained when a row is hit, so move and up events that
            // follow a down outside any row are ignored by their null checks.
            case MotionEvent.ACTION_DOWN: {
                downX = motionEvent.getRawX();
                downY = motionEvent.getRawY();
                downView = getDownView(downX, downY);
                if (downView != null) {
                    downIndex = mRecyclerView.getChildAdapterPosition(downView);
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(motionEvent);
                }
                break;
            }
            // The parent took over the gesture, so a half-dragged row is returned to place and all
            // gesture state is cleared.
            case MotionEvent.ACTION_CANCEL: {
                if (downView != null && isSwiping) {
                    cancelItemSwipe(downView, SwipeCancellationReason.CANCELED_BY_OS);
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                downX = 0;
                downY = 0;
                downView = null;
                downIndex = AdapterView.INVALID_POSITION;
                isSwiping = false;
                isScrolling = false;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Cleared first so that an up with no tracked row does not keep the previous
                // gesture's value.
                touchOnSwipedItem = false;
                if (velocityTracker == null || downView == null) {
                    break;
                }
                View bgView = downView.findViewById(R.id.list_item_swipe_layout);
                velocityTracker.addMovement(motionEvent);
                velocityTracker.computeCurrentVelocity(1000); // pixels per second
                ISwipeableListItem swipeableListItem = null;
                // True only when swipe callbacks exist, the row is in swipedItems and its option
                // layout is showing.
                touchOnSwipedItem = clickableListItemFragment instanceof ISwipeableListItem
                        && isItemSwiped(downView) && bgView != null && bgView.getVisibility() == View.VISIBLE;
                if (clickableListItemFragment instanceof ISwipeableListItem) {
                    swipeableListItem = ((ISwipeableListItem) clickableListItemFragment);
                    // Outside MULTI_SWIPE, lifting the finger anywhere except on an open row
                    // closes every open row.
                    if (swipeableListItem != null && swipeableListItem.getSwipeMode() != SwipeMode.MULTI_SWIPE
                            && getSwipedItemsCount() > 0 && !touchOnSwipedItem)
                        cancelAllItemsSwipe(SwipeCancellationReason.SINGLE_SWIPE);
                }
                float deltaX = motionEvent.getRawX() - downX;
                float deltaY = motionEvent.getRawY() - downY;
                float deltaYVelocity = Math.abs(velocityTracker.getYVelocity());

                Log.d(TAG, "handleTouchEvent: y velocity=" + deltaYVelocity);
                // A fast vertical fling closes all open rows: the vertical speed must exceed 2000
                // px/s and the vertical distance must exceed a quarter of the horizontal one, e.g.
                // deltaX 200 and deltaY 60 qualifies because 60 > 50.
                if (deltaYVelocity > 2000 && Math.abs(deltaY) > Math.abs(deltaX)/4) {
                        cancelAllItemsSwipe(SwipeCancellationReason.SCROLL_UP_DOWN);
                }
                boolean isValidSwipe = false;
                boolean swipingRight = false;
                // a full swipe moves the finger more than 1/3 of the list width
                if (Math.abs(deltaX) > viewWidth / 3 && isSwiping) {
                    isValidSwipe = true;
                    if (deltaX > 0) {
                        swipingRight = true;
                    } else {
                        swipingRight = false;
                    }
                }
                if (isValidSwipe && downIndex != AdapterView.INVALID_POSITION
                        && clickableListItemFragment instanceof ISwipeableListItem && ((ISwipeableListItem) clickableListItemFragment).getSwipeMode() != SwipeMode.NONE) {
                    // full swipe left or right
                    Log.d(TAG, "handleTouchEvent: full swipe left or right");
                    // A full right swipe on an open row closes it with UNDO and then reports
                    // SWIPE_RIGHT with a fresh SwipedItem; on a closed row it only snaps the
                    // dragged foreground back.
                    if (swipingRight) {
                        if (bgView != null && bgView.getVisibility() == View.VISIBLE) {
                            cancelItemSwipe(downView, SwipeCancellationReason.UNDO);
                            ((ISwipeableListItem) clickableListItemFragment).onListItemSwipe(new SwipedItem(downView), SwipeDirection.SWIPE_RIGHT);
                        } else {
                            cancelItemSwipe(downView, SwipeCancellationReason.INVALID_SWIPE); // let item return back to place
                        }
                    } else if (bgView != null && bgView.getVisibility() != View.VISIBLE) {
                        swipeItem(downView);

                    }
                } else if (!isValidSwipe && !touchOnSwipedItem || downIndex == AdapterView.INVALID_POSITION || !(clickableListItemFragment instanceof ISwipeableListItem)
                        || clickableListItemFragment instanceof ISwipeableListItem && ((ISwipeableListItem) clickableListItemFragment).getSwipeMode() == SwipeMode.NONE) {
                    Log.d(TAG, "handleTouchEvent: not a valid swipe or item");
                    cancelItemSwipe(downView, SwipeCancellationReason.INVALID_SWIPE);
                }
                // Reset so the next ACTION_DOWN starts from a clean state.
                velocityTracker.recycle();
                velocityTracker = null;
                // reset
                downX = 0;
                downY = 0;
                downView = null;
                downIndex = AdapterView.INVALID_POSITION;
                isSwiping = false;
                isScrolling = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || downView == null) {
                    break;
                }
                velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;
                float deltaY = motionEvent.getRawY() - downY;
                // Thresholds scale with the row: for a 1000 x 150 row, a swipe starts once
                // |deltaX| > 200 with |deltaY| under half of |deltaX|, and a scroll once |deltaY|
                // > 150 and exceeds half of |deltaX|.
                int swipingSlop = downView.getWidth() / 5;
                int scrollingSlop = downView.getHeight();
                // swiping can only occur on a swipeable list view
                if (!isSwipeableList) {
                    isSwiping = false;
                    isScrolling = false;
                } else if (!isSwiping && Math.abs(deltaX) > swipingSlop && Math.abs(deltaY) < Math.abs(deltaX)/2) {
                    isSwiping = true;
                    isScrolling = false;
                } else if (!isSwiping && !isScrolling && Math.abs(deltaY) > scrollingSlop && Math.abs(deltaY) > Math.abs(deltaX)/2) {
                    isScrolling = true;
                }
                // Each move while swiping drags the row's foreground; each move while scrolling
                // closes all open rows.
                if (isSwiping) {
                    swipeItemToCurrentTouchPosition(downView, motionEvent, swipingSlop);
                } else if (isScrolling) {
                    cancelAllItemsSwipe(SwipeCancellationReason.SCROLL_UP_DOWN);
                }

                break;
            }
        }
        return false; // allow regular item click handling to also occur (e.g. when scrolling)
    }

    /**
     * Maps a row view to its adapter position and model; returns null for a null view or a
     * negative position such as NO_POSITION.
     */
    private DbModelBase getItem(View lstView) {
        DbModelBase item = null;
        if (lstView != null) {
            int index = mRecyclerView.getChildAdapterPosition(lstView);
            if (index >= 0) {
                item = listAdapter.getItem(index);
            }
        }
        return item;
    }

    /**
     * Converts screen coordinates to RecyclerView coordinates and returns the first child whose
     * hit rect contains them, or null; e.g. a list at screen (0, 200) turns a touch at (50, 450)
     * into (50, 250).
     */
    private View getDownView(float rawX, float rawY) {
        View view = null;
        Rect rect = new Rect();
        int childCount = mRecyclerView.getChildCount();
        int[] listViewCoords = new int[2];
        mRecyclerView.getLocationOnScreen(listViewCoords);
        int x = (int) rawX - listViewCoords[0];
        int y = (int) rawY - listViewCoords[1];

        for (int i = 0; i < childCount; i++) {
            View child = mRecyclerView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                view = child;
                break;
            }
        }
        return view;
    }

    /**
     * Opens a row: shows the option layout, slides the foreground left by its own width and hides
     * it, records the row, then lets the callback fill the summary text and buttons before
     * reporting SWIPE_LEFT. The caller has already checked that the option layout exists and that
     * the callback is an ISwipeableListItem.
     */
    private void swipeItem(View lvWholeRowView) {
        if (lvWholeRowView != null) {
            final View fgView = lvWholeRowView.findViewById(R.id.list_item_row_layout);
            final View bgView = lvWholeRowView.findViewById(R.id.list_item_swipe_layout);

            if (bgView != null) {
                bgView.setVisibility(View.VISIBLE);
            }
            if (fgView != null) {
                fgView.animate()
                        .translationX(-fgView.getWidth())
                        .setDuration(ANIMATION_FAST)
                        .setListener(null);
                fgView.setVisibility(View.GONE);
            }
            if (bgView != null) {
                bgView.animate().alpha(1)
                        .setDuration(ANIMATION_FAST);
            }
            // Null when the row's model cannot be found, in which case both callbacks receive a
            // null item.
            final SwipedItem swipedItem = addItemToSwipedList(lvWholeRowView);
            Button swipeLeftButton = (Button) bgView.findViewById(R.id.left_button);
            Button swipeRightButton = (Button) bgView.findViewById(R.id.right_button);
            TextView swipeSummaryTextView = (TextView) bgView.findViewById(R.id.summary_text);

            ((ISwipeableListItem) clickableListItemFragment).onListItemSwipeCustomizeOptionLayout(swipedItem, swipeSummaryTextView, swipeLeftButton, swipeRightButton);
            ((ISwipeableListItem) clickableListItemFragment).onListItemSwipe(swipedItem, SwipeDirection.SWIPE_LEFT);

            // In MULTI_SWIPE each opened row schedules its own close; if the row was closed and
            // reopened within 3000 ms, the younger entry makes cancelItemSwipe ignore the earlier
            // timeout.
            if (((ISwipeableListItem) clickableListItemFragment).getSwipeMode() == SwipeMode.MULTI_SWIPE) {
                lvWholeRowView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancelItemSwipe(lvWholeRowView, SwipeCancellationReason.TIMEOUT);
                    }
                }, SWIPE_TIME_OUT_MULTI);
            }
        }
    }

    /**
     * Makes the foreground follow the finger during a drag while fading in the option layout; rows
     * whose option layout is already visible are not moved.
     */
    private void swipeItemToCurrentTouchPosition(View lvWholeRowView, MotionEvent motionEvent, int swipingSlop) {
        if (lvWholeRowView != null && motionEvent != null) {
            final View fgView = lvWholeRowView.findViewById(R.id.list_item_row_layout);
            final View bgView = lvWholeRowView.findViewById(R.id.list_item_swipe_layout);
            float deltaX = motionEvent.getRawX() - downX;
            // the slop is subtracted in the direction of the swipe
            if (!(deltaX > 0)) {
                // Subtracting a signed slop makes the row start moving only from the point the
                // slop was crossed: with slop 200 and deltaX -350 the translation is -150.
                swipingSlop = -swipingSlop;
            }
            if (bgView == null || (bgView != null && bgView.getVisibility() != View.VISIBLE)) {
                if (fgView != null) {
                    fgView.setTranslationX(deltaX - swipingSlop);
                }
                if (bgView != null) {
                    // Alpha is |deltaX| / viewWidth clamped to 0..1, e.g. a 540 px drag on a 1080
                    // px list gives 0.5.
                    bgView.setAlpha(1 - Math.max(0.0f, Math.min(1.0f, 1.0f - Math.abs(deltaX) / viewWidth)));
                }
            }
        }
    }

    /**
     * Closes one row: shows the foreground again and animates it back to its place, removes the
     * row from swipedItems and notifies the callback with the removed entry. No callback is made
     * when the row was not in the list.
     */
    private void cancelItemSwipe(View lvWholeRowView, SwipeCancellationReason reason) {
        if (lvWholeRowView != null) {
            // A TIMEOUT is ignored while any entry for this row is younger than the timeout, so a
            // scheduled close cannot close a row that was opened again later.
            if (reason == SwipeCancellationReason.TIMEOUT) {
                for (SwipedItem item : swipedItems) {
                    if (item != null && item.view != null && item.view.equals(lvWholeRowView)) {
                        if (DateTimeHelper.getTimeSpanMilliSeconds(item.getDateSwiped(), new Date()) < SWIPE_TIME_OUT_MULTI) {
                            // this item was swiped less than the timeout ago, do not cancel yet
                            return;
                        }
                    }
                }
            }
            final View fgView = lvWholeRowView.findViewById(R.id.list_item_row_layout);
            final View bgView = lvWholeRowView.findViewById(R.id.list_item_swipe_layout);
            if (fgView != null) {
                if (bgView != null) {
                    bgView.setVisibility(View.GONE);
                }
                fgView.setVisibility(View.VISIBLE);
                fgView.animate()
                        .translationX(0)
                        .setDuration(ANIMATION_FAST)
                        .setListener(null);
            }
            SwipedItem swipedItem = removeItemFromSwipedList(lvWholeRowView);
            if (swipedItem != null)
                ((ISwipeableListItem) clickableListItemFragment).onListItemSwipeCancel(swipedItem, reason);
        }
    }

    /**
     * Closes every open row with the given reason.
     */
    private void cancelAllItemsSwipe(SwipeCancellationReason reason) {
        // A copy of the views is iterated because cancelItemSwipe removes entries from
        // swipedItems, which would break a loop over the live list with a
        // ConcurrentModificationException.
        ArrayList<View> views = getSwipeItemsViews();
        for (Object rowView : views) {
            if (rowView != null && rowView instanceof View) {
                cancelItemSwipe((View) rowView, reason);
            }
        }
    }

    /**
     * Returns a new list of the views of all entries, skipping null entries and entries without a
     * view.
     */
    private ArrayList<View> getSwipeItemsViews() {
        ArrayList<View> views = new ArrayList<>();
        if (swipedItems != null) {
            for (SwipedItem swipedItem:swipedItems) {
                if (swipedItem != null && swipedItem.view != null)
                    views.add(swipedItem.view);
            }
        }
        return views;
    }

    /**
     * Stores a new entry only when its model item was found, and returns null otherwise.
     */
    private SwipedItem addItemToSwipedList(View downView) {
        SwipedItem swipedItem = new SwipedItem(downView);
        if (swipedItem != null && swipedItem.item != null) {
            swipedItems.add(swipedItem);
            Log.d(TAG, "addItemToSwipedList: size=" + swipedItems.size());
        } else {
            // the item was not found in the list
            swipedItem = null;
        }
        return swipedItem;
    }

    /**
     * Removes and returns the first entry for this view; returning right after the removal keeps
     * the loop from continuing over the modified list.
     */
    private SwipedItem removeItemFromSwipedList(View downView) {
        if (downView != null) {
            for (SwipedItem item : swipedItems) {
                if (item == null || (item != null && item.view == null)) {
                    continue;
                } else if (item != null && item.view.equals(downView)) {
                    swipedItems.remove(item);
                    Log.d(TAG, "removeItemFromSwipedList: size=" + swipedItems.size());
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Same as the view-based removal but matches entries by model equality and returns the row
     * view, or null.
     */
    private View removeItemFromSwipedList(DbModelBase item) {
        View view = null;
        if (item != null) {
           for (SwipedItem swipedItem : swipedItems) {
               if (swipedItem != null &&  swipedItem.item != null && swipedItem.item.equals(item)) {
                   swipedItems.remove(swipedItem);
                   Log.d(TAG, "removeItemFromSwipedList: size=" + swipedItems.size());
                   return swipedItem.view;
                }
            }
        }
        return view;
    }

    /**
     * Reports whether any entry's model equals the given item; false for null or an empty list.
     */
    private boolean isItemSwiped(DbModelBase item) {
        if (item != null && swipedItems.size() > 0) {
            for (SwipedItem swipedItem : swipedItems) {
                if (swipedItem != null &&  swipedItem.item != null && swipedItem.item.equals(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reports whether any entry belongs to the given row view; false for null or an empty list.
     */
    private boolean isItemSwiped(View downView) {
        if (downView != null && swipedItems.size() > 0) {
            for (SwipedItem swipedItem : swipedItems) {
                if (swipedItem != null &&  swipedItem.view != null && swipedItem.view.equals(downView)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getSwipedItemsCount() {
        return swipedItems.size();
    }




    /**
     * The direction of a swipe, passed to the swipe callback.
     * <p>
     * {@link SwipeDirection#SWIPE_LEFT} is a full swipe to the left that shows the item's option layout.
     * {@link SwipeDirection#SWIPE_RIGHT} is a full swipe to the right on an already swiped item.
     */
    public enum SwipeDirection {
        SWIPE_LEFT, SWIPE_RIGHT
    }

    /**
     * Why a row was closed, passed to the swipe-cancel callback together with the closed entry.
     */
    public enum SwipeCancellationReason {
        /**
         * The swiped item was swiped back to the right
         */
        UNDO,

        /**
         * The list was scrolled up or down
         */
        SCROLL_UP_DOWN,

        /**
         * A multi-swipe item was left swiped longer than the timeout
         */
        TIMEOUT,

        /**
         * When not in multi-swipe mode, touching elsewhere cancels the previously swiped items.
         */

        SINGLE_SWIPE,

        /**
         * A cancel event was received by touch event handler.
         * CANCEL typically means that a "parent" view has taken over the event stream
         * from us, so we basically cancel the swipe
         */

        CANCELED_BY_OS,

        /**
         * The swipe was cancelled programmatically (e.g by calling {@link SwipedItem#cancelSwipe()})
         */
        CANCELED_BY_USER,

        /**
         * The swipe is invalid and we would like to return the view to the original position
         */
        INVALID_SWIPE,

        /**
         * A click on an item cancels any swiped items.
         */
        ITEM_CLICK
    }

    /**
     * How the items of the list may be swiped
     */
    public enum SwipeMode {
        /**
         * The list is not swipeable and the swipe callback is never called.
         */
        NONE,

        /**
         * Only one item stays swiped; swiped items are cancelled when touching elsewhere.
         */
        SINGLE_SWIPE,

        /**
         * Several items can stay swiped at once; each swiped item is cancelled after a timeout.
         */
        MULTI_SWIPE
    }

    /**
     * One open row: the moment it was opened, its row view and the model item at its position.
     */
    public class SwipedItem {
        private Date dateSwiped;
        private View view;
        private DbModelBase item;

        /**
         * Builds an entry with an explicit model item instead of looking it up.
         */
        SwipedItem(View lvWholeRowView, DbModelBase item) {
            dateSwiped = new Date();
            this.view = lvWholeRowView;
            this.item = item;
        }

        /**
         * Looks the model up through the row's layout position, whereas getItem uses the adapter
         * position; the item stays null when the position is negative.
         */
        SwipedItem(View downView) {
            dateSwiped = new Date();
            this.view = downView;
            this.item = null;

            if (downView != null) {
                Log.d(TAG, "SwipedItem: downView id=" + downView.getId());
                int index = mRecyclerView.getChildLayoutPosition(downView);
                Log.d(TAG, "SwipedItem: swipedItem downview null=" + (downView == null));
                Log.d(TAG, "SwipedItem: swipedItem index=" + index);
                if (index >= 0) {
                    this.item = listAdapter.getItem(index);
                }
                Log.d(TAG, "SwipedItem: swipedItem.item null=" + (this.item == null));
            }
        }

        /**
         * Lets the callback close this row itself; it is reported back with CANCELED_BY_USER.
         */
        public void cancelSwipe() {
            cancelItemSwipe(view, SwipeCancellationReason.CANCELED_BY_USER);
        }

        /**
         * Compared with the current time by cancelItemSwipe to decide whether a MULTI_SWIPE
         * timeout applies.
         */
        public Date getDateSwiped() {
            return dateSwiped;
        }

        public DbModelBase getItem() {
            return item;
        }

        public View getView() {
            return view;
        }
    }
}

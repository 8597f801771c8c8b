package com.dravivio.horizonqms.qmsmobile.behaviors;

import android.widget.Button;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.components.RecyclerView.SwipeableItemClickListener;

/**
 *
 * Interface to handle item swipes on RecyclerView list
 *
 */
public interface ISwipeableListItem extends IClickableListItem {

    // Method which is called on list item swipe successfully completed
    public void onListItemSwipe(SwipeableItemClickListener.SwipedItem swipedItem,
            SwipeableItemClickListener.SwipeDirection direction);

    // Cancels list item swipe actions on swipe view animation is completed and the view has to return back
    public void onListItemSwipeCancel(SwipeableItemClickListener.SwipedItem item,
            SwipeableItemClickListener.SwipeCancellationReason reason);

    // Returns supported swipe modes for list
    public SwipeableItemClickListener.SwipeMode getSwipeMode();

    // It's called on successfull layout inflation to customize it on preferred instance
    public void onListItemSwipeCustomizeOptionLayout(SwipeableItemClickListener.SwipedItem swipedItem,
            TextView dateIndicatorView, Button leftActionView, Button rightActionView);
}

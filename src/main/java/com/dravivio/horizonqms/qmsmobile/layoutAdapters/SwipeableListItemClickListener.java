/*
 * Callbacks a swipeable list reports to its owner for taps, swipes, cancelled swipes, the two
 * option buttons and option layout customising, each with the item's view and position.
 */
package com.dravivio.horizonqms.qmsmobile.layoutAdapters;

import android.view.View;

public interface SwipeableListItemClickListener {
    void onItemClick(View view, int postion);
    void onItemSwipe(View view, int postion, String SwipeDirection);
    void onItemCancelSwipe(View view, int postion);
    void leftButton_click(View view, int postion);
    void rightButton_click(View view, int postion);
    void customizeOptionLayout(View view, int postion);
}

/*
 * Watches touches on a RecyclerView without ever consuming them, so it can tell a hiding-scroll
 * listener when the finger drags up or down. On ACTION_DOWN it finds the child row under the raw
 * screen point, and starts a VelocityTracker only if a row was hit. Each ACTION_MOVE then
 * classifies the gesture as a horizontal swipe or a vertical scroll; unless it is swiping, it
 * compares the move's Y with the previous move's Y. ACTION_UP or ACTION_CANCEL recycles the
 * tracker and resets every gesture field, so the fields only hold meaning within one down-move-up
 * sequence.
 */
package com.dravivio.horizonqms.qmsmobile.components.RecyclerView;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.dravivio.horizonqms.qmsmobile.behaviors.IHidingScrollListener;

public class FlingTouchListener implements RecyclerView.OnItemTouchListener {
    private static final String TAG = "RecyclerFlingListener";

    private final IHidingScrollListener hidingScrollListenerFragment;
    /**
     * Raw Y of the previous move event; 0 means no move yet in this gesture, which keeps the first
     * move from firing a callback.
     */
    private float lastKnownMoveY=0;
    private float downX = 0;
    private float downY = 0;
    private View downView = null;
    private VelocityTracker velocityTracker = null;
    private boolean isSwiping = false;
    private boolean isScrolling = false;


    private RecyclerView mRecyclerView;

    public FlingTouchListener(RecyclerView recyclerView, IHidingScrollListener listener) {
        Log.d(TAG, "RecyclerViewFlingTouchListener: construct");
        hidingScrollListenerFragment = listener;
        mRecyclerView = recyclerView;
    }

    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    /**
     * Always returns false, so RecyclerView keeps its own scrolling and other item listeners still
     * get the events; this listener only observes.
     */
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case android.view.MotionEvent.ACTION_DOWN: {
                downX = motionEvent.getRawX();
                downY = motionEvent.getRawY();
                // Raw coordinates are screen-based; getDownView turns them into list coordinates
                // before hit-testing.
                downView = getDownView(downX, downY);

                // A touch on empty list space leaves the tracker null, so the MOVE branch ignores
                // the whole gesture.
                if (downView != null) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(motionEvent);
                }
                break;
            }
            case android.view.MotionEvent.ACTION_UP:
            case android.view.MotionEvent.ACTION_CANCEL: {
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                downX = 0;
                downY = 0;
                lastKnownMoveY = 0;
                downView = null;
                isSwiping = false;
                isScrolling = false;

                break;
            }
            case android.view.MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || downView == null) {
                    break;
                }

                velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;
                float deltaY = motionEvent.getRawY() - downY;
                // For a 1000 px wide row, a swipe needs more than 200 px of horizontal travel with
                // vertical travel under half of it; a scroll needs vertical travel beyond one row
                // height.
                int swipingSlop = downView.getWidth() / 5;
                int scrollingSlop = downView.getHeight();

                // Once swiping, the gesture stays a swipe until up or cancel, and a swipe can
                // override an earlier scroll classification.
                if (!isSwiping) {
                    if (Math.abs(deltaX) > swipingSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                        isSwiping = true;
                        isScrolling = false;
                    } else if (!isScrolling) {
                        if (Math.abs(deltaY) > scrollingSlop && Math.abs(deltaY) > Math.abs(deltaX) / 2) {
                            isScrolling = true;
                        }
                    }
                }

                //hiding listener
                if (!isSwiping && hidingScrollListenerFragment instanceof IHidingScrollListener) {
                    // Only drags that are mostly vertical since the down point can trigger hide or
                    // show.
                    if (Math.abs(deltaY) > Math.abs(deltaX)) {
                        float y = motionEvent.getRawY();
                        float deltaY0 = y - lastKnownMoveY;
                        Log.d(TAG, "handleTouchEvent: deltaY=" + deltaY0);

                        // Compares with the previous move, not the down point: previous Y 500 and
                        // now 496 gives -4, so hide (finger moving up); 504 gives show; changes of
                        // 3 px or less do nothing.
                        if (lastKnownMoveY > 0 && deltaY0 < -3) {
                            hidingScrollListenerFragment.onScrollingHide();
                        } else if (lastKnownMoveY > 0 && deltaY0 > 3) hidingScrollListenerFragment.onScrollingShow();
                    }
                }

                // Updated on every tracked move, even while swiping, so the next comparison is
                // always against the immediately preceding event.
                lastKnownMoveY = motionEvent.getRawY();

                break;
            }
        }

        return false;
    }

    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Returns the first child whose hit rectangle contains the point, or null; hit rectangles are
     * in the list's own coordinates, hence subtracting the list's on-screen position first.
     */
    private View getDownView(float downX, float downY) {
        View foundDownView = null;

        Rect rect = new Rect();
        int childCount = mRecyclerView.getChildCount();
        int[] listViewCoords = new int[2];
        mRecyclerView.getLocationOnScreen(listViewCoords);
        int x = (int) downX - listViewCoords[0];
        int y = (int) downY - listViewCoords[1];
        View child;
        for (int i = 0; i < childCount; i++) {
            child = mRecyclerView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                foundDownView = child;
                break;
            }
        }

        return foundDownView;
    }
}

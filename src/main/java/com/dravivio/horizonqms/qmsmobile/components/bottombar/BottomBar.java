package com.dravivio.horizonqms.qmsmobile.components.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Horizontal bar whose tabs are the BottomBarTab children declared in its layout. The listener
 * receives the tapped tab's resource id, before getCurrentTabId() changes to it. The first tab is
 * current until another is selected.
 */
public class BottomBar extends LinearLayout {

    private final ArrayList<BottomBarTab> tabs = new ArrayList<>();
    private int currentTabId = View.NO_ID;
    private OnTabSelectedListener onTabSelectedListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BottomBarTab) {
                final BottomBarTab tab = (BottomBarTab) child;
                tabs.add(tab);
                tab.setClickable(true);
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTabWithId(tab.getId());
                    }
                });
            }
        }
        if (!tabs.isEmpty())
            setCurrentTab(tabs.get(0).getId());
    }

    /**
     * The listener is called at once for the current tab, if any tab is current.
     */
    public void setOnTabSelectListener(OnTabSelectedListener listener) {
        onTabSelectedListener = listener;
        if (listener != null && getTabWithId(currentTabId) != null)
            listener.onItemSelected(currentTabId);
    }

    /**
     * Makes the tab current and tells the listener. An id that matches no tab deselects all tabs.
     */
    public void selectTabWithId(int tabId) {
        if (getTabWithId(tabId) == null) {
            deSelectAllTabs();
            return;
        }
        if (onTabSelectedListener != null)
            onTabSelectedListener.onItemSelected(tabId);
        setCurrentTab(tabId);
    }

    public void deSelectAllTabs() {
        setCurrentTab(View.NO_ID);
    }

    public int getCurrentTabId() {
        return currentTabId;
    }

    public BottomBarTab getTabWithId(int tabId) {
        for (BottomBarTab tab : tabs) {
            if (tab.getId() == tabId)
                return tab;
        }
        return null;
    }

    private void setCurrentTab(int tabId) {
        currentTabId = tabId;
        for (BottomBarTab tab : tabs) {
            tab.setSelected(tab.getId() == tabId);
            tab.setAlpha(tab.getId() == tabId ? 1f : 0.6f);
        }
    }
}

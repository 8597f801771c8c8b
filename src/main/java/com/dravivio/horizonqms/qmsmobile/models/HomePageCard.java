/*
 * Plain holder for what one home-page card shows and does, plus a reference to its CardView; it
 * has no logic beyond getters and setters.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import android.support.v7.widget.CardView;
import android.view.View;

public class HomePageCard {

    private String title;

    private String mainCount;

    private String subCount;

    /**
     * Kept as an Integer, so it is null until set; setIcon takes an int, so once set it is never
     * null.
     */
    private Integer icon;

    private View.OnClickListener onClickListener;

    private CardView cardView;

    /**
     * Unlike the icon, its setter takes an Integer, so it can be reset to null.
     */
    private Integer backgroundColor;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMainCount() {
        return mainCount;
    }

    public void setMainCount(String mainCount) {
        this.mainCount = mainCount;
    }

    public String getSubCount() {
        return subCount;
    }

    public void setSubCount(String subCount) {
        this.subCount = subCount;
    }

    public Integer getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public CardView getCardView() {
        return cardView;
    }

    public void setCardView(CardView cardView) {
        this.cardView = cardView;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}

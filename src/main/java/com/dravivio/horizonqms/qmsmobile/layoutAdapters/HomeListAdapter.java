/*
 * Shows HomePageCard entries as menu cards in a list widget. Each getView inflates a new card
 * layout and fills the main count, title, icon and overdue badge from the entry. It also sets a
 * fixed height from home_card_height, attaches the entry's own click listener and paints the
 * background colour. getItem returns null and the item ID is the position, so the entry list
 * passed in is the only source of row data.
 */
package com.dravivio.horizonqms.qmsmobile.layoutAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.models.HomePageCard;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.util.ArrayList;

public class HomeListAdapter extends BaseAdapter
{
    private ArrayList<HomePageCard> mDataSet;

    private Context mContext;
    private LayoutInflater mInflater;

    public HomeListAdapter(Context context, ArrayList<HomePageCard> data)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDataSet = data;
    }

    @Override
    public int getCount()
    {
        // The count is read from the shared list, which must not be null.
        return mDataSet.size();
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {

        // A new card is inflated on every call with no parent, so its layout params are set
        // explicitly further down.
        View cardView = mInflater.inflate(R.layout.component_menu_item_card, null);
        if (cardView == null)
            return null;
        else
        {
            TextView overdueTextView = (TextView) cardView.findViewById(R.id.overdue_text_view);
            // A sub count of exactly "0" hides the whole overdue container, and any other string,
            // such as "3", becomes the badge text. The sub count must not be null, because equals
            // is called on it.
            if (!mDataSet.get(i).getSubCount().equals("0"))
            {
                overdueTextView.setText(mDataSet.get(i).getSubCount());
            }
            else
            {
                ((RelativeLayout) cardView.findViewById(R.id.overdue_container_layout)).setVisibility(View.GONE);
            }

            TextView mainNumTextView = (TextView) cardView.findViewById(R.id.main_num_text_view);
            mainNumTextView.setText(mDataSet.get(i).getMainCount());

            TextView titleTextView = (TextView) cardView.findViewById(R.id.title_text_view);
            titleTextView.setText(mDataSet.get(i).getTitle());

            ImageView titleIcon = (ImageView) cardView.findViewById(R.id.title_icon);
            LayoutHelper.setDrawable(mContext, titleIcon, mDataSet.get(i).getIcon(), R.color.text_primary_light);

            // getDimension returns pixels as a float, and the cast truncates, so 120.75 becomes
            // 120; AbsListView.LayoutParams matches the list parent the card sits in.
            float inPixels = mContext.getResources().getDimension(R.dimen.home_card_height);
            cardView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) inPixels));
            cardView.setOnClickListener(mDataSet.get(i).getOnClickListener());

            ImageView overdueIcon = (ImageView) cardView.findViewById(R.id.overdue_icon);
            LayoutHelper.setDrawable(mContext, overdueIcon, R.drawable.overdue_icon, R.color.text_primary_light);

            RelativeLayout mainContainerLayout = (RelativeLayout) cardView.findViewById(R.id.main_container_layout);
            // The entry's background colour value is resolved through LayoutHelper.getColor before
            // being painted on the main container.
            mainContainerLayout.setBackgroundColor(LayoutHelper.getColor(mContext, mDataSet.get(i).getBackgroundColor()));
            return cardView;
        }
    }
}

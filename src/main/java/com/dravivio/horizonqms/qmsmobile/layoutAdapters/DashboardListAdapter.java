/*
 * Supplies ChartCard entries as rows for a list widget. For every position, getView builds a fresh
 * ChartCard that copies the stored entry's chart, title, data source and settings, and returns the
 * entry's own stored card view as the row. It then shows the progress bar, the empty style or the
 * chart, depending on the data source. getItem returns null, so row data comes only from the list
 * passed to the constructor, which the adapter holds by reference.
 */
package com.dravivio.horizonqms.qmsmobile.layoutAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravivio.horizonqms.qmsmobile.components.ChartCard;

import java.util.ArrayList;

public class DashboardListAdapter extends BaseAdapter
{
    private Context mContext;
    private ArrayList<ChartCard> mDataSet;

    public DashboardListAdapter(Context context, ArrayList<ChartCard> data)
    {
        mContext = context;
        this.mDataSet = data;
    }

    @Override
    public int getCount()
    {
        // The count is read straight from the shared list, so that list must not be null.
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
        // The position doubles as the row ID.
        return i;
    }
    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View itemView, ViewGroup viewGroup)
    {
        // A new ChartCard is built on every call; its constructor takes the chart type, and each
        // setter copies one field from the stored entry.
        ChartCard cardView = new ChartCard(mContext, mDataSet.get(i).getChartType());
        cardView.setChartType(mDataSet.get(i).getChartType());
        cardView.setChart(mDataSet.get(i).getChart());
        cardView.setChartCardTitle(mDataSet.get(i).getChartCardTitle());
        cardView.setChartDataSource(mDataSet.get(i).getChartDataSource());
        cardView.setChartCardEmptyStyle(mDataSet.get(i).getChartCardEmptyStyle());
        cardView.setChartCardID(mDataSet.get(i).getChartCardID());
        cardView.setChartCardProgressBar(mDataSet.get(i).getChartCardProgressBar());
        cardView.setMaxNumberOfChartPoints(mDataSet.get(i).getMaxNumberOfChartPoints());
        cardView.setUseDecimalFormat(mDataSet.get(i).isUseDecimalFormat());
        cardView.setChartCardView(mDataSet.get(i).getChartCardView());

        // The entry's own card view is always returned, even when a different row view is being
        // recycled.
        if (itemView != cardView.getChartCardView()){
            itemView = cardView.getChartCardView();
        }

        // The row view's ID is set to the entry's chart card ID.
        itemView.setId(mDataSet.get(i).getChartCardID());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // A null data source means the data has not arrived yet, so only the progress bar shows.
        // An empty list shows the empty style instead. A non-empty list draws the chart before
        // making it visible.
        if (cardView.getChartDataSource() == null)
        {
            cardView.setEmptyStyleVisibility(View.GONE);
            cardView.setProgressBarVisibility(View.VISIBLE);
            cardView.getChart().setVisibility(View.GONE);
        }
        else if (cardView.getChartDataSource().size() == 0)
        {
            cardView.setEmptyStyleVisibility(View.VISIBLE);
            cardView.setProgressBarVisibility(View.GONE);
            cardView.getChart().setVisibility(View.GONE);

        }
        else
        {
            cardView.drawChart();
            cardView.setEmptyStyleVisibility(View.GONE);
            cardView.setProgressBarVisibility(View.GONE);
            cardView.getChart().setVisibility(View.VISIBLE);
        }


        return itemView;
    }
}

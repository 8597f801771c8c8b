package com.dravivio.horizonqms.qmsmobile.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.models.ChartDataPoint;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ChartHelper
{
    /**
     *
     * @param context running context
     * @param ChartData chartDataPointList displayed on charts
     * @param cardView card view object
     * @param ChartTitleText chart title text
     */
    public static void displayLineChart(Context context, ArrayList<ChartDataPoint> ChartData, View cardView, String ChartTitleText)
    {
        // The card view must hold views with the ids chart and chart_card_title. Styling runs
        // after binding, so its bottom offset of 15 replaces the 30 set during binding.
        LineChart mChart = cardView.findViewById(R.id.chart);
        bindLineChartData(context, mChart, ChartData);
        designLineChart(mChart);
        setChartTitle(cardView, ChartTitleText);
    }

    /**
     * populates chart with data points
     *
     * @param lineChart mpandroidchart line chart object
     * @param chartData chartDataPointList displayed on charts
     */
    private static void bindLineChartData(Context context, LineChart lineChart, ArrayList<ChartDataPoint> chartData)
    {
        ArrayList<String> xVals = new ArrayList<>();

        //prepare LineEntry
        ArrayList<Entry> lineEntries = getLineChartEntries(chartData);

        //prepare X-Axis labels (LineChart Labels)
        xVals = getLineChartLabels(chartData);

        //create LineDataSet Object, YAxis Data based on X-AXis Labels
        LineDataSet mlineDataSet = new LineDataSet(lineEntries,"");
        setLineChartDatasetGraphics(mlineDataSet);

        //create a line chart data
        LineData lineChartData = new LineData(xVals,mlineDataSet);

        //manipulate value of the line
        final DecimalFormat mFormat = new DecimalFormat("###,###,###,###");
        // This drops decimals and groups thousands, e.g. 1234567.8 shows as "1,234,568".
        ValueFormatter custom = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return mFormat.format(value);
            }
        };

        lineChartData.setValueFormatter(custom);

        mlineDataSet.setDrawCircles(false);
        // This runs after setLineChartDatasetGraphics, so it overrides the setDrawValues(true)
        // made there. The value formatter only shows if values are drawn again.
        mlineDataSet.setDrawValues(false);

        int[] colors = new int[] {LayoutHelper.getColor(context, R.color.primary)};
        // This replaces the colour set by setColor in setLineChartDatasetGraphics, because it runs
        // later.
        mlineDataSet.setColors(colors);

        //Apply data to chart objects
        lineChart.setData(lineChartData);

        //for angling x-axis labels
        lineChart.setExtraBottomOffset(30f);
    }

    /**
     * populates line chart entries object with chartDataPointList
     *
     * @param chartData chartDataPointList displayed on chart
     * @return line chart entries collection
     */
    private static  ArrayList<Entry> getLineChartEntries(ArrayList<ChartDataPoint> chartData) {

        // An empty list gives an empty chart with no entries.
        ArrayList<Entry> ChartEntry = new ArrayList<>();
        for (int i = 0; i < chartData.size(); i++) {
            // Entry takes the value first and the x index second. Index i must match the label's
            // position in getLineChartLabels, so both lists are built from the same list in the
            // same order.
            ChartEntry.add(new Entry(chartData.get(i).getValue(), i));
        }
        return ChartEntry;
    }

    /**
     * populates line chart label object with chartDataPointList
     *
     * @param chartData chartDataPointList displayed on chart
     * @return line chart labels collection
     */
    private static ArrayList<String> getLineChartLabels(ArrayList<ChartDataPoint> chartData) {
        ArrayList<String> LineChartLabels = new ArrayList<>();
        for (int i = 0; i < chartData.size(); i++) {
            LineChartLabels.add(chartData.get(i).getLabel_Description());
        }
        return LineChartLabels;
    }

    /**
     * prepare chart graphic settings
     *
     * @param mChart mpandroidchart line chart object
     */
    private static void designLineChart(LineChart mChart)
    {
        XAxis xAxis = mChart.getXAxis();
        xAxis.setDrawGridLines(true);
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Skipping no labels together with a 90 degree rotation draws every description
        // vertically, which is why the chart needs extra bottom space.
        xAxis.setLabelsToSkip(0);
        xAxis.setLabelRotationAngle(90f);
        xAxis.setDrawLabels(true);
        xAxis.setTextSize(8);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setEnabled(true);
        leftAxis.setDrawLabels(true);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(true);
        rightAxis.setEnabled(false);

        Legend mLegend = mChart.getLegend();
        mLegend.setEnabled(false);

        mChart.setDescription("");
        mChart.invalidate();
        // This overrides the 30f offset from bindLineChartData, because displayLineChart calls
        // this method afterwards.
        mChart.setExtraBottomOffset(15f);
        mChart.getLegend().setWordWrapEnabled(false);

    }

    /**
     * prepare Card Title for chart
     *
     * @param cardView card view object
     * @param TitleText chart title text
     */
    private static void setChartTitle(View cardView, String TitleText)
    {
        TextView lineChartTitle = cardView.findViewById(R.id.chart_card_title);
        lineChartTitle.setText(TitleText);
    }

    private static void setLineChartDatasetGraphics(LineDataSet lineChartDataset)
    {
        lineChartDataset.setColor(Color.rgb(139, 202, 190));
        // The line is scaled against the right axis, which designLineChart hides from view.
        lineChartDataset.setAxisDependency(YAxis.AxisDependency.RIGHT);
        lineChartDataset.setLineWidth(2.0f);
        lineChartDataset.setDrawValues(true);
        lineChartDataset.setValueTextSize(10f);
    }
}

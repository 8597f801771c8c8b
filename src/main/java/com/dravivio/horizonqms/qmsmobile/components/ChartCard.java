/*
 * Builds a card view holding one MPAndroidChart chart (bar, line, pie or stacked bar) and fills it
 * from a list of ChartDataPoint values. A caller constructs it with a type, sets the title, the
 * title split offset, the data and an optional point limit, then calls inflateChart to create the
 * view and chart, and drawChart to bind and style it. Each chart type goes through a bind step,
 * which turns the data source into entries and x labels, then a design step for axes, legend and
 * animation. Bar and pie charts can fold trailing points into one others entry, and stacked bars
 * pivot points by label and group.
 */
package com.dravivio.horizonqms.qmsmobile.components;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.models.ChartDataPoint;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ChartCard {

    //region " Variables "

    private View chartCard;
    /**
     * Created by inflateChart to match chartType. The bind and design methods cast it to BarChart,
     * LineChart or PieChart, so the type must not change between inflateChart and drawChart or
     * those casts throw.
     */
    private Chart chart;
    private ChartType chartType;
    private ArrayList<ChartDataPoint> chartDataSource;
    private int chartCardID;
    private String chartCardTitle;
    private View chartCardProgressBar;
    private View chartCardEmptyStyle;
    private Context context;
    /**
     * When true, the bar and stacked bar design steps run a one-second XY animation.
     */
    private boolean animated = false;
    private boolean useDecimalFormat = false;
    /**
     * Zero or negative means no limit. A value from 1 up to the data size makes bar and pie charts
     * show max-1 points plus one summed others entry. A value above the size is ignored and every
     * point is shown. Line charts never read it.
     */
    private int maxNumberOfChartPoints = 0;
    /**
     * Character offset into the title where the smaller dark gray styling starts. It must lie
     * between 0 and the title length or setSpan throws.
     */
    private int cardMainTitleLength = 0;

    //endregion

    //region " Properties "

    public boolean isUseDecimalFormat() {
        return this.useDecimalFormat;
    }

    public void setUseDecimalFormat(boolean useDecimalFormat) {
        this.useDecimalFormat = useDecimalFormat;
    }

    public int getMaxNumberOfChartPoints() {
        return this.maxNumberOfChartPoints;
    }

    public void setMaxNumberOfChartPoints(int maxNumberOfChartPoints) {
        this.maxNumberOfChartPoints = maxNumberOfChartPoints;
    }

    public int getCardMainTitleLength() {
        return this.cardMainTitleLength;
    }

    public void setCardMainTitleLength(int cardMainTitleLength) {
        this.cardMainTitleLength = cardMainTitleLength;
    }

    public ChartType getChartType() {
        return this.chartType;
    }

    public void setChartType(ChartType chartType) {
        this.chartType = chartType;
    }

    public ArrayList<ChartDataPoint> getChartDataSource() {
        return this.chartDataSource;
    }

    /**
     * The list is kept by reference, so changes made to it before drawChart appear in the chart.
     */
    public void setChartDataSource(ArrayList<ChartDataPoint> chartDataSource) {
        this.chartDataSource = chartDataSource;
    }

    public Chart getChart() {
        return this.chart;
    }

    public void setChart(Chart chart) {
        this.chart = chart;
    }

    public View getChartCardView() {
        return chartCard;
    }

    public void setChartCardView(View chartCard) {
        this.chartCard = chartCard;
    }

    public int getChartCardID() {
        return chartCardID;
    }

    public void setChartCardID(int chartCardID) {
        this.chartCardID = chartCardID;
    }

    public String getChartCardTitle() {
        return chartCardTitle;
    }

    public void setChartCardTitle(String chartCardTitle) {
        this.chartCardTitle = chartCardTitle;
    }

    public View getChartCardProgressBar() {
        return chartCardProgressBar;
    }

    public void setChartCardProgressBar(View chartCardProgressBar) {
        this.chartCardProgressBar = chartCardProgressBar;
    }

    public View getChartCardEmptyStyle() {
        return chartCardEmptyStyle;
    }

    public void setChartCardEmptyStyle(View chartCardEmptyStyle) {
        this.chartCardEmptyStyle = chartCardEmptyStyle;
    }

    /**
     * Only works after inflateChart, which looks up the empty-style view; before that the getter
     * returns null.
     */
    public void setEmptyStyleVisibility(int visibility) {
        this.getChartCardEmptyStyle().setVisibility(visibility);
    }

    /**
     * Same precondition as setEmptyStyleVisibility: the progress view is found only in
     * inflateChart.
     */
    public void setProgressBarVisibility(int visibility) {
        this.getChartCardProgressBar().setVisibility(visibility);
    }

    //endregion

    public enum ChartType {BAR_CHART, PIE_CHART, LINE_CHART, STACKED_BAR_CHART}

    //region " Default Constructor "

    public ChartCard(Context context, ChartType chartType) {
        // Only stores its arguments; no view or chart exists until inflateChart runs.
        this.context = context;
        this.chartType = chartType;
    }

    //endregion

    //region " Methods "

    public void inflateChart() {
        // Inflated with no parent, so the caller must add the returned card view to a layout
        // itself.
        this.chartCard = LayoutInflater.from(context).inflate(R.layout.component_chart, null);
        // A null chartType matches no branch, leaving chart null so the setId call below throws.
        if (this.chartType == ChartType.BAR_CHART) {
            this.chart = new BarChart(context);
        } else if (this.chartType == ChartType.LINE_CHART) {
            this.chart = new LineChart(context);
        } else if (this.chartType == ChartType.PIE_CHART) {
            this.chart = new PieChart(context);
        } else if (this.chartType == ChartType.STACKED_BAR_CHART) {
            this.chart = new BarChart(context);
        }
        this.chart.setId(R.id.chart);
        this.chart.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Touch is turned off here for every chart type, so the charts are display only.
        this.chart.setTouchEnabled(false);
        // The new chart replaces whatever the layout placed in the chart_layout frame.
        FrameLayout chartLayout = this.chartCard.findViewById(R.id.chart_layout);
        chartLayout.removeAllViews();
        chartLayout.addView(this.chart);
        // The title must be set before this call. Example: title "Defects by line" with main
        // length 7 keeps "Defects" at full size and draws " by line" at 80 percent size in dark
        // gray.
        Spannable span = new SpannableString(this.getChartCardTitle());
        span.setSpan(new RelativeSizeSpan(0.8f), this.getCardMainTitleLength(), this.getChartCardTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set size
        span.setSpan(new ForegroundColorSpan(Color.DKGRAY), this.getCardMainTitleLength(), this.getChartCardTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set color
        TextView cardTitle = this.chartCard.findViewById(R.id.chart_card_title);
        cardTitle.setText(span);
        // The progress and empty views are found only here, which is why the visibility setters
        // need inflateChart first.
        this.setChartCardProgressBar(this.chartCard.findViewById(R.id.chart_progress_bar_component_layout));
        this.setChartCardEmptyStyle(this.chartCard.findViewById(R.id.chart_empty_style_component_layout));
    }

    /**
     * Does nothing for a null or empty data source, leaving the chart with no data. Call it after
     * inflateChart so the chart exists and has the class the type expects.
     */
    public void drawChart() {
        if (this.chartDataSource != null && this.chartDataSource.size() != 0) {
            if (this.chartType == ChartType.BAR_CHART) {
                this.viewBarChart();
            } else if (this.chartType == ChartType.LINE_CHART) {
                this.viewLineChart();
            } else if (this.chartType == ChartType.PIE_CHART) {
                this.viewPieChart();
            } else if (this.chartType == ChartType.STACKED_BAR_CHART) {
                this.viewGroupedChart();
            }
        }
    }

    private void viewBarChart() {
        this.bindBarChart();
        this.designBarChart();
    }

    private void bindBarChart() {
        // Entries and labels use the same cutoff, so bar at x index i lines up with label i.
        ArrayList<BarEntry> barChartEntry = this.getBarChartEntries();
        ArrayList<String> barChartLabels = this.getChartLabels();
        BarDataSet barDataSet = new BarDataSet(barChartEntry, "");
        this.designBarDataChart(barDataSet);
        BarData data = new BarData(barChartLabels, barDataSet);

        // The pattern has no fraction digits, so values show as grouped whole numbers; for example
        // 1234.6 is drawn as 1,235.
        final DecimalFormat mFormat = new DecimalFormat("###,###,###"); //For Integer values.
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return mFormat.format(value);
            }
        };
        data.setValueFormatter(formatter);

        ((BarChart) chart).setData(data);
        // Extra bottom space for the x labels, which designBarChart rotates to vertical.
        chart.setExtraBottomOffset(30);
    }

    private ArrayList<BarEntry> getBarChartEntries() {
        ArrayList<BarEntry> barChartEntry = new ArrayList<>();
        // The limit applies only when max is in 1..size. Example: five points and max 3 give count
        // 2, bars at x 0 and 1 for the first two points, and a third bar at x 2 holding points 2,
        // 3 and 4 added up. With max 1, count is 0 and a single bar holds the total of all points.
        boolean limited = this.maxNumberOfChartPoints > 0 && this.maxNumberOfChartPoints <= this.chartDataSource.size();
        int count = limited ? this.maxNumberOfChartPoints - 1 : this.chartDataSource.size();
        for (int i = 0; i < count; i++) {
            barChartEntry.add(new BarEntry(this.chartDataSource.get(i).getValue(), i));
        }
        if (limited) {
            // Remaining points are summed into a single "others" bar, matching the last label.
            float othersSum = 0f;
            for (int i = count; i < this.chartDataSource.size(); i++) {
                othersSum += this.chartDataSource.get(i).getValue();
            }
            barChartEntry.add(new BarEntry(othersSum, count));
        }
        return barChartEntry;
    }

    private ArrayList<String> getChartLabels() {
        ArrayList<String> chartLabels = new ArrayList<>();
        // Uses the same cutoff as getPieChartEntries. With max in 1..size, labels come from the
        // first max-1 points and the others string is appended last. When max equals size, the
        // last point's label is replaced by others. Outside that range every label is used
        // (only distinct ones for stacked bar charts).
        if (this.maxNumberOfChartPoints > 0 && this.maxNumberOfChartPoints <= this.chartDataSource.size()) {
            for (int i = 0; i < this.maxNumberOfChartPoints - 1; i++) {
                String label = this.chartDataSource.get(i).getLabel_Description();
                // For stacked bar charts duplicate labels are dropped and first-seen order is
                // kept, so the list can be shorter than the data source.
                if (this.chartType != ChartType.STACKED_BAR_CHART || !chartLabels.contains(label)) {
                    chartLabels.add(label);
                }
            }
            // Resource string added as the last label, so it sits under the summed entry at index
            // max-1.
            chartLabels.add(this.context.getResources().getString(R.string.others));
        } else {
            for (int i = 0; i < this.chartDataSource.size(); i++) {
                String label = this.chartDataSource.get(i).getLabel_Description();
                if (this.chartType != ChartType.STACKED_BAR_CHART || !chartLabels.contains(label)) {
                    chartLabels.add(label);
                }
            }
        }
        return chartLabels;
    }

    private void designBarChart() {
        //Design X-Axis.
        XAxis barXAxis = ((BarChart) chart).getXAxis();
        barXAxis.setDrawGridLines(true);
        barXAxis.setDrawAxisLine(true);
        barXAxis.setEnabled(true);
        barXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Zero skipped labels makes every label draw, and the 90 degree rotation draws them
        // vertically.
        barXAxis.setLabelsToSkip(0);
        barXAxis.setLabelRotationAngle(90);
        barXAxis.setTextSize(10);

        //Design Y-Axis.
        YAxis barYAxisLeft = ((BarChart) chart).getAxisLeft();
        barYAxisLeft.setDrawGridLines(true);
        barYAxisLeft.setEnabled(true);
        barYAxisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        //Design Right-Axis.
        YAxis barYAxisRight = ((BarChart) chart).getAxisRight();
        barYAxisRight.setDrawGridLines(true);
        barYAxisRight.setEnabled(false);

        //Hide Legend, Design Description.
        Legend legend = ((BarChart) chart).getLegend();
        legend.setEnabled(false);
        chart.setDescription("");
        chart.invalidate();
        chart.getLegend().setWordWrapEnabled(true);

        //animate chart
        if (this.animated) {
            // Otherwise a zero-length animation is requested, so bar charts always go through
            // animateXY.
            chart.animateXY(1000, 1000);
        } else {
            chart.animateXY(0, 0);
        }
    }

    private void designBarDataChart(BarDataSet barDataSet) {
        // Values are plotted against the left axis, the only y axis enabled in designBarChart.
        // Only one color is given, so every bar uses it.
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        int[] colors = {LayoutHelper.getColor(this.context, R.color.bar_charts_data)};
        barDataSet.setColors(colors);
        barDataSet.setValueTextSize(10);
    }

    public void viewLineChart() {
        this.bindLineChart();
        this.designLineChart();
    }

    private void bindLineChart() {
        ArrayList<Entry> lineChartEntries = this.getLineChartEntries();
        ArrayList<String> lineChartLabels = this.getLineChartLabels();
        LineDataSet lineDataSet = new LineDataSet(lineChartEntries, "");
        // designLineDataChart runs before the color and value settings below, so those later calls
        // decide the final state: the primary color, with values hidden.
        this.designLineDataChart(lineDataSet);
        LineData lineData = new LineData(lineChartLabels, lineDataSet);

        final DecimalFormat mFormat = new DecimalFormat("###,###,###,###"); //For Integer values.
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return mFormat.format(value);
            }
        };
        lineData.setValueFormatter(formatter);

        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawValues(false);
        int[] colors = {LayoutHelper.getColor(this.context, R.color.primary)};
        lineDataSet.setColors(colors);
        ((LineChart) chart).setData(lineData);
        // designLineChart later sets this offset to 15, which is the value that stays.
        chart.setExtraBottomOffset(30);
    }

    /**
     * Every point is used in order, with x index equal to its list position. The point limit is
     * not applied to line charts.
     */
    private ArrayList<Entry> getLineChartEntries() {
        ArrayList<Entry> chartEntry = new ArrayList<>();
        for (int i = 0; i < this.chartDataSource.size(); i++) {
            chartEntry.add(new Entry(this.chartDataSource.get(i).getValue(), i));
        }
        return chartEntry;
    }

    private ArrayList<String> getLineChartLabels() {
        ArrayList<String> lineChartLabels = new ArrayList<>();
        for (int i = 0; i < this.chartDataSource.size(); i++) {
            lineChartLabels.add(this.chartDataSource.get(i).getLabel_Description());
        }
        return lineChartLabels;
    }

    private void designLineChart() {
        //Design X-Axis.
        XAxis xAxis1 = ((LineChart) chart).getXAxis();
        xAxis1.setDrawGridLines(true);
        xAxis1.setEnabled(true);
        xAxis1.setDrawAxisLine(true);
        xAxis1.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Every label is drawn, none skipped, vertically at text size 8.
        xAxis1.setLabelsToSkip(0);
        xAxis1.setLabelRotationAngle(90);
        xAxis1.setDrawLabels(true);
        xAxis1.setTextSize(8);

        //Design Y-Axis.
        YAxis yAxisLeft = ((LineChart) chart).getAxisLeft();
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setEnabled(true);
        yAxisLeft.setDrawLabels(true);
        yAxisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        //Design Right-Axis.
        YAxis yAxisRight = ((LineChart) chart).getAxisRight();
        yAxisRight.setDrawGridLines(true);
        yAxisRight.setEnabled(false);

        //Hide LEGEND, Design Description.
        Legend legend = this.chart.getLegend();
        legend.setEnabled(false);
        chart.setDescription("");
        chart.invalidate();

        chart.setExtraBottomOffset(15);
        chart.getLegend().setWordWrapEnabled(false);
    }

    private void designLineDataChart(LineDataSet lineDataSet) {
        int[] colors = {LayoutHelper.getColor(this.context, R.color.primary_light)};
        lineDataSet.setColors(colors);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        lineDataSet.setLineWidth(2.0F);
        lineDataSet.setDrawValues(true);
        lineDataSet.setValueTextSize(10);
    }

    public void viewPieChart() {
        this.bindPieChart();
        this.designPieChart();

    }

    private void bindPieChart() {
        ArrayList<Entry> pieChartEntries = this.getPieChartEntries();
        // Shares getChartLabels with the bar chart, so labels line up with the slices from
        // getPieChartEntries, including the trailing others label.
        ArrayList<String> pieChartLabels = this.getChartLabels();
        PieDataSet pieDataSet = new PieDataSet(pieChartEntries, " ");
        this.designPieDataChart(pieDataSet);
        PieData pieData = new PieData(pieChartLabels, pieDataSet);
        pieData.getDataSetByLabel("", false);

        // Same whole-number formatting as the bar chart, so slice values are rounded for display.
        final DecimalFormat mFormat = new DecimalFormat("###,###,###"); //For Integer values.
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return mFormat.format(value);
            }
        };
        pieData.setValueFormatter(formatter);
        ((PieChart) chart).setData(pieData);
        this.chart.invalidate();
    }

    private ArrayList<Entry> getPieChartEntries() {
        ArrayList<Entry> pieChartEntry = new ArrayList<>();

        // Example: values 5, 3, 2, 1 with max 2 give a slice of 5 at x 0 and an others slice of 6
        // at x 1. With max equal to size, the last point alone becomes the others slice.
        if (this.maxNumberOfChartPoints > 0 && this.maxNumberOfChartPoints <= this.chartDataSource.size()) {
            int i = 0;
            for (; i < this.maxNumberOfChartPoints - 1; i++) {
                pieChartEntry.add(new Entry(this.chartDataSource.get(i).getValue(), i));
            }
            // Remaining points are summed into a single "others" slice
            float othersSum = 0f;
            for (; i < this.chartDataSource.size(); i++) {
                othersSum += this.chartDataSource.get(i).getValue();
            }
            pieChartEntry.add(new Entry(othersSum, this.maxNumberOfChartPoints - 1));
        } else {
            for (int i = 0; i < this.chartDataSource.size(); i++) {
                pieChartEntry.add(new Entry(this.chartDataSource.get(i).getValue(), i));
            }
        }

        return pieChartEntry;
    }

    private void designPieChart() {
        ((PieChart) this.chart).setUsePercentValues(false);
        this.chart.setDescription("");
        this.chart.setDragDecelerationFrictionCoef(0.75f);
        ((PieChart) this.chart).setDrawHoleEnabled(true);
        ((PieChart) this.chart).setHoleColorTransparent(true);
        ((PieChart) this.chart).setTransparentCircleColor(Color.WHITE);
        ((PieChart) this.chart).setTransparentCircleAlpha(110);
        this.chart.setTouchEnabled(false);
        ((PieChart) this.chart).setTransparentCircleRadius(61f);
        ((PieChart) this.chart).setDrawCenterText(true);
        ((PieChart) this.chart).setRotationAngle(0);
        ((PieChart) this.chart).setRotationEnabled(true);
        this.chart.setHighlightPerTapEnabled(true);
        ((PieChart) this.chart).setDrawSliceText(false);
        // Slice text is not drawn on the pie, so names appear only in this legend. The legend is
        // placed in the center hole and shifted by the offsets below.
        Legend legend = this.chart.getLegend();
        legend.setTextSize(10);
        legend.setPosition(Legend.LegendPosition.PIECHART_CENTER);
        legend.setXEntrySpace(2.0f);
        legend.setXOffset(10.0f);
        legend.setYOffset(-27.0f);
        legend.setYEntrySpace(3.0f);
    }

    private void designPieDataChart(PieDataSet pieDataSet) {
        ArrayList<Integer> colors = new ArrayList<>();
        pieDataSet.setValueTextSize(12f);
        pieDataSet.setSliceSpace(3f);// space between slices
        pieDataSet.setSelectionShift(5f);

        // Several template palettes are concatenated, then holo blue is added. MPAndroidChart
        // picks a color by index modulo the list size, so slices past the end reuse colors.
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());
        pieDataSet.setColors(colors);
    }

    public void viewGroupedChart() {
        this.bindGroupedChart();
        this.designGroupedBarChart();
    }

    private void bindGroupedChart() {
        // Labels come first because getChartLabels drops duplicate labels for this type. Each
        // distinct label becomes one stacked bar, and each distinct group becomes one segment of
        // it.
        ArrayList<String> barChartLabels = this.getChartLabels();
        ArrayList<String> barChartGroups = this.getGroupedBarChartGroups();
        ArrayList<BarEntry> barChartEntry = this.getGroupedBarChartEntries(barChartLabels, barChartGroups);
        BarDataSet barDataSet = new BarDataSet(barChartEntry, "");
        // The returned colors also feed the custom legend, so each legend entry matches its
        // segment color by group index.
        ArrayList<Integer> colors = DesignGroupedDataChart(barDataSet, barChartGroups.size());
        BarData data = new BarData(barChartLabels, barDataSet);

        final DecimalFormat mFormat = new DecimalFormat("###,###,###"); //For Integer values.
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return mFormat.format(value);
            }
        };
        data.setValueFormatter(formatter);
        ((BarChart) chart).setData(data);
        ((BarChart) chart).setExtraBottomOffset(30);

        // Unlike the plain bar chart, the legend is shown, above the chart on the right, with word
        // wrap.
        Legend legend = this.chart.getLegend();
        legend.setPosition(Legend.LegendPosition.ABOVE_CHART_RIGHT);
        legend.setXEntrySpace(4f);
        legend.setEnabled(true);
        legend.setTextSize(10);
        legend.setWordWrapEnabled(true);
        legend.setYEntrySpace(4f);
        // The legend lists groups, not x labels, in the order of barChartGroups.
        legend.setCustom(colors, barChartGroups);
    }

    /**
     * Pivots the flat data into one stacked entry per label, with one slot per group. A slot with
     * no matching point stays 0, and when several points share a label and group the last one in
     * the data source wins. Example: points (A,g1,4), (A,g2,1), (B,g2,7) give groups [g1,g2] and
     * bars A=[4,1], B=[0,7].
     */
    private ArrayList<BarEntry> getGroupedBarChartEntries(ArrayList<String> labels, ArrayList<String> groups) {
        ArrayList<BarEntry> barChartEntry = new ArrayList<>();
        for (int labelIndex = 0; labelIndex < labels.size(); labelIndex++) {
            float[] entries = new float[groups.size()];
            for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
                for (ChartDataPoint point : this.chartDataSource) {
                    if (point.getLabel_Description().equals(labels.get(labelIndex)) && point.getGroup().equals(groups.get(groupIndex))) {
                        entries[groupIndex] = point.getValue();
                    }
                }
            }
            // The x index equals the label index, matching the label list passed to BarData.
            barChartEntry.add(new BarEntry(entries, labelIndex));
        }
        return barChartEntry;
    }

    private ArrayList<String> getGroupedBarChartGroups() {
        ArrayList<String> barChartGroups = new ArrayList<>();
        for (int i = 0; i < this.chartDataSource.size(); i++) {
            String group = this.chartDataSource.get(i).getGroup();
            // The contains check keeps each group once, in order of first appearance.
            if (!barChartGroups.contains(group)) {
                barChartGroups.add(group);
            }
        }
        return barChartGroups;
    }

    private void designGroupedBarChart() {
        //Design X-Axis.
        XAxis barXAxis = ((BarChart) chart).getXAxis();
        barXAxis.setDrawGridLines(true);
        barXAxis.setDrawAxisLine(true);
        barXAxis.setEnabled(true);
        barXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        barXAxis.setLabelsToSkip(0);
        barXAxis.setLabelRotationAngle(90);
        barXAxis.setTextSize(10);

        //Design Y-Axis.
        YAxis barYAxisLeft = ((BarChart) chart).getAxisLeft();
        barYAxisLeft.setDrawGridLines(true);
        barYAxisLeft.setEnabled(true);
        barYAxisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        //Design Right-Axis.
        YAxis barYAxisRight = ((BarChart) chart).getAxisRight();
        barYAxisRight.setDrawGridLines(true);
        barYAxisRight.setEnabled(false);

        //Design Description.
        this.chart.setDescription("");
        this.chart.invalidate();
        //animate chart
        if (this.animated) {
            chart.animateXY(1000, 1000);
        }
    }

    /**
     * Color i of LIBERTY_COLORS goes to group i. The number of groups must not exceed that array's
     * length or the index throws.
     */
    private ArrayList<Integer> DesignGroupedDataChart(BarDataSet barDataSet, int groups) {
        ArrayList<Integer> colors = new ArrayList<>();
        barDataSet.setValueTextSize(9f);
        for (int i = 0; i < groups; i++) {
            colors.add(ColorTemplate.LIBERTY_COLORS[i]);
        }
        barDataSet.setColors(colors);
        return colors;
    }

    //endregion
}

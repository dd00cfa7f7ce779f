/*
 * Holds line-chart data, a list of calendar dates for the x-axis plus LineDataSet instances, and
 * hands both to BarLineScatterCandleData; one constructor takes a single set instead of a list.
 */
package com.alderen.mobile.android.fzzs.doctor.chart;

import com.alderen.mobile.android.base.lib.calendar.CalendarDateEntity;

import java.util.ArrayList;
import java.util.List;

public class LineData extends BarLineScatterCandleData<LineDataSet> {

    public LineData() {
        super();
    }

    public LineData(List<CalendarDateEntity> xVals) {
        super(xVals);
    }

    public LineData(List<CalendarDateEntity> xVals, ArrayList<LineDataSet> dataSets) {
        super(xVals, dataSets);
    }

    public LineData(List<CalendarDateEntity> xVals, LineDataSet dataSet) {
        super(xVals, toArrayList(dataSet));
    }

    /**
     * Wraps the single set in a new one-element list so it can use the list-taking superclass
     * constructor.
     */
    private static ArrayList<LineDataSet> toArrayList(LineDataSet dataSet) {
        ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
        sets.add(dataSet);
        return sets;
    }
}

// Stand-in for AnyChart's pie chart (renderer not rebuilt).
package com.anychart.charts;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.core.Chart;
import com.anychart.core.Element;

import java.util.List;

public class Pie extends Chart {
    public void title(String text) { title().text(text); }
    public void data(List<DataEntry> data) { this.data = data; }
    /**
     * Ignored here; AnyChart applies these colors to the slices.
     */
    public void palette(String[] colors) { }
    public void radius(String radius) { }
    public void innerRadius(String radius) { }
    public Element labels() { return new Element(); }
}

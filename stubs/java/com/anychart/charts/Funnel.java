// Stand-in for AnyChart's funnel chart (renderer not rebuilt).
package com.anychart.charts;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.core.Chart;
import com.anychart.core.Element;

import java.util.List;

public class Funnel extends Chart {
    public void data(List<DataEntry> data) { this.data = data; }
    /**
     * Palette and shape settings are ignored here, unlike AnyChart.
     */
    public void palette(String[] colors) { }
    public void baseWidth(String width) { }
    public void neckWidth(String width) { }
    public void neckHeight(String height) { }
    public void labels(boolean enabled) { }
    public Element labels() { return new Element(); }
}

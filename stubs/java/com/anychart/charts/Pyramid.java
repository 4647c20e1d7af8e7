// Stand-in for AnyChart's pyramid chart (renderer not rebuilt).
package com.anychart.charts;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.core.Chart;
import com.anychart.core.Element;

import java.util.List;

public class Pyramid extends Chart {
    public void data(List<DataEntry> data) { this.data = data; }
    /**
     * Ignored here, unlike AnyChart, which colors the layers.
     */
    public void palette(String[] colors) { }
    public void labels(boolean enabled) { }
    public Element labels() { return new Element(); }
}

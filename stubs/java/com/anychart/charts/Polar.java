// Stand-in for AnyChart's polar chart (renderer not rebuilt).
package com.anychart.charts;

import com.anychart.core.Chart;
import com.anychart.core.Element;
import com.anychart.data.Mapping;
import com.anychart.enums.PolarSeriesType;
import com.anychart.enums.ScaleTypes;

public class Polar extends Chart {
    public Element column(Mapping mapping) { return series(mapping, new Element()); }
    /**
     * These setters ignore their argument; AnyChart passes each to the chart.
     */
    public Polar sortPointsByX(boolean sort) { return this; }
    public Polar defaultSeriesType(PolarSeriesType type) { return this; }
    public Polar yAxis(boolean enabled) { return this; }
    public void xScale(ScaleTypes type) { }
    public Element tooltip() { return new Element(); }
}

// Stand-in for AnyChart's cartesian chart (renderer not rebuilt).
package com.anychart.charts;

import com.anychart.core.Chart;
import com.anychart.core.Element;
import com.anychart.core.axes.Linear;
import com.anychart.core.cartesian.series.Bar;
import com.anychart.core.cartesian.series.Column;
import com.anychart.core.cartesian.series.Line;
import com.anychart.data.Mapping;

public class Cartesian extends Chart {
    /**
     * Only the last series' entries stay in getData(); an AnyChart chart keeps every series it is
     * given.
     */
    public Column column(Mapping mapping) { return series(mapping, new Column()); }
    public Bar bar(Mapping mapping) { return series(mapping, new Bar()); }
    public Line line(Mapping mapping) { return series(mapping, new Line()); }
    public Element jumpLine(Mapping mapping) { return series(mapping, new Element()); }
    /**
     * Axis, scale, tooltip and crosshair calls here keep nothing and return fresh objects; in
     * AnyChart they configure this chart.
     */
    public void xAxis(boolean enabled) { }
    public Linear xAxis(double index) { return new Linear(); }
    public void yAxis(boolean enabled) { }
    public Linear yAxis(double index) { return new Linear(); }
    public Element yScale() { return new Element(); }
    public Element tooltip() { return new Element(); }
    public Element interactivity() { return new Element(); }
    public void crosshair(boolean enabled) { }
}

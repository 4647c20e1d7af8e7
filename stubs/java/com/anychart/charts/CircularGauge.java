// Stand-in for AnyChart's circular gauge (renderer not rebuilt).
package com.anychart.charts;

import com.anychart.chart.common.dataentry.SingleValueDataSet;
import com.anychart.core.Chart;
import com.anychart.core.Element;
import com.anychart.core.axes.Circular;

public class CircularGauge extends Chart {
    /**
     * Only the data is kept here; range, axis, needle and the other settings are dropped, where
     * AnyChart's gauge applies them.
     */
    public void data(SingleValueDataSet dataSet) { data = dataSet.getData(); }
    public CircularGauge stroke(String stroke) { return this; }
    public CircularGauge fill(String fill) { return this; }
    public CircularGauge padding(double top, double right, double bottom, double left) { return this; }
    public void margin(double top, double right, double bottom, double left) { }
    public void startAngle(double angle) { }
    public void sweepAngle(double angle) { }
    public void range(int index, String settings) { }
    public Circular axis(int index) { return new Circular(); }
    public Element needle(int index) { return new Element(); }
    public Element cap() { return new Element(); }
    public Element label(int index) { return new Element(); }
    public Element bar(int index) { return new Element(); }
}

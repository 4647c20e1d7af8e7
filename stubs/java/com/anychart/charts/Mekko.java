// Stand-in for AnyChart's mekko (mosaic) chart (renderer not rebuilt).
package com.anychart.charts;

import com.anychart.core.Chart;
import com.anychart.core.Element;
import com.anychart.core.axes.Linear;
import com.anychart.data.Mapping;

public class Mekko extends Chart {
    /**
     * Keeps only the mapped entries; AnyChart adds a drawn series.
     */
    public Element mekko(Mapping mapping) { return series(mapping, new Element()); }
    public Linear xAxis(double index) { return new Linear(); }
    public Linear yAxis(double index) { return new Linear(); }
    public Element tooltip() { return new Element(); }
}

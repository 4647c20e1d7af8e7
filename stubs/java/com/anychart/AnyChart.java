// Stand-in for AnyChart's chart factory (renderer not rebuilt).
package com.anychart;

import com.anychart.charts.Cartesian;
import com.anychart.charts.Cartesian3d;
import com.anychart.charts.CircularGauge;
import com.anychart.charts.Funnel;
import com.anychart.charts.Mekko;
import com.anychart.charts.Pie;
import com.anychart.charts.Polar;
import com.anychart.charts.Pyramid;

public class AnyChart {
    public static Cartesian cartesian() { return new Cartesian(); }
    /**
     * In this stub, bar, line and vertical all return the same plain Cartesian, whereas AnyChart
     * creates a distinct chart type for each.
     */
    public static Cartesian bar() { return new Cartesian(); }
    public static Cartesian line() { return new Cartesian(); }
    public static Cartesian vertical() { return new Cartesian(); }
    public static Cartesian3d bar3d() { return new Cartesian3d(); }
    public static Cartesian3d column3d() { return new Cartesian3d(); }
    public static CircularGauge circular() { return new CircularGauge(); }
    public static Funnel funnel() { return new Funnel(); }
    public static Mekko mosaic() { return new Mekko(); }
    public static Pie pie() { return new Pie(); }
    public static Polar polar() { return new Polar(); }
    public static Pyramid pyramid() { return new Pyramid(); }
}

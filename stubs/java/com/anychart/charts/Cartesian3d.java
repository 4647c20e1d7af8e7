// Stand-in for AnyChart's 3D cartesian chart (renderer not rebuilt).
package com.anychart.charts;

import com.anychart.core.Element;

public class Cartesian3d extends Cartesian {
    public Element labels() { return new Element(); }
    public Cartesian3d zAspect(String aspect) { return this; }
    public Cartesian3d zPadding(double padding) { return this; }
    public Cartesian3d zAngle(double angle) { return this; }
    public void zDistribution(boolean enabled) { }
}

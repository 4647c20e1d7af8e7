// Stand-in for AnyChart's circular axis (renderer not rebuilt).
package com.anychart.core.axes;

import com.anychart.core.Element;
import com.anychart.graphics.vector.Fill;

public class Circular extends Element {
    @Override
    public Circular radius(double radius) { return this; }
    @Override
    public Circular width(double width) { return this; }
    public Circular fill(Fill fill) { return this; }
}

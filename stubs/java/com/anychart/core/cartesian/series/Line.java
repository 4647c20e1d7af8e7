// Stand-in for AnyChart's line series (renderer not rebuilt).
package com.anychart.core.cartesian.series;

import com.anychart.core.Element;

public class Line extends Element {
}

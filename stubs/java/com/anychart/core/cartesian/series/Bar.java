// Stand-in for AnyChart's bar series (renderer not rebuilt).
package com.anychart.core.cartesian.series;

import com.anychart.core.Element;

public class Bar extends Element {
}

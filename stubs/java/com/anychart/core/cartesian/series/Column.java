// Stand-in for AnyChart's column series (renderer not rebuilt).
package com.anychart.core.cartesian.series;

import com.anychart.core.Element;

public class Column extends Element {
}

// Stand-in for AnyChart's linear axis (renderer not rebuilt).
package com.anychart.core.axes;

import com.anychart.core.Element;

public class Linear extends Element {
}

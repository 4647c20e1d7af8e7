// Stand-in for AnyChart's fill (renderer not rebuilt).
package com.anychart.graphics.vector;

public class Fill {
}

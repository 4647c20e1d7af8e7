// Stand-in for AnyChart's vertical text alignment (renderer not rebuilt).
package com.anychart.graphics.vector.text;

public enum VAlign { MIDDLE }

// Stand-in for AnyChart's horizontal text alignment (renderer not rebuilt).
package com.anychart.graphics.vector.text;

public enum HAlign { CENTER }

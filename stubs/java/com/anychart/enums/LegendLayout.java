// Stand-in for AnyChart's LegendLayout setting (renderer not rebuilt).
package com.anychart.enums;

public enum LegendLayout { HORIZONTAL_EXPANDABLE }

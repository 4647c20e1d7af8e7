// Stand-in for AnyChart's PolarSeriesType setting (renderer not rebuilt).
package com.anychart.enums;

public enum PolarSeriesType { COLUMN }

// Stand-in for AnyChart's TooltipPositionMode setting (renderer not rebuilt).
package com.anychart.enums;

public enum TooltipPositionMode { POINT }

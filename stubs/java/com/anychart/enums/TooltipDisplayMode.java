// Stand-in for AnyChart's TooltipDisplayMode setting (renderer not rebuilt).
package com.anychart.enums;

public enum TooltipDisplayMode { SINGLE, UNION }

// Stand-in for AnyChart's HoverMode setting (renderer not rebuilt).
package com.anychart.enums;

public enum HoverMode { SINGLE }

// Stand-in for AnyChart's ScaleTypes setting (renderer not rebuilt).
package com.anychart.enums;

public enum ScaleTypes { ORDINAL }

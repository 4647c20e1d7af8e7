// Stand-in for AnyChart's ScaleStackMode setting (renderer not rebuilt).
package com.anychart.enums;

public enum ScaleStackMode { VALUE }

// Stand-in for AnyChart's MarkerType setting (renderer not rebuilt).
package com.anychart.enums;

public enum MarkerType { CIRCLE }

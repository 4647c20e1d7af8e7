// Stand-in for AnyChart's Position setting (renderer not rebuilt).
package com.anychart.enums;

public enum Position { AUTO }

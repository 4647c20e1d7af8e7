// Stand-in for AnyChart's Orientation setting (renderer not rebuilt).
package com.anychart.enums;

public enum Orientation { RIGHT, TOP }

// Stand-in for AnyChart's Anchor setting (renderer not rebuilt).
package com.anychart.enums;

public enum Anchor { AUTO, CENTER, LEFT_CENTER, RIGHT_CENTER, RIGHT_TOP }

// Stand-in for AnyChart's Align setting (renderer not rebuilt).
package com.anychart.enums;

public enum Align { LEFT }

// Stand-in for AnyChart's LabelsOverlapMode setting (renderer not rebuilt).
package com.anychart.enums;

public enum LabelsOverlapMode { ALLOW_OVERLAP }

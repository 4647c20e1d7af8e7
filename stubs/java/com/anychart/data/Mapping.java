// Stand-in for AnyChart's data mapping (renderer not rebuilt): the entries of the set it maps.
package com.anychart.data;

import com.anychart.chart.common.dataentry.DataEntry;

import java.util.List;

public class Mapping {
    private final List<DataEntry> data;

    Mapping(List<DataEntry> data) {
        this.data = data;
    }

    public List<DataEntry> getData() {
        return data;
    }
}

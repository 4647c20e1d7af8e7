// Stand-in for AnyChart's data set (renderer not rebuilt): keeps the entries it is given.
package com.anychart.data;

import com.anychart.chart.common.dataentry.DataEntry;

import java.util.ArrayList;
import java.util.List;

public class Set {
    private List<DataEntry> data = new ArrayList<>();

    public static Set instantiate() {
        return new Set();
    }

    public void data(List<DataEntry> data) {
        this.data = data;
    }

    public Mapping mapAs(String mapping) {
        return new Mapping(data);
    }
}

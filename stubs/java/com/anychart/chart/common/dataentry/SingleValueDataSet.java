// Stand-in for AnyChart's single-value data set (renderer not rebuilt): one entry with a "value" per given value.
package com.anychart.chart.common.dataentry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SingleValueDataSet {
    private final List<DataEntry> data = new ArrayList<>();

    public SingleValueDataSet(Double[] values) {
        this(Arrays.asList(values));
    }

    public SingleValueDataSet(List<?> values) {
        for (Object value : values) {
            DataEntry entry = new DataEntry();
            entry.setValue("value", value);
            data.add(entry);
        }
    }

    public List<DataEntry> getData() {
        return data;
    }
}

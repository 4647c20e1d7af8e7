// Stand-in for AnyChart's charts (renderer not rebuilt): keeps the title text and the data entries a chart is given.
package com.anychart.core;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.data.Mapping;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart {
    private final Element title = new Element();
    protected List<DataEntry> data = new ArrayList<>();

    public void background(String color) { }
    public void animation(boolean enabled) { }
    public Element title() { return title; }
    public Element legend() { return new Element(); }

    protected <T> T series(Mapping mapping, T series) {
        data = mapping.getData();
        return series;
    }

    public String getTitleText() {
        return title.text;
    }

    public List<DataEntry> getData() {
        return data;
    }
}

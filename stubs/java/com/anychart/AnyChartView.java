// Stand-in for AnyChart's chart view (renderer not rebuilt): a plain View that keeps its chart and draws nothing.
package com.anychart;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.anychart.core.Chart;

public class AnyChartView extends View {
    private ProgressBar progressBar;
    private Chart chart;

    public AnyChartView(Context context) {
        super(context);
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setChart(Chart chart) {
        this.chart = chart;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public Chart getChart() {
        return chart;
    }
}

package com.valsalia.sql.word;

import java.sql.SQLException;

import org.apache.poi.xwpf.usermodel.XWPFChart;

/**
 * A chart in a word-processing document.
 *
 */
public class ChartValue extends CellValue {
    XWPFChart chart;

    @Override
    protected Object getElement() {
        return chart;
    }

    /**
     * Creates a value for a chart.
     *
     * @param chart The chart to wrap.
     */
    public ChartValue(XWPFChart chart) {
        this.chart = chart;

    }

    @Override
    public String getText() {
        // The description is always empty; only toJson reports anything about the chart.
        return "";
    }

    /**
     * @assert.return the width and height of the chart.
     */
    @Override
    public com.dorlafen.json.JsonObject toJson() {
        com.dorlafen.json.JsonList ret = new com.dorlafen.json.JsonList();
        // Width and height are passed on as the chart returns them, under the keys "width" and
        // "height".
        ret.put("width", chart.getChartWidth());
        ret.put("height", chart.getChartHeight());
        return ret;
    }

    /**
     * @assert.return 0.
     */
    @Override
    public int applyTo(SqlContext ctx) throws SQLException {
        return 0;
    }
}

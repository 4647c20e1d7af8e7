// Stand-in for AnyChart's chart parts reached through call chains (renderer not rebuilt): accepts each setting and returns itself.
package com.anychart.core;

import com.anychart.enums.Align;
import com.anychart.enums.Anchor;
import com.anychart.enums.HoverMode;
import com.anychart.enums.LabelsOverlapMode;
import com.anychart.enums.LegendLayout;
import com.anychart.enums.MarkerType;
import com.anychart.enums.Orientation;
import com.anychart.enums.Position;
import com.anychart.enums.ScaleStackMode;
import com.anychart.enums.TooltipDisplayMode;
import com.anychart.enums.TooltipPositionMode;
import com.anychart.graphics.vector.text.HAlign;
import com.anychart.graphics.vector.text.VAlign;

/**
 * Every setter but text() ignores its argument and returns this object, so call chains compile yet
 * change nothing, while AnyChart's elements apply each setting to the drawn chart. Accessors such
 * as labels(), tooltip() or hovered() also return this same object rather than a separate part.
 */
public class Element {
    String text;

    /**
     * Only the text is kept, which Chart.getTitleText() reads back after title().text(...).
     */
    public Element text(String text) { this.text = text; return this; }
    public Element useHtml(boolean useHtml) { return this; }
    public Element enabled(boolean enabled) { return this; }
    public Element name(String name) { return this; }
    public Element color(String color) { return this; }
    public Element fill(String fill) { return this; }
    public Element stroke(String stroke) { return this; }
    public Element fontColor(String color) { return this; }
    public Element fontSize(double size) { return this; }
    public Element fontSize(String size) { return this; }
    public Element minFontSize(double size) { return this; }
    public Element maxFontSize(double size) { return this; }
    public Element adjustFontSize(boolean adjust) { return this; }
    public Element adjustFontSize(boolean width, boolean height) { return this; }
    public Element format(String format) { return this; }
    public Element format() { return this; }
    public Element position(String position) { return this; }
    public Element position(Position position) { return this; }
    public Element positionMode(TooltipPositionMode mode) { return this; }
    public Element displayMode(TooltipDisplayMode mode) { return this; }
    public Element hoverMode(HoverMode mode) { return this; }
    public Element anchor(Anchor anchor) { return this; }
    public Element align(Align align) { return this; }
    public Element hAlign(HAlign align) { return this; }
    public Element vAlign(VAlign align) { return this; }
    public Element itemsLayout(LegendLayout layout) { return this; }
    public Element orientation(Orientation orientation) { return this; }
    public Element overlapMode(LabelsOverlapMode mode) { return this; }
    public Element stackMode(ScaleStackMode mode) { return this; }
    public Element type(MarkerType type) { return this; }
    public Element size(double size) { return this; }
    public Element margin(double top, double right, double bottom, double left) { return this; }
    public Element margin() { return this; }
    public Element padding(double top, double right, double bottom, double left) { return this; }
    public Element top(double top) { return this; }
    public Element bottom(double bottom) { return this; }
    public Element offsetX(double offset) { return this; }
    public Element offsetY(double offset) { return this; }
    public Element width(double width) { return this; }
    public Element width(String width) { return this; }
    public Element height(String height) { return this; }
    public Element radius(double radius) { return this; }
    public Element radius(String radius) { return this; }
    public Element startAngle(double angle) { return this; }
    public Element sweepAngle(double angle) { return this; }
    public Element startRadius(String radius) { return this; }
    public Element endRadius(String radius) { return this; }
    public Element startWidth(String width) { return this; }
    public Element middleWidth(String width) { return this; }
    public Element endWidth(double width) { return this; }
    public Element dataIndex(int index) { return this; }
    public Element zIndex(double zIndex) { return this; }
    public Element minimum(double minimum) { return this; }
    public Element maximum(double maximum) { return this; }
    public Element staggerMode(boolean stagger) { return this; }
    public Element staggerLines(int lines) { return this; }
    public Element ticks(String ticks) { return this; }
    public Element ticks() { return this; }
    public Element minorTicks(String ticks) { return this; }
    public Element minorTicks() { return this; }
    public Element labels(boolean enabled) { return this; }
    public Element labels() { return this; }
    public Element tooltip() { return this; }
    public Element scale() { return this; }
    public Element hovered() { return this; }
    public Element markers() { return this; }
}

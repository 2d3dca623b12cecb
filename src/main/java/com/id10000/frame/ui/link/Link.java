/*
 * Describes one link target: either a literal text or a regex Pattern, plus optional prepended and
 * appended text, click and long-click callbacks, text colour, highlight alpha, underline flag and
 * typeface. Every setter returns the same instance, so a Link can be configured in one chained
 * expression. The getters let a consumer read the configuration back.
 */
package com.id10000.frame.ui.link;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.regex.Pattern;

public class Link {
    public static final int DEFAULT_COLOR = Color.parseColor("#ff255898");
    private static final float DEFAULT_ALPHA = 0.2f;

    /**
     * At most one of text and pattern is non-null: each constructor and setter for one of them
     * clears the other.
     */
    private CharSequence text;
    private Pattern pattern;
    private String prependedText;
    private String appendedText;
    private OnClickListener clickListener;
    private OnLongClickListener longClickListener;
    /**
     * Stays 0 until setTextColor is called.
     */
    private int textColor = 0;
    private float highlightAlpha = DEFAULT_ALPHA;
    private boolean underlined = true;
    private Typeface typeface = Typeface.DEFAULT;

    /**
     * Copies field by field, so the copy shares the listener, Pattern and Typeface objects with
     * the source.
     */
    public Link(Link link) {
        this.text = link.getText();
        this.prependedText = link.getPrependedText();
        this.appendedText = link.getAppendedText();
        this.pattern = link.getPattern();
        this.clickListener = link.getClickListener();
        this.longClickListener = link.getLongClickListener();
        this.textColor = link.getTextColor();
        this.highlightAlpha = link.getHighlightAlpha();
        this.underlined = link.isUnderlined();
        this.typeface = link.getTypeface();
    }

    public Link(CharSequence text) {
        this.text = text;
        this.pattern = null;
    }

    public Link(Pattern pattern) {
        this.pattern = pattern;
        this.text = null;
    }

    /**
     * Switching to literal text drops any pattern set earlier.
     */
    public Link setText(CharSequence text) {
        this.text = text;
        pattern = null;
        return this;
    }

    public Link setPrependedText(String text) {
        prependedText = text;
        return this;
    }

    public Link setAppendedText(String text) {
        appendedText = text;
        return this;
    }

    /**
     * Switching to a pattern drops any literal text set earlier.
     */
    public Link setPattern(Pattern pattern) {
        this.pattern = pattern;
        text = null;
        return this;
    }

    public Link setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public Link setOnLongClickListener(OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
        return this;
    }

    public Link setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public Link setUnderlined(boolean underlined) {
        this.underlined = underlined;
        return this;
    }

    public Link setHighlightAlpha(float alpha) {
        this.highlightAlpha = alpha;
        return this;
    }

    public Link setTypeface(Typeface tf) {
        this.typeface = tf;
        return this;
    }

    public CharSequence getText() {
        return text;
    }

    public String getPrependedText() {
        return prependedText;
    }

    public String getAppendedText() {
        return appendedText;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getHighlightAlpha() {
        return highlightAlpha;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * Receives the clicked text as a String, not as the span or the view.
     */
    public interface OnClickListener {
        public void onClick(String clickedText);
    }

    public OnClickListener getClickListener() {
        return clickListener;
    }

    public interface OnLongClickListener {
        public void onLongClick(String clickedText);
    }

    public OnLongClickListener getLongClickListener() {
        return longClickListener;
    }
}

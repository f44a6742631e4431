/*
 * Static helpers that turn #RRGGBB or #AARRGGBB color strings into rounded GradientDrawables and
 * apply them, or a bold typeface, to views. DialogHelper, RippleHelper and the input components
 * build their backgrounds from these. Radii and stroke widths are in pixels, so callers convert dp
 * first. Any string Color.parseColor rejects throws IllegalArgumentException.
 */
package com.welvaren.base.plugin.base.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

/**
 * 背景、字体等样式
 */
public class ViewStyler {

    public static void setRoundBackground(View view, String color, int radius) {
        view.setBackground(createRoundRectDrawable(color, radius));
    }

    public static void applyDefaultFont(TextView textView) {
        textView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public static GradientDrawable createRoundRectDrawable(String color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * direction 0：从左到右，其他：从上到下
     */
    public static GradientDrawable createGradientDrawable(String startColor, String endColor, int direction, int radius) {
        // A direction of 0 picks LEFT_RIGHT; any other value, such as 1 or -1, picks TOP_BOTTOM.
        GradientDrawable drawable = new GradientDrawable(
                direction == 0 ? GradientDrawable.Orientation.LEFT_RIGHT : GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor(startColor), Color.parseColor(endColor)});
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static GradientDrawable createHorizontalGradientDrawable(String leftColor, String rightColor, int radius) {
        return createGradientDrawable(leftColor, rightColor, 0, radius);
    }

    public static GradientDrawable createStrokeDrawable(String color, String strokeColor, int strokeWidth, int radius) {
        // Starts from the filled rounded rectangle, then adds a border of the given pixel width
        // and color.
        GradientDrawable drawable = createRoundRectDrawable(color, radius);
        drawable.setStroke(strokeWidth, Color.parseColor(strokeColor));
        return drawable;
    }

    public static StateListDrawable createCheckedSelector(Drawable checked, Drawable unchecked) {
        StateListDrawable drawable = new StateListDrawable();
        // Order matters: StateListDrawable uses the first entry whose state set matches, and the
        // empty set matches everything, so the checked entry must come first.
        drawable.addState(new int[]{android.R.attr.state_checked}, checked);
        drawable.addState(new int[]{}, unchecked);
        return drawable;
    }
}

/*
 * Adds or removes a pressed-state ripple set as the view's foreground, so the view's background
 * stays as it was.
 */
package com.welvaren.base.plugin.base.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

/**
 * 点击水波纹：以前景方式叠加在控件上
 */
public class RippleHelper {

    public static void setRipple(Context context, boolean enabled, View view) {
        if (enabled) {
            // Translucent black ripple whose mask is a 16 dp rounded rectangle; the mask's opaque
            // color only gives the ripple its shape.
            view.setForeground(new RippleDrawable(ColorStateList.valueOf(Color.parseColor("#33000000")), null,
                    ViewStyler.createRoundRectDrawable("#FF000000", DimenUtil.dip2px(context, 16))));
        } else {
            view.setForeground(null);
        }
    }
}

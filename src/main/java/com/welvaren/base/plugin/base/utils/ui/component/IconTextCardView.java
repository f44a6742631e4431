/*
 * Builds a card-style button: a CardView holding one horizontal LinearLayout that fills it, with
 * an ImageView followed by a TextView. The constructor builds the children and turns on elevation
 * and a ripple. The public setters then restyle the card background, the icon and the text in
 * place. Margins and sizes passed to the setters go straight into layout params, so they are in
 * pixels, while the built-in defaults are converted from dp.
 */
package com.welvaren.base.plugin.base.utils.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.welvaren.base.plugin.base.utils.DimenUtil;
import com.welvaren.base.plugin.base.utils.RippleHelper;
import com.welvaren.base.plugin.base.utils.ViewStyler;

/**
 * 卡片布局的按钮
 */
public class IconTextCardView extends CardView {
    private Context context;
    private final LinearLayout container;
    /**
     * Scratch layout params shared by the constructor and the margin and size setters. Each setter
     * reloads it from the child's current params before changing it, so it carries nothing between
     * calls.
     */
    private LinearLayout.LayoutParams params;

    /**
     * Defaults are a 4dp icon margin and a 2dp text margin, converted to pixels by
     * DimenUtil.dip2px. The setters overwrite them with raw pixel values.
     */
    private int iconMarginLeft;
    private final ImageView icon;

    private int textMarginLeft;
    private final TextView text;

    public IconTextCardView(final Context context) {
        super(context);
        // Must be stored before setRippleEnabled runs at the end of the constructor, because that
        // method passes this field to RippleHelper.
        this.context = context;

        //content
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(container, params);

        //设置投影
        setElevationEnabled(true);

        //Icon,Text间隔
        iconMarginLeft = DimenUtil.dip2px(context, 4f);
        textMarginLeft = DimenUtil.dip2px(context, 2f);

        //icon
        icon = new ImageView(context);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = iconMarginLeft;
        container.addView(icon, params);

        //text
        text = new TextView(context);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = textMarginLeft;
        container.addView(text, params);

        //设置Ripple
        setRippleEnabled(true);
    }

    public void setRippleEnabled(boolean enabled) {
        RippleHelper.setRipple(context, enabled, this);
    }

    public void setContentGravity(int gravity) {
        if (container != null) {
            container.setGravity(gravity);
        }
    }

    public void setElevationEnabled(boolean enabled){
        // Elevation exists only from API 21, so on older versions this method changes nothing.
        // View.setElevation takes pixels, so 4f means 4px, not 4dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (enabled) {
                setElevation(4f);
            } else {
                setElevation(0f);
            }
        }
    }

    /**
     * This overload, the other two setGradientBackground overloads and setStrokeBackground each
     * replace the whole card background with a drawable that ViewStyler builds from colour strings
     * and a corner radius.
     */
    public void setGradientBackground(String backgroundColor, int radius) {
        setBackground(ViewStyler.createRoundRectDrawable(backgroundColor, radius));
    }

    public void setGradientBackground(String startColor, String endColor, int direction, int radius) {
        setBackground(ViewStyler.createGradientDrawable(startColor, endColor, direction, radius));
    }

    public void setGradientBackground(String leftColor, String rightColor, int radius) {
        setBackground(ViewStyler.createHorizontalGradientDrawable(leftColor, rightColor, radius));
    }

    public void setStrokeBackground(String backgroundColor, String strokeColor, int strokeWidth, int radius) {
        setBackground(ViewStyler.createStrokeDrawable(backgroundColor, strokeColor, strokeWidth, radius));
    }

    public void setIconDrawable(Drawable drawable) {
        if (icon != null) {
            icon.setImageDrawable(drawable);
        }
    }

    public void setIconSize(int width, int height) {
        if (icon != null) {
            // The cast holds because the constructor added icon to the LinearLayout with
            // LinearLayout.LayoutParams. Calling setLayoutParams again is what makes the new size
            // take effect.
            params = (LinearLayout.LayoutParams) icon.getLayoutParams();
            params.width = width;
            params.height = height;
            icon.setLayoutParams(params);
        }
    }

    public void setIconLeftMargin(int iconLeftMargin) {
        // The argument is used as pixels. Passing 0, as the cancel verify view does, removes the
        // gap between the icon and the start of the container.
        iconMarginLeft = iconLeftMargin;
        if (icon != null) {
            params = (LinearLayout.LayoutParams) icon.getLayoutParams();
            params.leftMargin = iconMarginLeft;
            icon.setLayoutParams(params);
        }
    }

    public void setTextLeftMargin(int textLeftMargin) {
        textMarginLeft = textLeftMargin;
        if (text != null) {
            params = (LinearLayout.LayoutParams) text.getLayoutParams();
            params.leftMargin = textMarginLeft;
            text.setLayoutParams(params);
        }
    }

    public void setText(String textStr) {
        if (text != null) {
            text.setText(textStr);
        }
    }

    public void applyDefaultFont() {
        if (text != null) {
            ViewStyler.applyDefaultFont(text);
        }
    }

    //TypedValue.COMPLEX_UNIT_DIP TypedValue.COMPLEX_UNIT_PT
    public void setTextSize(int textUnit, float textSize) {
        // The unit is a TypedValue constant. The cancel verify view passes COMPLEX_UNIT_PX with a
        // size already converted from dp.
        if (text != null) {
            text.setTextSize(textUnit, textSize);
        }
    }

    public void setTextColor(int color) {
        if (text != null) {
            text.setTextColor(color);
        }
    }
}

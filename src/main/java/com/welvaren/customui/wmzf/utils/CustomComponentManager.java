/*
 * Factory for the wmzf screens' IconTextCardView buttons: three presets that differ in gravity and
 * icon/text spacing, plus a step that dresses a button for a third-party login way.
 * setThirdLoginBtnInfo finds the display name by way code, loads the matching icon and applies the
 * login-way colors from ColorConfig. All sizes are converted from dp.
 */
package com.welvaren.customui.wmzf.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;

import com.welvaren.base.plugin.base.init.config.ColorConfig;
import com.welvaren.base.plugin.base.init.resource.DrawableLoader;
import com.welvaren.base.plugin.base.init.resource.StringResolver;
import com.welvaren.base.plugin.base.utils.DimenUtil;
import com.welvaren.base.plugin.base.utils.ui.component.IconTextCardView;

/**
 * wmzf 界面常用按钮
 */
public class CustomComponentManager {

    /**
     * Parallel arrays: the name at index i belongs to the code at index i, so both must grow
     * together; "vk" at index 3 maps to "VK".
     */
    private static final String[] sWayCodes = {"google", "huawei", "twitter", "vk", "apple", "facebook"};
    private static final String[] sWayNames = {"Google", "HUAWEI", "Twitter", "VK", "Apple", "Facebook"};

    // 图标+文字靠左
    public static IconTextCardView createLeftIconTextButton(Context context) {
        IconTextCardView btn = new IconTextCardView(context);
        btn.setContentGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        int iconSize = DimenUtil.dip2px(context, 16);
        btn.setIconSize(iconSize, iconSize);
        btn.setIconLeftMargin(DimenUtil.dip2px(context, 16));
        btn.setTextLeftMargin(DimenUtil.dip2px(context, 8));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.dip2px(context, 12));
        return btn;
    }

    // 仅文字居中
    public static IconTextCardView createCenterTextButton(Context context) {
        IconTextCardView btn = new IconTextCardView(context);
        btn.setContentGravity(Gravity.CENTER);
        // Zero margins, so nothing offsets the centred content.
        btn.setIconLeftMargin(0);
        btn.setTextLeftMargin(0);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.dip2px(context, 12));
        return btn;
    }

    // 图标+文字居中
    public static IconTextCardView createCenterIconTextButton(Context context) {
        IconTextCardView btn = new IconTextCardView(context);
        btn.setContentGravity(Gravity.CENTER);
        btn.setIconLeftMargin(0);
        // 4 dp separates icon and text while the pair stays centred.
        btn.setTextLeftMargin(DimenUtil.dip2px(context, 4));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.dip2px(context, 12));
        return btn;
    }

    // 第三方登录按钮：图标 icon_<wayCode>.png，文字为平台名（绑定时加"綁定"）
    public static void setThirdLoginBtnInfo(Context context, IconTextCardView btn, String wayCode, boolean isBind) {
        // An unknown code falls back to the code itself as the label; "abc" shows "abc".
        String name = wayCode;
        // The loop does not stop at a match; the codes are distinct, so at most one matches.
        for (int i = 0; i < sWayCodes.length; i++) {
            if (sWayCodes[i].equals(wayCode)) {
                name = sWayNames[i];
            }
        }
        btn.setIconDrawable(DrawableLoader.getDrawable("icon_" + wayCode + ".png"));
        // The bind prefix goes through StringResolver; binding "google" gives that resolved word,
        // a space, then "Google".
        btn.setText(isBind ? StringResolver.getString("綁定") + " " + name : name);
        btn.setTextColor(Color.parseColor(ColorConfig.sLoginWayBtnTextColor));
        // 1 dp border and 16 dp corner radius, both converted to pixels.
        btn.setStrokeBackground(ColorConfig.sLoginWayBtnBgColor, ColorConfig.sLoginWayBtnStrokeColor,
                DimenUtil.dip2px(context, 1), DimenUtil.dip2px(context, 16));
    }
}

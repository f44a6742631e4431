/*
 * Builds a rounded alert dialog in code: an optional bold title, a message, and a row with an
 * optional cancel button on the left and an ok button on the right. Colors come from ColorConfig
 * and shapes from ViewStyler. Each button runs its listener and then dismisses the dialog. The
 * dialog is returned unshown, so the caller calls show.
 */
package com.welvaren.base.plugin.base.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaren.base.plugin.base.init.config.ColorConfig;
import com.welvaren.base.plugin.base.utils.DimenUtil;
import com.welvaren.base.plugin.base.utils.ViewStyler;
import com.welvaren.utils.Ut;

/**
 * 通用提示框：标题、内容、取消/确定按钮
 */
public class DialogHelper {

    public enum DialogType {
        TYPE_ONE
    }

    public static Dialog createDialog(DialogType type, Activity activity, String title, String message,
                                      String okText, View.OnClickListener okListener,
                                      String cancelText, View.OnClickListener cancelListener) {
        Dialog dialog = new Dialog(activity);
        // The title feature must be removed before setContentView, so only the custom layout
        // shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = DimenUtil.dip2px(activity, 16);
        layout.setPadding(padding, padding, padding, padding);
        // Rounded 10 dp background; the window background is made transparent at the end so these
        // corners show.
        ViewStyler.setRoundBackground(layout, ColorConfig.sRegularBgColor, DimenUtil.dip2px(activity, 10));

        // 标题
        TextView tvTitle = createText(activity, title, ColorConfig.sPrimaryTextColor, 14);
        ViewStyler.applyDefaultFont(tvTitle);
        // When Ut.isStringEmpty reports the title empty, the title view is GONE and takes no
        // space.
        tvTitle.setVisibility(Ut.isStringEmpty(title) ? View.GONE : View.VISIBLE);
        layout.addView(tvTitle);

        // 内容
        TextView tvMessage = createText(activity, message, ColorConfig.sSecondaryTextColor, 12);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 12 dp gap above and below the message separates it from the title and the buttons.
        params.topMargin = params.bottomMargin = DimenUtil.dip2px(activity, 12);
        layout.addView(tvMessage, params);

        // 按钮：取消在左，确定在右
        LinearLayout btnLayout = new LinearLayout(activity);
        // Buttons share one 32 dp high row spanning the dialog width.
        layout.addView(btnLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dip2px(activity, 32)));
        int radius = DimenUtil.dip2px(activity, 16);
        // The cancel button is added only when there is cancel text, so it becomes the first child
        // and sits on the left; without it the ok button fills the row alone.
        if (!Ut.isStringEmpty(cancelText)) {
            addButton(dialog, btnLayout, cancelText, ColorConfig.sSecondaryTextColor, cancelListener,
                    ViewStyler.createStrokeDrawable(ColorConfig.sRegularBgColor, ColorConfig.sPrimaryDividerColor, DimenUtil.dip2px(activity, 1), radius));
        }
        // The ok button is always added, with a left-to-right gradient between the two theme
        // colors.
        addButton(dialog, btnLayout, okText, ColorConfig.sPrimaryBtnTextColor, okListener,
                ViewStyler.createHorizontalGradientDrawable(ColorConfig.sPrimaryThemeColor, ColorConfig.sSecondaryThemeColor, radius));

        // Content is fixed at 260 dp wide and wraps its height.
        dialog.setContentView(layout, new ViewGroup.LayoutParams(DimenUtil.dip2px(activity, 260), ViewGroup.LayoutParams.WRAP_CONTENT));
        // getWindow can return null, hence the check; the transparent window background lets the
        // layout's rounded corners show.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    private static TextView createText(Context context, String text, String color, int sizeDp) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor(color));
        // Size is converted to pixels and set with COMPLEX_UNIT_PX, so the user's font scale does
        // not change it.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.dip2px(context, sizeDp));
        return tv;
    }

    // 点击先回调再关闭
    private static void addButton(final Dialog dialog, LinearLayout parent, String text, String color,
                                  final View.OnClickListener listener, Drawable background) {
        TextView btn = createText(parent.getContext(), text, color, 12);
        btn.setBackground(background);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Runs after the listener, so the listener still sees an open dialog; a null
                // listener only closes it.
                dialog.dismiss();
            }
        });
        // Width 0 with weight 1 and height -1 (MATCH_PARENT) splits the row equally among the
        // buttons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1, 1);
        // Only the second and later buttons get a 12 dp left margin, so cancel followed by ok
        // leaves a single 12 dp gap between them and none at the row's start.
        if (parent.getChildCount() > 0) {
            params.leftMargin = DimenUtil.dip2px(parent.getContext(), 12);
        }
        parent.addView(btn, params);
    }
}

/*
 * Horizontal separator: two equal-weight lines flank a title that stays GONE until setText gives
 * it non-empty text, so with no title the lines meet in the middle. The lines have no background
 * until setLineColor paints both.
 */
package com.welvaren.base.plugin.base.utils.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaren.base.plugin.base.utils.DimenUtil;
import com.welvaren.utils.Ut;

/**
 * 分割线：线 + 居中标题 + 线，标题为空时只显示线
 */
public class DivLineView extends LinearLayout {
    private final View mLeftLine;
    private final TextView mTvTitle;
    private final View mRightLine;

    public DivLineView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Half a dp but at least 1 px: at density 1, 0.5 + 0.5 gives 1 px, and at density 0.75,
        // 0.875 truncates to 0 and is raised to 1.
        int lineHeight = Math.max(1, DimenUtil.dip2px(context, 0.5f));

        mLeftLine = new View(context);
        // Width 0 with weight 1 on both lines gives them equal shares of whatever width the title
        // leaves.
        addView(mLeftLine, new LayoutParams(0, lineHeight, 1));

        mTvTitle = new TextView(context);
        mTvTitle.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 8 dp on each side keeps the title text off the lines.
        params.leftMargin = params.rightMargin = DimenUtil.dip2px(context, 8);
        addView(mTvTitle, params);

        mRightLine = new View(context);
        addView(mRightLine, new LayoutParams(0, lineHeight, 1));
    }

    public void setText(String text) {
        mTvTitle.setText(text);
        mTvTitle.setVisibility(Ut.isStringEmpty(text) ? GONE : VISIBLE);
    }

    public void setTextSize(int unit, float size) {
        mTvTitle.setTextSize(unit, size);
    }

    public void setLineColor(String colorHex) {
        // The hex is parsed once and applied to both lines, so they always match; an invalid hex
        // throws before either line changes.
        int color = Color.parseColor(colorHex);
        mLeftLine.setBackgroundColor(color);
        mRightLine.setBackgroundColor(color);
    }

    public void setTitleColor(String colorHex) {
        mTvTitle.setTextColor(Color.parseColor(colorHex));
    }
}

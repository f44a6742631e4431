/*
 * ListView that measures every row for its height, so inside a ScrollView it shows all rows
 * without scrolling itself.
 */
package com.welvaren.base.plugin.base.utils.ui.component;

import android.content.Context;
import android.widget.ListView;

/**
 * 测量全部行高的ListView，用于ScrollView内
 */
public class NoScrollListView extends ListView {

    public NoScrollListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A very large AT_MOST height makes ListView measure all rows, not one screen's worth; the
        // width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}

/*
 * Base for login pages: a FrameLayout whose only own child, parentLayout, holds the page content,
 * with the click listener and dp conversion shared by subclasses. Subclasses build content in
 * initView, which the creator of the page calls once after construction.
 */
package com.welvaren.base.plugin.base.login.view.page.base;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.welvaren.base.plugin.base.login.view.page.ViewListener;
import com.welvaren.base.plugin.base.utils.DimenUtil;

/**
 * 页面基类：parentLayout 承载页面内容。构造时不调用 initView（子类的字段此时尚未初始化），由创建页面的代码调用一次
 */
public abstract class BasePageView extends FrameLayout {

    protected Context mContext;
    protected ViewListener mViewListener;
    protected RelativeLayout parentLayout;
    /**
     * Layout-param holders for subclasses to fill; nothing here assigns them, so they start null.
     */
    protected FrameLayout.LayoutParams mFrameParams;
    protected RelativeLayout.LayoutParams mRelativeParams;

    public BasePageView(Context context) {
        super(context);
        mContext = context;
        parentLayout = new RelativeLayout(context);
        addView(parentLayout);
    }

    public void setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
    }

    protected int dpToPx(int dp) {
        return DimenUtil.dip2px(mContext, dp);
    }

    protected void clearAllViews() {
        // Only parentLayout's children go, so the frame keeps parentLayout for the next build of
        // the page.
        parentLayout.removeAllViews();
    }

    public abstract void initView(Context context);
}

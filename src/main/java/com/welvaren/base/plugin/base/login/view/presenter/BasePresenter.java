/*
 * Base for page logic that receives view clicks as a ViewListener and keeps the context for
 * subclasses.
 */
package com.welvaren.base.plugin.base.login.view.presenter;

import android.content.Context;

import com.welvaren.base.plugin.base.login.view.page.ViewListener;

/**
 * 页面逻辑基类：接收视图的点击
 */
public abstract class BasePresenter<V> implements ViewListener {

    protected Context mContext;

    public BasePresenter(Context context, V view) {
        mContext = context;
    }
}

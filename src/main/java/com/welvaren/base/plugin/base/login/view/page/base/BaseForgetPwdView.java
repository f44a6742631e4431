/*
 * Abstract forgotten-password page: other packages call showPage, which hands off to the
 * subclass's showForgetPwdView, while the repeat view and mType are left to subclasses.
 */
package com.welvaren.base.plugin.base.login.view.page.base;

import android.content.Context;

/**
 * 忘记密码页面基类
 */
public abstract class BaseForgetPwdView extends BasePageView {

    protected int mType;

    public BaseForgetPwdView(Context context) {
        super(context);
    }

    /**
     * 供其他包（BaseLoginAdapterImpl）显示本页
     */
    public void showPage() {
        showForgetPwdView();
    }

    protected abstract void showForgetPwdView();

    protected abstract void showForgetPwdRepeatView();
}

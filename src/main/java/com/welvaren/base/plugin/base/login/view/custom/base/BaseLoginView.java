/*
 * Base for login pages. show* methods delegate to abstract *Real methods that each subclass
 * supplies. The do* helpers turn taps into parameter sets and send them to the page's ViewListener
 * under the login view category. BaseLoginAdapterImpl reads the same keys (userName, password,
 * confirmPassword, verifyCode, loginWay) in onClick, so renaming one side breaks the other.
 */
package com.welvaren.base.plugin.base.login.view.custom.base;

import android.content.Context;
import android.widget.LinearLayout;

import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.login.data.model.LoginUser;
import com.welvaren.base.plugin.base.login.ui.action.LoginActions;
import com.welvaren.base.plugin.base.login.view.page.base.BasePageView;
import com.welvaren.net.SsjjHaiWaiParams;

/**
 * 登录页面基类：各屏的切换与登录、注册请求
 */
public abstract class BaseLoginView extends BasePageView {

    /**
     * 选中已保存帐号时密码框显示的占位内容（长度在 6-32 之间，可通过校验）
     */
    protected static final String PSW_MASK = "********";

    protected LinearLayout.LayoutParams mLinearParams;

    /**
     * 为 true 时登录使用已保存的密码，而不是密码框中的占位内容
     */
    protected boolean mIsAutoLogin;

    public BaseLoginView(Context context) {
        super(context);
    }

    public void showMainLoginView() {
        showMainLoginViewReal();
    }

    public void showEmailLoginView() {
        showEmailLoginViewReal();
    }

    public void showRegisterView() {
        showRegisterViewReal();
    }

    public void showBindRegView() {
        showBindRegViewReal();
    }

    public abstract void showMainLoginViewReal();

    public abstract void showEmailLoginViewReal();

    public abstract void showRegisterViewReal();

    public abstract void showBindRegViewReal();

    /**
     * Called by BaseLoginAdapterImpl after a failed email login.
     */
    public abstract void clearPassword();

    protected void doEmailLogin(String userName, String password) {
        // When a saved account was picked, the saved password replaces the field's placeholder. If
        // several entries share the name, the last one wins; with no match, the typed value is
        // sent unchanged.
        if (mIsAutoLogin) {
            for (LoginUser user : BaseLoginAdapterImpl.getInstance().getEmailUserList()) {
                if (userName.equals(user.userName)) {
                    password = user.password;
                }
            }
        }
        SsjjHaiWaiParams params = new SsjjHaiWaiParams();
        params.add("userName", userName);
        params.add("password", password);
        sendAction(LoginActions.emailLoginAction(), params);
    }

    protected void doEmailRegister(String userName, String password, String confirmPassword, String verifyCode) {
        SsjjHaiWaiParams params = new SsjjHaiWaiParams();
        params.add("userName", userName);
        params.add("password", password);
        params.add("confirmPassword", confirmPassword);
        params.add("verifyCode", verifyCode);
        sendAction(LoginActions.registerAction(), params);
    }

    protected void doGSubmit() {
        // Each way code must equal the code of a LoginWay registered with LoginWayManager, or the
        // tap does nothing.
        doThirdSubmit("google");
    }

    protected void doHuaWeiSubmit() {
        doThirdSubmit("huawei");
    }

    protected void doTwitterSubmit() {
        doThirdSubmit("twitter");
    }

    protected void doVKSubmit() {
        doThirdSubmit("vk");
    }

    protected void doAppleSubmit() {
        doThirdSubmit("apple");
    }

    protected void doFBSubmit() {
        doThirdSubmit("facebook");
    }

    private void doThirdSubmit(String wayCode) {
        SsjjHaiWaiParams params = new SsjjHaiWaiParams();
        params.add("loginWay", wayCode);
        sendAction(LoginActions.thirdLoginAction(), params);
    }

    private void sendAction(int actionId, SsjjHaiWaiParams params) {
        // With no listener set, the action is dropped silently; the flag argument is always false
        // here.
        if (mViewListener != null) {
            mViewListener.onClick(LoginActions.loginViewId(), actionId, false, params);
        }
    }
}

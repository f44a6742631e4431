/*
 * Returns fixed action ids. loginViewId is the category passed as onClick's first argument, and
 * the rest identify each login action. All values differ, so the if-chain in
 * BaseLoginAdapterImpl.onClick takes at most one branch.
 */
package com.welvaren.base.plugin.base.login.ui.action;

/**
 * 登录界面的动作 id
 */
public class LoginActions {

    public static int loginViewId() {
        return 1000;
    }

    public static int guestLoginAction() {
        return 1001;
    }

    public static int forgetPasswordAction() {
        return 1002;
    }

    public static int userProtocolAction() {
        return 1003;
    }

    public static int privacyPolicyAction() {
        return 1004;
    }

    public static int deleteUserAction() {
        return 1005;
    }

    public static int emailLoginAction() {
        return 1006;
    }

    /**
     * 注册；由 bindEmail 打开时为绑定
     */
    public static int registerAction() {
        return 1007;
    }

    public static int thirdLoginAction() {
        return 1008;
    }
}

/*
 * Fixed action ids for shared pages such as forgot password, returned by methods.
 */
package com.welvaren.base.plugin.base.login.ui.action;

/**
 * 通用页面（如忘记密码）的动作 id
 */
public class ActionIds {

    public static int categoryId() {
        return 2000;
    }

    public static int backId() {
        return 2001;
    }

    public static int confirmId() {
        return 2002;
    }
}

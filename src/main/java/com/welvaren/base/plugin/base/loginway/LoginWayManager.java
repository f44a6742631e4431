/*
 * Process-wide registry of third-party login ways, with one eagerly created instance holding them
 * in registration order. getLoginWays returns the live list, so callers see later additions and
 * any change they make to it, and duplicates are not filtered.
 */
package com.welvaren.base.plugin.base.loginway;

import com.welvaren.base.plugin.base.loginway.data.model.LoginWay;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏注册的第三方登录方式
 */
public class LoginWayManager {

    private static final LoginWayManager sInstance = new LoginWayManager();

    private final List<LoginWay> mLoginWays = new ArrayList<LoginWay>();

    public static LoginWayManager getInstance() {
        return sInstance;
    }

    public void addLoginWay(LoginWay loginWay) {
        mLoginWays.add(loginWay);
    }

    public List<LoginWay> getLoginWays() {
        return mLoginWays;
    }

    public int getLoginWayCount() {
        return mLoginWays.size();
    }
}

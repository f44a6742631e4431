/*
 * Plain holder for an account; password is null for guest and third-party logins.
 */
package com.welvaren.base.plugin.base.login.data.model;

/**
 * 登录用户
 */
public class LoginUser {
    public String uid;
    public String userName;
    public String password;
}

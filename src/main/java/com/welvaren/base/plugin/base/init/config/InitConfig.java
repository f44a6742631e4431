/*
 * Holds the agreement checkbox default and the user agreement and privacy policy URLs in one
 * shared instance. WelvarenLocalConfig.load fills it through the package-private load; until then
 * the box defaults to unchecked.
 */
package com.welvaren.base.plugin.base.init.config;

import java.util.Properties;

/**
 * 初始化配置：协议勾选默认值与协议地址
 */
public class InitConfig {

    private static final InitConfig sInstance = new InitConfig();

    private boolean mProtocolDefaultChecked;
    private String mUserAgreementUrl = "";
    private String mPrivacyPolicyUrl = "";

    public static InitConfig getInstance() {
        return sInstance;
    }

    void load(Properties properties) {
        // parseBoolean gives true only for "true" in any letter case; anything else, including a
        // missing key, gives false.
        mProtocolDefaultChecked = Boolean.parseBoolean(properties.getProperty("protocol_default_checked", "false"));
        mUserAgreementUrl = properties.getProperty("user_agreement_url", "");
        mPrivacyPolicyUrl = properties.getProperty("privacy_policy_url", "");
    }

    public boolean isProtocolDefaultChecked() {
        return mProtocolDefaultChecked;
    }

    public String getUserAgreementUrl() {
        return mUserAgreementUrl;
    }

    public String getPrivacyPolicyUrl() {
        return mPrivacyPolicyUrl;
    }
}

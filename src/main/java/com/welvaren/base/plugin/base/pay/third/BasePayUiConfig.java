/*
 * Default pay screen colors held as #AARRGGBB strings in public fields, which subclasses or
 * callers can replace before use.
 */
package com.welvaren.base.plugin.base.pay.third;

/**
 * 支付界面颜色（#AARRGGBB），子类可覆盖
 */
public class BasePayUiConfig {
    public String COLOR_THEME = "#FF3A8EE6";
    public String COLOR_THEME2 = "#FF62A8F0";
    // 按钮不可用：主题色 30% 透明度
    public String COLOR_BTN_UNABLE = "#4D3A8EE6";
    public String COLOR_ORANGE = "#FFFF8A00";
    public String COLOR_LESS_ORANGE = "#FFFFA940";
}

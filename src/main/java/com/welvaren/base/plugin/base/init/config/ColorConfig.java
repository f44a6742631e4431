/*
 * Holds the UI's default colors as public, non-final static strings in #AARRGGBB form, so any code
 * may reassign one at run time; nothing here parses or validates them.
 */
package com.welvaren.base.plugin.base.init.config;

/**
 * 界面颜色（#AARRGGBB）
 */
public class ColorConfig {
    public static String sRegularBgColor = "#FF2B2B33";
    public static String sPrimaryTextColor = "#FFFFFFFF";
    public static String sSecondaryTextColor = "#FF9A9AA6";
    public static String sSpecialTextColor = "#FFDCA973";
    public static String sPrimaryBtnTextColor = "#FF2B2B33";
    public static String sPrimaryBtnMainBgColor = "#FFDCA973";
    public static String sPrimaryBtnSubBgColor = "#FFE6CB96";
    public static String sPrimaryThemeColor = "#FFDCA973";
    public static String sSecondaryThemeColor = "#FFE6CB96";
    public static String sPrimaryDividerColor = "#FF4A4A55";
    public static String sLoginWayBtnTextColor = "#FFFFFFFF";
    public static String sLoginWayBtnBgColor = "#FF36363F";
    public static String sLoginWayBtnStrokeColor = "#FF5A5A66";
    public static String sInputBgColor = "#FF1F1F26";
    public static String sInputHintColor = "#FF6E6E7A";
}

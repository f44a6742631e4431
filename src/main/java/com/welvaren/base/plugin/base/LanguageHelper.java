/*
 * Reports the default locale's language code, which StringResolver uses to pick its translation
 * file.
 */
package com.welvaren.base.plugin.base;

import java.util.Locale;

public class LanguageHelper {

    /**
     * 设备语言，如 en、ko、ar
     */
    public static String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }
}

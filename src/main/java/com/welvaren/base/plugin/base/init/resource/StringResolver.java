/*
 * Translates texts by using the text itself as the key in welvaren/lang/<language>.properties,
 * returning the key when no entry exists. The file is reloaded only when the device language
 * changes.
 */
package com.welvaren.base.plugin.base.init.resource;

import android.content.Context;

import com.welvaren.base.plugin.base.LanguageHelper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 多语言文本：键为繁体中文原文，译文在 assets/welvaren/lang/<语言>.properties
 */
public class StringResolver {

    private static Context sContext;
    private static String sLanguage;
    private static Properties sStrings = new Properties();

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        // Clearing sLanguage forces the next getString to reload the file.
        sLanguage = null;
    }

    public static String getString(String key) {
        String language = LanguageHelper.getCurrentLanguage();
        // Before init nothing loads, so every key comes back unchanged. A missing file still
        // records the language and is not retried until the language changes.
        if (sContext != null && !language.equals(sLanguage)) {
            sLanguage = language;
            sStrings = new Properties();
            try {
                InputStream in = sContext.getAssets().open("welvaren/lang/" + language + ".properties");
                sStrings.load(new InputStreamReader(in, "UTF-8"));
                in.close();
            } catch (Exception e) {
                // 没有该语言的文件，显示原文
            }
        }
        return sStrings.getProperty(key, key);
    }
}

/*
 * Tells whether the configured area is "vn", ignoring case; with the empty default it is false.
 */
package com.welvaren.base.plugin.base;

import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;

public class Region {

    public static boolean isVietnamArea() {
        return "vn".equalsIgnoreCase(WelvarenLocalConfig.sArea);
    }
}

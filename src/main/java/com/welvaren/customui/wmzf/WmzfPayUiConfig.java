/*
 * Sets the five theme colour fields inherited from BasePayUiConfig to #AARRGGBB strings when an
 * instance is built.
 */
package com.welvaren.customui.wmzf;

import com.welvaren.base.plugin.base.pay.third.BasePayUiConfig;

public class WmzfPayUiConfig extends BasePayUiConfig {
    public WmzfPayUiConfig() {
        COLOR_THEME = "#FFDCA973";
        COLOR_THEME2 = "#FFE6CB96";
        COLOR_BTN_UNABLE = "#4DDCA973";
        COLOR_ORANGE = "#FFD19C61";
        COLOR_LESS_ORANGE = "#FFDDAB74";
    }
}

/*
 * Loads images from the welvaren/ asset folder into BitmapDrawables; init must run first to store
 * the application context.
 */
package com.welvaren.base.plugin.base.init.resource;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welvaren.utils.Ut;

import java.io.InputStream;

/**
 * 从 assets/welvaren/ 读取图片
 */
public class DrawableLoader {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Drawable getDrawable(String name) {
        try {
            // Any failure is caught and logged and returns null, including a missing asset or a
            // call before init while sContext is null.
            InputStream in = sContext.getAssets().open("welvaren/" + name);
            BitmapDrawable drawable = new BitmapDrawable(sContext.getResources(), BitmapFactory.decodeStream(in));
            in.close();
            return drawable;
        } catch (Exception e) {
            Ut.logCommonException(e);
            return null;
        }
    }
}

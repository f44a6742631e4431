/*
 * Ordered key-value store passed with requests and callbacks. String and object values share one
 * LinkedHashMap, so a later add under an existing key replaces the earlier value but keeps its
 * original position.
 */
package com.welvaren.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求与回调的参数
 */
public class SsjjHaiWaiParams {

    final Map<String, Object> mParams = new LinkedHashMap<String, Object>();

    public void add(String key, String value) {
        mParams.put(key, value);
    }

    public void addObj(String key, Object value) {
        mParams.put(key, value);
    }

    /**
     * 没有该参数时返回空字符串
     */
    public String getStringParam(String key) {
        Object value = mParams.get(key);
        return value == null ? "" : value.toString();
    }

    public Object getObj(String key) {
        return mParams.get(key);
    }
}

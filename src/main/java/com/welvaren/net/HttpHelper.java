/*
 * Posts a URL-encoded form on a new background thread, parses the JSON reply and hands its code,
 * message and data back to the listener on the main thread. Success and any Exception during the
 * request or parsing both end in one callback, with STATE_NET_ERROR and a fixed message on
 * failure. Data values arrive as strings in a new SsjjHaiWaiParams.
 */
package com.welvaren.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * 向帐号服务器 POST 表单，回复 {"code":0,"msg":"","data":{...}}，结果在主线程回调
 */
public class HttpHelper {

    /**
     * 网络失败（与服务器拒绝区分）
     */
    public static final int STATE_NET_ERROR = -1;

    public static void post(final String url, final SsjjHaiWaiParams form, final SsjjHaiWaiListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int state;
                String msg;
                // Starts empty and stays empty on failure or when the reply has no data object.
                SsjjHaiWaiParams data = new SsjjHaiWaiParams();
                try {
                    JSONObject reply = new JSONObject(request(url, form));
                    // A reply without a numeric code counts as STATE_NET_ERROR; {"msg":"x"} gives
                    // -1 with message "x".
                    state = reply.optInt("code", STATE_NET_ERROR);
                    msg = reply.optString("msg", "");
                    JSONObject obj = reply.optJSONObject("data");
                    if (obj != null) {
                        Iterator<String> keys = obj.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // optString turns numbers and nested objects into their text, so 5
                            // arrives as "5".
                            data.add(key, obj.optString(key));
                        }
                    }
                } catch (Exception e) {
                    // Any exception, whether from the network, an HTTP error status or JSON
                    // parsing, replaces the state and message with the network-error pair.
                    state = STATE_NET_ERROR;
                    msg = "網絡連接失敗，請稍後重試";
                }
                // Copied into finals so the main-thread Runnable can capture them.
                final int fState = state;
                final String fMsg = msg;
                final SsjjHaiWaiParams fData = data;
                // Posting to the main looper lets the listener update views directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCallback(fState, fMsg, fData);
                    }
                });
            }
        }).start();
    }

    private static String request(String url, SsjjHaiWaiParams form) throws Exception {
        StringBuilder body = new StringBuilder();
        // Each field becomes key=value with both sides UTF-8 URL-encoded and joined by '&'; key
        // "b" with value "x y" gives b=x+y, and String.valueOf turns a null value into "null".
        for (Map.Entry<String, Object> entry : form.mParams.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Ten-second connect and read timeouts bound the wait; past them the call throws and is
        // reported as a network error.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("POST");
        // Must be set before getOutputStream so the request can carry a body.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // A status of 400 or above makes getInputStream throw, which post reports as a network
        // error.
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        int n;
        // Reads in 4 KB chunks until end of stream, keeping only the n bytes each read returned.
        while ((n = in.read(bytes)) != -1) {
            buffer.write(bytes, 0, n);
        }
        in.close();
        conn.disconnect();
        // The whole body is decoded as UTF-8 text for the JSON parser.
        return buffer.toString("UTF-8");
    }
}

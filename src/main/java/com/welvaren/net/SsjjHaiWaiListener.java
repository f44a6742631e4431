/*
 * Single callback that hands a state code, a message and result parameters back.
 */
package com.welvaren.net;

public interface SsjjHaiWaiListener {
    void onCallback(int state, String msg, SsjjHaiWaiParams params);
}

package com.nortano.ysysshop.callback;

/**
 * Single-method callback that hands one string value back to the caller.
 */
public interface StringCallback2 {
    void onValue(String value);
}

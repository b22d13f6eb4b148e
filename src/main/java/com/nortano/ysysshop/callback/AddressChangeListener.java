/*
 * A one-method callback interface; the String passed to onValue is its only payload.
 */
package com.nortano.ysysshop.callback;

/**
 * Tells the screen that set it that the address list changed; the value says how.
 */
public interface AddressChangeListener {
    void onValue(String value);
}

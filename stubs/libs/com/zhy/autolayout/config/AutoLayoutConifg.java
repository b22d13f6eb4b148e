package com.zhy.autolayout.config;

/**
 * Stand-in for AutoLayout's AutoLayoutConifg (the library's own spelling). The stand-in scales
 * no layout, so sizing by the device screen is what it does anyway.
 */
public class AutoLayoutConifg {
    private static final AutoLayoutConifg sInstance = new AutoLayoutConifg();

    public static AutoLayoutConifg getInstance() {
        return sInstance;
    }

    public AutoLayoutConifg useDeviceSize() {
        return this;
    }
}

package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's UiError: what a failed QQ request reports (the stand-in never
 * fails).
 */
public class UiError {
}

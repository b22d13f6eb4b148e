package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for AutoLayout's AutoLayoutActivity: a plain AppCompatActivity, layouts keep their
 * own sizes.
 */
public class AutoLayoutActivity extends AppCompatActivity {
}

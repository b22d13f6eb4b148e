package com.nortano.ysysshop.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Activity基类
 */
public class BaseActivity extends AppCompatActivity {
}

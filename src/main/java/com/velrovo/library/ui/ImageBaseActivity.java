/*
 * Common base for the image screens: it sets up the toolbar as the action bar, gives typed view
 * lookup, and routes the toolbar home button to a subclass hook before finishing. Subclasses
 * assign toolbar before calling setupToolbar.
 */
package com.velrovo.library.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class ImageBaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    protected Context attachedActivity;


    /**
     * Does nothing if toolbar is still null, so subclasses must assign it first; isBack controls
     * whether the up arrow is shown.
     */
    protected void setupToolbar(boolean isBack) {
        if (toolbar != null) {
            // The status bar color can only be set from API 21 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(isBack);
            }
        }
    }

    /**
     * Subclasses can use this method to find a view without casting it.
     */
    protected <T> T findView(int id) {
        // The cast is unchecked; a wrong type fails with ClassCastException where the caller
        // assigns the result.
        return (T) findViewById(id);
    }

    /** Called when the toolbar's home button is pressed, before the activity finishes. */
    protected void onToolbarHomeClick() {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set only once the window is attached, so it is null before that.
        attachedActivity = this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // The hook runs before finish(), so subclasses can still set a result; returning
                // true marks the event as handled.
                onToolbarHomeClick();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

/*
 * Collects the R ids the picker classes use into nested holder classes, so they refer to
 * AppResources instead of the app's R directly; each constant simply copies an R field.
 */
package com.velrovo.library;

import com.nortano.ysysshop.R;

/**
 * Resource ids used by the picker screens, kept in one place.
 */
public final class AppResources {

    public static final class LayoutRes {
        public static final int activity_image = R.layout.activity_image;
        public static final int mis_activity_default = R.layout.mis_activity_default;
    }

    public static final class IdRes {
        public static final int toolbar = R.id.toolbar;
        public static final int check_image = R.id.check_image;
        public static final int view_pager = R.id.view_pager;
        public static final int commit = R.id.commit;
        public static final int image_grid = R.id.image_grid;
    }

    /**
     * In the grid ic_check_circle_green_24dp marks a selected image, ic_check_circle_while_24dp an
     * unselected one, and ic_photo_gray_63dp is the placeholder while Glide loads.
     */
    public static final class DrawableRes {
        public static final int ic_check_circle_green_24dp = R.drawable.ic_check_circle_green_24dp;
        public static final int ic_check_circle_while_24dp = R.drawable.ic_check_circle_while_24dp;
        public static final int ic_photo_gray_63dp = R.drawable.ic_photo_gray_63dp;
    }

    public static final class StringRes {
        /**
         * Shown as a toast when a selection would exceed the maximum count.
         */
        public static final int mis_msg_amount_limit = R.string.mis_msg_amount_limit;
        public static final int mis_action_done = R.string.mis_action_done;
        public static final int mis_action_button_string = R.string.mis_action_button_string;
        public static final int select_phone = R.string.select_phone;
        /**
         * Text of the camera tile.
         */
        public static final int mis_take_photo = R.string.mis_take_photo;
    }

    public static final class StyleRes {
        public static final int MIS_NO_ACTIONBAR = R.style.MIS_NO_ACTIONBAR;
    }
}

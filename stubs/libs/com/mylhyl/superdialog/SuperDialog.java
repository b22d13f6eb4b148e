package com.mylhyl.superdialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Stand-in for SuperDialog (com.mylhyl.superdialog): a rounded alert dialog with a title, a
 * message and up to two buttons whose listeners get the tapped button.
 */
public class SuperDialog {

    public interface OnClickPositiveListener {
        void onClick(View v);
    }

    public interface OnClickNegativeListener {
        void onClick(View v);
    }

    public static class Builder {
        private final AlertDialog.Builder builder;
        private int radius;

        public Builder(FragmentActivity activity) {
            builder = new AlertDialog.Builder(activity);
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(String text, final OnClickPositiveListener listener) {
            builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            });
            return this;
        }

        public Builder setNegativeButton(String text, final OnClickNegativeListener listener) {
            builder.setNegativeButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            });
            return this;
        }

        /**
         * 创建并显示对话框
         */
        public AlertDialog build() {
            // This builds a platform AlertDialog with a rounded white background, while the
            // library shows its own dialog inside a DialogFragment.
            AlertDialog dialog = builder.create();
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(radius);
            dialog.getWindow().setBackgroundDrawable(background);
            dialog.show();
            return dialog;
        }
    }
}

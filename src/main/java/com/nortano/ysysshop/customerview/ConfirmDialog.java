/*
 * Shows a title-less dialog with a title, a message and two buttons whose labels are passed in.
 * Both button clicks go through one onClick to the ConfirmListener. A click never dismisses the
 * dialog; whatever is set through setConfirmListener decides what happens next.
 */
package com.nortano.ysysshop.customerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nortano.ysysshop.R;

/**
 * 确认对话框：标题、提示内容、取消和确定两个按钮，点击结果交给ConfirmListener
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private ConfirmListener confirmListener;

    public ConfirmDialog(Context context, String title, String message, String cancelText, String confirmText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.tvConfirmTitle)).setText(title);
        ((TextView) findViewById(R.id.tvConfirmMessage)).setText(message);
        Button cancelButton = (Button) findViewById(R.id.btnConfirmCancel);
        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(this);
        Button confirmButton = (Button) findViewById(R.id.btnConfirmOk);
        confirmButton.setText(confirmText);
        confirmButton.setOnClickListener(this);
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(View v) {
        // Clicks before a listener is set are ignored, so the dialog stays open and nothing is
        // reported.
        if (confirmListener == null) return;
        if (v.getId() == R.id.btnConfirmOk) {
            confirmListener.onConfirm();
        } else {
            confirmListener.onCancel();
        }
    }

    /**
     * 确认对话框的按钮回调，对话框由调用方关闭
     */
    public interface ConfirmListener {
        void onCancel();

        void onConfirm();
    }
}

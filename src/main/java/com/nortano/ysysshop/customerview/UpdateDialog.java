/*
 * A non-cancelable, title-less dialog showing an update message with a left and a right button.
 * Each button's click goes to its own optional listener. The dialog never dismisses itself, so
 * each listener chooses whether to close it.
 */
package com.nortano.ysysshop.customerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.nortano.ysysshop.R;

/**
 * 版本更新对话框：左边按钮以后再说，右边按钮立即更新，是否关闭由调用方决定（强制更新时不关闭）
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

    private TextView messageText;
    private OnLeftButtonListener leftButtonListener;
    private OnRightButtonListener rightButtonListener;

    public UpdateDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        // 只能通过按钮关闭，强制更新时返回键也不能跳过
        setCancelable(false);
        // Kept as a field so setMessage can change the text after construction.
        messageText = (TextView) findViewById(R.id.tvUpdateMessage);
        findViewById(R.id.btnUpdateLeft).setOnClickListener(this);
        findViewById(R.id.btnUpdateRight).setOnClickListener(this);
    }

    /**
     * 更新说明
     */
    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setOnLeftButtonListener(OnLeftButtonListener leftButtonListener) {
        this.leftButtonListener = leftButtonListener;
    }

    public void setOnRightButtonListener(OnRightButtonListener rightButtonListener) {
        this.rightButtonListener = rightButtonListener;
    }

    @Override
    public void onClick(View v) {
        // Any view that is not the left button is treated as the right button.
        if (v.getId() == R.id.btnUpdateLeft) {
            if (leftButtonListener != null) {
                leftButtonListener.onLeftButtonClick();
            }
        } else if (rightButtonListener != null) {
            rightButtonListener.onRightButtonClick();
        }
    }

    public interface OnLeftButtonListener {
        void onLeftButtonClick();
    }

    public interface OnRightButtonListener {
        void onRightButtonClick();
    }
}

/*
 * A title-less dialog with an amount field and send/cancel buttons. Each click goes to one of two
 * optional listeners, and the dialog never closes itself on a click.
 */
package com.nortano.ysysshop.customerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.nortano.ysysshop.R;

/**
 * 喜币分享对话框：输入分享数量后发送，发送和取消分别交给对应的监听
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    private EditText amountInput;
    private ShareCountListener shareCountListener;
    private ShareDismissListener shareDismissListener;

    public ShareDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share_xibi);
        amountInput = (EditText) findViewById(R.id.etShareXibi);
        findViewById(R.id.btnShareSend).setOnClickListener(this);
        findViewById(R.id.btnShareCancel).setOnClickListener(this);
    }

    public void setShareCountListener(ShareCountListener shareCountListener) {
        this.shareCountListener = shareCountListener;
    }

    public void setShareDismissListener(ShareDismissListener shareDismissListener) {
        this.shareDismissListener = shareDismissListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnShareSend) {
            if (shareCountListener != null) {
                // The amount is passed as raw text, possibly empty or non-numeric; parsing and
                // checking are left to the listener.
                shareCountListener.shareXibi(amountInput.getText().toString());
            }
        } else if (shareDismissListener != null) {
            shareDismissListener.onShareDialogCancel();
        }
    }

    /**
     * 发送的回调，参数为输入的喜币数量
     */
    public interface ShareCountListener {
        void shareXibi(String amount);
    }

    /**
     * 取消的回调
     */
    public interface ShareDismissListener {
        void onShareDialogCancel();
    }
}

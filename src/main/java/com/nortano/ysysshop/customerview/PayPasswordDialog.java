/*
 * A title-less dialog with a password field and OK/cancel buttons. OK passes the field's current
 * text to the PasswordInputListener, and any other click calls the DialogCancelListener. Neither
 * click closes the dialog, so the caller checks the password, dismisses the dialog and may call
 * setPassword to reset the field.
 */
package com.nortano.ysysshop.customerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.nortano.ysysshop.R;

/**
 * 支付密码输入框：确定时把输入的密码交给PasswordInputListener校验，取消时通知DialogCancelListener
 */
public class PayPasswordDialog extends Dialog implements View.OnClickListener {

    private EditText passwordInput;
    private PasswordInputListener passwordInputListener;
    private DialogCancelListener dialogCancelListener;

    public PayPasswordDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pay_password);
        passwordInput = (EditText) findViewById(R.id.etPayPassword);
        findViewById(R.id.btnPayPasswordOk).setOnClickListener(this);
        findViewById(R.id.btnPayPasswordCancel).setOnClickListener(this);
    }

    public void setPasswordInputListener(PasswordInputListener passwordInputListener) {
        this.passwordInputListener = passwordInputListener;
    }

    public void setDialogCancelListener(DialogCancelListener dialogCancelListener) {
        this.dialogCancelListener = dialogCancelListener;
    }

    /**
     * 重新设置输入框内容，密码错误时传""清空输入
     */
    public void setPassword(String password) {
        // Replaces whatever the user has typed.
        passwordInput.setText(password);
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view, that is the cancel button, goes to the cancel listener if one is
        // set.
        if (v.getId() == R.id.btnPayPasswordOk) {
            if (passwordInputListener != null) {
                // The text is passed as entered, possibly empty, with no length or format check
                // here.
                passwordInputListener.checkPayPassword(passwordInput.getText().toString());
            }
        } else if (dialogCancelListener != null) {
            dialogCancelListener.onDialogCancel();
        }
    }

    /**
     * 密码输入完成的回调
     */
    public interface PasswordInputListener {
        void checkPayPassword(String password);
    }

    /**
     * 取消输入的回调，对话框由调用方关闭
     */
    public interface DialogCancelListener {
        void onDialogCancel();
    }
}

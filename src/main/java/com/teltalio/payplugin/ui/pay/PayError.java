/*
 * Shows an error screen whose reason text comes from setErrorMsg. Pressing confirm completes with
 * an empty string. setErrorMsg must be called before init(), since init copies the message into
 * the view only once.
 */
package com.teltalio.payplugin.ui.pay;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.teltalio.payplugin.R;
import com.teltalio.payplugin.ui.BaseView;

public class PayError extends BaseView implements View.OnClickListener {
    private String errorMsg;

    public PayError(Context context) {
        super(context);
    }

    @Override
    public void init() {
        getContentView().findViewById(R.id.confirm).setOnClickListener(this);
        setContent(R.id.error_reason, errorMsg);
    }

    /**
     * A null message leaves the layout's own text in place. Otherwise the message replaces that
     * text.
     */
    private void setContent(int id, String content) {
        if(null != content) {
            TextView tv = (TextView) getContentView().findViewById(id);
            tv.setText(content);
        }
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.plugin_pay_error;
    }

    @Override
    public void onClick(View arg0) {
        if (mBaseViewListener != null) {
            mBaseViewListener.onCompelete("");
        }
    }
}

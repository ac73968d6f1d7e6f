/*
 * Collects a phone number of up to eleven digits on a numeric keyboard and echoes each change into
 * a text view. Only the separate confirm button reports completion. It sends whatever text the
 * view currently holds, so the keyboard's own ok and cancel callbacks do nothing.
 */
package com.teltalio.payplugin.ui.pay;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.teltalio.payplugin.R;
import com.teltalio.payplugin.ui.BaseView;
import com.teltalio.payplugin.view.InputNumberKeyBoard;
import com.teltalio.payplugin.view.KeyBoard;

public class InputPhone extends BaseView implements View.OnClickListener {
    private TextView tvPhoneNum;
    private InputNumberKeyBoard mKeyBoard;
    public InputPhone(Context context) {
        super(context);
    }

    @Override
    public void init() {
        tvPhoneNum = (TextView) getContentView().findViewById(R.id.tvPhoneNum);
        getContentView().findViewById(R.id.confirm).setOnClickListener(this);

        mKeyBoard = (InputNumberKeyBoard) getContentView().findViewById(R.id.keyboard);
        mKeyBoard.setMaxlength(11);
        // The keyboard listener only mirrors input into the display, and completion comes solely
        // from onClick.
        mKeyBoard.setListener(new KeyBoard.KeyBoradListener() {
            @Override
            public void onKeyBoardClick(String inputStr, String resultString) {
                // The display shows inputStr from the keyboard, not resultString.
                tvPhoneNum.setText(inputStr);
            }

            @Override
            public void ok(Object resultString) {
            }

            @Override
            public void cancel() {
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.plugin_account_recharge_inputphone;
    }

    /**
     * Sends the displayed text without checking its length, so an empty or short number is passed
     * on as it stands.
     */
    @Override
    public void onClick(View arg0) {
        if (mBaseViewListener != null) {
            mBaseViewListener.onCompelete(tvPhoneNum.getText().toString());
        }

    }

    @Override
    public void onDestory() {
        mKeyBoard = null;
        tvPhoneNum = null;
        super.onDestory();
    }
}

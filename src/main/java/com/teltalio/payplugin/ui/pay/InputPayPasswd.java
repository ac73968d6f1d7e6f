/*
 * Collects a six-digit payment password on a custom keyboard and shows one asterisk per typed
 * digit across six text boxes. When the user confirms, it checks the length and, by default,
 * MD5-hashes the digits and encrypts the hash together with the user account. It then hands the
 * result to the base view listener. init() must run first, because it wires the keyboard listener
 * and collects the six boxes that every keyboard callback relies on.
 */
package com.teltalio.payplugin.ui.pay;

import android.content.Context;
import android.widget.TextView;

import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.payplugin.R;
import com.teltalio.payplugin.ui.BaseView;
import com.teltalio.payplugin.view.KeyBoard;
import com.teltalio.payplugin.view.PasswdKeyBoard;
import com.teltalio.util.EncrptUtil;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;

public class InputPayPasswd extends BaseView {
    private PasswdKeyBoard mKeyBoard;
    private ArrayList<TextView> tvs = new ArrayList<TextView>();
    private TextView title;
    private boolean needEncrpt = true;
    private String userAccount;
    public InputPayPasswd(Context context) {
        super(context);
    }

    @Override
    public void init() {
        mKeyBoard = (PasswdKeyBoard) getContentView().findViewById(R.id.keyboard);
        // The listener must be attached here, since the keyboard drives all masking and completion
        // through it.
        mKeyBoard.setListener(mKeyBoradListener);
        // Six matches the six masking boxes below. The click callback indexes the boxes by input
        // length, so it relies on input never going past six.
        mKeyBoard.setMaxlength(6);

        tvs.add((TextView) getContentView().findViewById(R.id.tvOne));
        tvs.add((TextView) getContentView().findViewById(R.id.tvTwo));
        tvs.add((TextView) getContentView().findViewById(R.id.tvThree));
        tvs.add((TextView) getContentView().findViewById(R.id.tvFour));
        tvs.add((TextView) getContentView().findViewById(R.id.tvFive));
        tvs.add((TextView) getContentView().findViewById(R.id.tvSix));

        title = (TextView) getContentView().findViewById(R.id.title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.plugin_inputpaypasswd;
    }

    /**
     * Releases the keyboard state and drops the box list and keyboard. After this call, any
     * keyboard callback or reset() would find null references, so the view must not be reused.
     */
    @Override
    public void onDestory() {
        mKeyBoard.reset();
        mKeyBoard = null;
        tvs.clear();
        tvs = null;
        super.onDestory();
    }
    private KeyBoard.KeyBoradListener mKeyBoradListener = new KeyBoard.KeyBoradListener() {
        @Override
        public void onKeyBoardClick(String inputStr, String resultString) {
            // A null result counts as zero digits, so every box ends up blank.
            int length = resultString == null ? 0 : resultString.length();
            // All boxes are cleared before the first length boxes are refilled, so a deleted digit
            // empties its box. For example, going from "1234" to "123" leaves boxes 0 to 2 showing
            // "*" and boxes 3 to 5 blank.
            for (int i = 0; i < tvs.size(); i++) {
                tvs.get(i).setText("");
            }

            for (int i = 0; i < length; i++) {
                tvs.get(i).setText("*");
            }
        }

        @Override
        public void ok(Object resultString) {
            // Only exactly six characters pass. Anything shorter, including null, reports a
            // "please enter the correct payment password" error to the listener and stops.
            if (!(null != resultString && resultString.toString().length() == 6)) {
                if (mBaseViewListener != null) {
                    mBaseViewListener.onError("请输入正确的支付密码");
                }
                return;
            }
            if (resultString != null && resultString.toString().length() <= 0) {
                return;
            }
            try {
                // With encryption on, the listener receives the encrypted form of the MD5 hash.
                // With it off, it receives the raw six-digit string.
                if(needEncrpt) {
                    String passwd = EncrptUtil.getMd5String("" + resultString);
                    resultString = PayInterface.onEncryptData(getContext(), userAccount, passwd);
                }
                if (mBaseViewListener != null) {
                    mBaseViewListener.onCompelete(resultString);
                }

            } catch (PayException e) {
                e.printStackTrace();
                showMessage(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                showMessage(e.getMessage());
            }
        }

        @Override
        public void cancel() {
            // Cancelling the keyboard is reported to the listener as a cancel with an empty
            // string.
            if (mBaseViewListener != null) {
                mBaseViewListener.onCancel("");
            }
        }
    };

    public void setNeedEncrpt(boolean needEncrpt) {
        this.needEncrpt = needEncrpt;
    }

    private void setTitleMessage(String msg) {
        if(!StringUtil.isEmpty(msg)) {
            title.setText(msg);
        }
    }

    /**
     * Blanks all six boxes and clears the keyboard's buffer so the password can be typed again,
     * for example after a failed attempt.
     */
    public void reset() {
        for(int i = 0; i < tvs.size(); i++) {
            tvs.get(i).setText("");
        }
        mKeyBoard.reset();
    }
}

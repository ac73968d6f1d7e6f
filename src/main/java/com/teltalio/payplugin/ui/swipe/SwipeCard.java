/*
 * Card-swipe screen shown while waiting for a reader. The setters for customer name, amount and
 * SwipeBaseUI must run before init, which fills the header and starts in the waiting state with
 * the card-number and device rows hidden. As the reader reports progress, putSucess switches the
 * state icon and reveals the device serial and card number rows, while setSwipeMessge replaces the
 * status text. showSelectModeDialog asks for chip or magnetic-stripe mode and passes the choice to
 * the SwipeBaseUI; onDestory closes the dialog and drops that reference.
 */
package com.teltalio.payplugin.ui.swipe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalio.payplugin.R;
import com.teltalio.payplugin.ui.BaseView;
import com.teltalio.payplugin.ui.SwipeBaseUI;
import com.teltalio.util.StringUtil;

/**
 * 刷卡界面: 显示商户、金额、设备状态,设备连接后选择芯片卡或磁条卡
 */
public class SwipeCard extends BaseView {
	private String customerName;
	private String amount;
	private SwipeBaseUI mBaseUI;

	/**
	 * These views are cached by init, and putSucess and setSwipeMessge use them, so calling either
	 * before init throws.
	 */
	private TextView tvCardNumber;
	private TextView tvDeviceSN;
	private TextView tvStateMsg;
	private ImageView ivDeviceState;

	private AlertDialog modeDialog;
	/**
	 * Selected dialog index, 0 for chip and 1 for stripe; it persists across showings because the
	 * dialog is built once and reused.
	 */
	private int selectMode = 0;

	public SwipeCard(Context context) {
		super(context);
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setBaseUI(SwipeBaseUI baseUI) {
		this.mBaseUI = baseUI;
	}

	@Override
	public void init() {
		View v = getContentView();
		TextView tvUserName = (TextView) v.findViewById(R.id.swipcard_username);
		TextView tvTransaction = (TextView) v.findViewById(R.id.swipcard_transaction);
		tvCardNumber = (TextView) v.findViewById(R.id.swipcard_carnumber);
		tvDeviceSN = (TextView) v.findViewById(R.id.swipcard_card_num);
		tvStateMsg = (TextView) v.findViewById(R.id.swipcard_state_msg);
		ivDeviceState = (ImageView) v.findViewById(R.id.swipcard_notice);

		tvUserName.setText(getContext().getString(R.string.swipcard_customername) + (customerName == null ? "" : customerName));
		// 查询余额等没有金额的交易不显示金额一行
		if (StringUtil.isEmpty(amount)) {
			v.findViewById(R.id.swipecard_transaction_layout).setVisibility(View.GONE);
		} else {
			tvTransaction.setText(getContext().getString(R.string.swipcard_dealmoney) + amount + " 元");
		}
		// The card-number and device rows stay hidden until putSucess has data for them.
		v.findViewById(R.id.swipe_carno_layout).setVisibility(View.GONE);
		v.findViewById(R.id.swipecard_device_layout).setVisibility(View.GONE);
		// Starting state is icon 1 with message 1; putSucess moves the icon to state 2.
		ivDeviceState.setImageResource(R.drawable.plugin_swipe_device_state_1);
		tvStateMsg.setText(R.string.swipcard_msg_1);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.plugin_swipcard;
	}

	/**
	 * 设备已连接(cardNumber 为空)或已读到卡号时调用
	 */
	public void putSucess(String cardNumber, String ksn) {
		ivDeviceState.setImageResource(R.drawable.plugin_swipe_device_state_2);
		// An empty serial leaves the device row untouched, so a serial shown earlier stays
		// visible.
		if (!StringUtil.isEmpty(ksn)) {
			getContentView().findViewById(R.id.swipecard_device_layout).setVisibility(View.VISIBLE);
			tvDeviceSN.setText(getContext().getString(R.string.swipcard_device_sn) + ksn);
		}
		if (!StringUtil.isEmpty(cardNumber)) {
			getContentView().findViewById(R.id.swipe_carno_layout).setVisibility(View.VISIBLE);
			tvCardNumber.setText(getContext().getString(R.string.swipcard_carnumber) + cardNumber);
		} else {
			// With no card number the reader has only connected, so the status text moves to
			// message 2 and the card row stays hidden.
			tvStateMsg.setText(R.string.swipcard_msg_2);
		}
	}

	public void setSwipeMessge(String msg) {
		tvStateMsg.setText(msg);
	}

	/**
	 * 选择卡片类型: 0 芯片卡, 1 磁条卡
	 */
	public void showSelectModeDialog() {
		// Built on the first call and reused, so later showings keep the last selection.
		if (modeDialog == null) {
			String[] items = new String[] {
					getContext().getString(R.string.swipcard_device_option_ic),
					getContext().getString(R.string.swipcard_device_option_mc) };
			modeDialog = new AlertDialog.Builder(getContext())
					.setTitle(R.string.swipcard_msg_3)
					.setSingleChoiceItems(items, selectMode, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only records the choice; nothing reaches mBaseUI until the positive
							// button is pressed.
							selectMode = which;
						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Without a SwipeBaseUI the chosen mode is dropped.
							if (mBaseUI != null) {
								mBaseUI.selectMode(selectMode);
							}
						}
					})
					.create();
			// Neither the back key nor an outside touch closes it, so the dialog closes only
			// through the positive button.
			modeDialog.setCancelable(false);
			modeDialog.setCanceledOnTouchOutside(false);
		}
		modeDialog.show();
	}

	@Override
	public void onDestory() {
		if (modeDialog != null && modeDialog.isShowing()) {
			modeDialog.dismiss();
		}
		// With the reference cleared, a later showSelectModeDialog builds a fresh dialog.
		modeDialog = null;
		mBaseUI = null;
		super.onDestory();
	}
}

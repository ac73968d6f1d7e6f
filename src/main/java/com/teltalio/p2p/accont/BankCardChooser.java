/*
 * Lets the deposit and withdrawal screens pick one of the member's valid bound bank cards and
 * shows the chosen card's bank and last four digits. The constructor shows the card saved in
 * SharedPreferenceUtils right away. load() then fetches the card list and keeps that card selected
 * if it is still listed, otherwise it picks the first card. choose() lets the user pick from the
 * loaded list. Every non-null choice is saved, and getBankCardID() reads the current choice.
 */
package com.teltalio.p2p.accont;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.BindBankCardEnity;
import com.teltalio.p2p.R;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值、提现页面选择银行卡：查询理财账户绑定的银行卡，显示所选卡的银行和卡号尾号，
 * 所选卡保存在 SharedPreferenceUtils 中，下次默认选中
 */
class BankCardChooser {

	/** 查询有效的银行卡 */
	private static final String CARD_STATUS = "1";

	private Activity activity;
	private TextView bankNameText;
	private TextView cardNumberText;
	/**
	 * Cards from the last successful load; empty until load() succeeds, and choose() refuses to
	 * open while it is empty.
	 */
	private List<BindBankCardEnity> cards = new ArrayList<BindBankCardEnity>();
	/**
	 * Currently shown card; null means no card, and then getBankCardID() returns "".
	 */
	private BindBankCardEnity card;
	/**
	 * Built on the first load() and reused by every later call.
	 */
	private P2PAsyncTask mLoadTask = null;

	BankCardChooser(Activity activity, TextView bankNameText, TextView cardNumberText) {
		this.activity = activity;
		this.bankNameText = bankNameText;
		this.cardNumberText = cardNumberText;
		// Shows the saved card before any network request, so the text views are filled even if
		// load() fails.
		show(SharedPreferenceUtils.getBankCardInfo(activity));
	}

	/** 所选银行卡ID，没有银行卡时为空 */
	String getBankCardID() {
		return card == null ? "" : card.getBankCardID();
	}

	void load() {
		if (mLoadTask == null) {
			mLoadTask = new P2PAsyncTask(activity) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						res = P2PNetworkInterface.P2PGetBankCard(activity, P2PApplication.baseUrl,
								P2PApplication.getCurrentUser().getMemberId(), CARD_STATUS);
					} catch (PayException e) {
						e.printStackTrace();
						// A PayException becomes a failed Response with flag 0, so onPosExcute has
						// a single error path.
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// On failure the previous card list and selection stay as they were.
					if (res.flag == 0) {
						showMsg(res.errorMsg);
						return;
					}
					// Cleared before parsing so a reload replaces the list instead of appending to
					// it.
					cards.clear();
					JSONObject data = (JSONObject) res.data;
					JSONArray array = data == null ? null : data.optJSONArray("Cards");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							BindBankCardEnity enity = BindBankCardEnity.onParseResponse(array.optJSONObject(i));
							if (enity != null) {
								cards.add(enity);
							}
						}
					}
					// 保留上次选择的卡，否则选第一张
					BindBankCardEnity selected = cards.isEmpty() ? null : cards.get(0);
					// A match on the current card's ID overrides the first-card default. If the
					// saved card is no longer returned, the first card wins; with no cards,
					// selected stays null and the prompt text is shown.
					for (BindBankCardEnity c : cards) {
						if (card != null && c.getBankCardID().equals(card.getBankCardID())) {
							selected = c;
						}
					}
					select(selected);
				}
			};
			mLoadTask.setMessage(activity.getResources().getString(R.string.load_));
		}
		mLoadTask.excute();
	}

	/** 多张卡时弹出选择 */
	void choose() {
		if (cards.isEmpty()) {
			showMsg(activity.getResources().getString(R.string.please_choice_bankcard));
			return;
		}
		String[] items = new String[cards.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = cards.get(i).getBankName() + " " + tail(cards.get(i).getBankCardNumber());
		}
		new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into items, which was built in the same order as cards, so it
				// maps straight back to the card.
				select(cards.get(which));
			}
		}).show();
	}

	private void select(BindBankCardEnity selected) {
		if (selected != null) {
			// A null choice is not saved, so the previously saved card stays in preferences.
			SharedPreferenceUtils.saveBankCardInfo(activity, selected);
		}
		show(selected);
	}

	private void show(BindBankCardEnity selected) {
		// Set even when null, so getBankCardID() and the text views always agree.
		card = selected;
		if (card == null) {
			bankNameText.setText(activity.getResources().getString(R.string.please_choice_bankcard));
			cardNumberText.setText("");
		} else {
			bankNameText.setText(card.getBankName());
			cardNumberText.setText(activity.getResources().getString(R.string._bankcard_end_code) + tail(card.getBankCardNumber()));
		}
	}

	/** 卡号后四位 */
	private static String tail(String cardNumber) {
		// Keeps the last four characters, e.g. "6222021234567890" gives "7890"; "123" is returned
		// whole and null gives "".
		if (cardNumber == null || cardNumber.length() <= 4) {
			return cardNumber == null ? "" : cardNumber;
		}
		return cardNumber.substring(cardNumber.length() - 4);
	}

	private void showMsg(String msg) {
		if (msg != null && msg.length() > 0) {
			Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
		}
	}
}

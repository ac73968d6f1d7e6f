/*
 * Lists the current member's valid bound bank cards. One form either binds a new card or edits a
 * tapped card, and each row can unbind its card after a confirm dialog. Every server call goes
 * through run(): it executes a Call in the task's doInBack and, when the response flag is
 * non-zero, calls done from onPosExcute. The editing field decides whether save() binds or alters
 * a card. A successful save clears the form and reloads the list; a successful unbind only reloads
 * it. bankCode comes from the bank picker or from the tapped card and is sent with the form.
 */
package com.teltalio.p2p.yjfastpayment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.BindBankCardEnity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.P2PAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的银行卡（账户页 type=2）：理财账户绑定的银行卡列表，点一张卡可修改，解绑；下方表单绑定新卡
 */
public class YJBankCardInfoActivity extends Base_Activity implements AdapterView.OnItemClickListener {

	/** 查询有效的银行卡 */
	private static final String CARD_STATUS = "1";
	/** 对私账户 */
	private static final String ACCOUNT_TYPE = "0";

	/**
	 * loadCards clears and refills this same list, so the adapter always reads the current cards.
	 */
	private List<BindBankCardEnity> cards = new ArrayList<BindBankCardEnity>();
	private CardAdapter adapter = new CardAdapter();
	private Button bankButton;
	/**
	 * Empty until a bank is picked or a card is tapped, and reset to empty after a successful
	 * save.
	 */
	private String bankCode = "";
	/** 正在修改的银行卡，绑定新卡时为 null */
	private BindBankCardEnity editing;
	/**
	 * onItemClick fills these fields index by index from its values array, and save's done clears
	 * them. The two arrays must keep the same order.
	 */
	private int[] fieldIds = { R.id.cardnumber, R.id.cardHolder, R.id.ids, R.id.mobile, R.id.province, R.id.city,
			R.id.bankSubName, R.id.bankFenName };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p2p_yj_bankcardinfo);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle(getResources().getString(R.string.bind_bank_card));
		ListView list = (ListView) findViewById(R.id.p2pBankCardList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		bankButton = (Button) findViewById(R.id.bankName);
		bankButton.setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		loadCards();
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bankName) {
			// The names and codes arrays are indexed by the same position. The codes array must be
			// at least as long as the names array.
			final String[] names = getResources().getStringArray(R.array.p2p_bank_names);
			new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					bankCode = getResources().getStringArray(R.array.p2p_bank_codes)[which];
					bankButton.setText(names[which]);
				}
			}).show();
		} else if (v.getId() == R.id.next) {
			// Hides the soft keyboard before starting the request.
			recoverKeyboard();
			save();
		} else {
			// All other clicks are passed to Base_Activity.
			super.onClick(v);
		}
	}

	/** 点一张卡：表单填入这张卡，确定时修改它 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// From here until a successful save, the form is in edit mode for this card. Tapping
		// another card switches to that card. Only a successful save sets editing back to null.
		editing = cards.get(position);
		bankCode = editing.getBankCode();
		bankButton.setText(editing.getBankName());
		String[] values = { editing.getBankCardNumber(), editing.getAccountName(), editing.getAccountUserID(),
				editing.getMobileNumber(), editing.getProvince(), editing.getCity(), editing.getBankSubName(),
				editing.getBankFenName() };
		for (int i = 0; i < fieldIds.length; i++) {
			((EditText) findViewById(fieldIds[i])).setText(values[i]);
		}
	}

	private void loadCards() {
		run(new Call() {
			public Response call() throws PayException {
				return P2PNetworkInterface.P2PGetBankCard(context, P2PApplication.baseUrl,
						P2PApplication.getCurrentUser().getMemberId(), CARD_STATUS);
			}

			public void done(Response res) {
				cards.clear();
				// If data is not a JSONObject or has no "Cards" array, the list stays empty.
				// Clearing first means a reload never duplicates cards.
				JSONArray list = res.data instanceof JSONObject ? ((JSONObject) res.data).optJSONArray("Cards") : null;
				for (int i = 0; list != null && i < list.length(); i++) {
					cards.add(BindBankCardEnity.onParseResponse(list.optJSONObject(i)));
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void save() {
		// Copies editing into a local variable when the request starts, so the call sees the card
		// chosen at that moment.
		final BindBankCardEnity card = editing;
		run(new Call() {
			public Response call() throws PayException {
				String memberId = P2PApplication.getCurrentUser().getMemberId();
				if (card == null) {
					// A new card is sent with the fixed ACCOUNT_TYPE. An edit sends the card's own
					// account type and ID instead.
					return P2PNetworkInterface.P2PBindingBankCard(context, P2PApplication.baseUrl, memberId, ACCOUNT_TYPE,
							bankCode, text(R.id.cardnumber), text(R.id.cardHolder), text(R.id.ids), text(R.id.bankSubName),
							text(R.id.bankFenName), text(R.id.province), text(R.id.city), text(R.id.mobile));
				}
				return P2PNetworkInterface.P2PAlterBankCard(context, P2PApplication.baseUrl, memberId, card.getBankCardID(),
						card.getAccountType(), bankCode, text(R.id.cardnumber), text(R.id.cardHolder), text(R.id.ids),
						text(R.id.bankFenName), text(R.id.bankSubName), text(R.id.province), text(R.id.city), text(R.id.mobile));
			}

			public void done(Response res) {
				// A successful save returns the form to bind mode with an empty bank choice.
				editing = null;
				bankCode = "";
				bankButton.setText(getResources().getString(R.string.please_choice));
				for (int id : fieldIds) {
					((EditText) findViewById(id)).setText("");
				}
				loadCards();
			}
		});
	}

	private void unbind(final BindBankCardEnity card) {
		// The prompt shows the bank name and the card's last four digits from tail().
		new AlertDialog.Builder(this).setMessage("解绑" + card.getBankName() + "尾号" + tail(card.getBankCardNumber()) + "？")
				.setPositiveButton(getResources().getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete request runs only after the user confirms. The cancel button
						// does nothing.
						run(new Call() {
							public Response call() throws PayException {
								return P2PNetworkInterface.P2PDelBankCard(context, P2PApplication.baseUrl,
										P2PApplication.getCurrentUser().getMemberId(), card.getBankCardID());
							}

							public void done(Response res) {
								loadCards();
							}
						});
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
	}

	/** 一次请求：后台线程发出，成功时 done，提示服务器或表单检查的信息 */
	private interface Call {
		Response call() throws PayException;

		/**
		 * Called only when the response flag is non-zero.
		 */
		void done(Response res);
	}

	private void run(final Call call) {
		P2PAsyncTask task = new P2PAsyncTask(this) {
			// doInBack always assigns res: either the server response or a Response with flag 0
			// and the exception's message.
			Response res = null;

			@Override
			public void doInBack() {
				try {
					res = call.call();
				} catch (PayException e) {
					e.printStackTrace();
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();
				// Any non-zero flag counts as success.
				if (res.flag != 0) {
					call.done(res);
				}
				// The message is shown on failure. On success it is also shown, after done, unless
				// it is exactly "请求完成", in which case nothing is shown.
				if (res.flag == 0 || !"请求完成".equals(res.errorMsg)) {
					showMsg(res.errorMsg);
				}
			}
		};
		task.setMessage(getResources().getString(R.string.load_));
		task.excute();
	}

	private static String tail(String cardNumber) {
		// Null is returned as is, and a number of four characters or fewer is returned unchanged.
		// Otherwise the last four characters are kept; for example, a 16-digit number ending in
		// 1234 gives "1234".
		return cardNumber == null || cardNumber.length() <= 4 ? cardNumber : cardNumber.substring(cardNumber.length() - 4);
	}

	private class CardAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cards.size();
		}

		@Override
		public Object getItem(int position) {
			return cards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The row layout is inflated only when there is no recycled view to reuse.
				convertView = getLayoutInflater().inflate(R.layout.p2p_yj_userbindbankcards_item, parent, false);
			}
			final BindBankCardEnity card = cards.get(position);
			((TextView) convertView.findViewById(R.id.p2pBankCardItemText)).setText(card.getBankName() + " "
					+ getResources().getString(R.string._bankcard_end_code) + tail(card.getBankCardNumber()));
			// The click listener is set again on every bind, so a recycled row unbinds the card
			// now at its position.
			convertView.findViewById(R.id.p2pBankCardItemDelete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					unbind(card);
				}
			});
			return convertView;
		}
	}
}

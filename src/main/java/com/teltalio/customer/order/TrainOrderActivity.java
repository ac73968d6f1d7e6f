/*
 * Train ticket version of the order screen. It parses a TrainOrder and lists the train, date,
 * stations, times, one row per passenger and the ticket status, then caches the ticketStatus and
 * status strings. Those two strings decide the confirm button's label, what doConfirm does and
 * which request onCompelete sends. Paying and refunding both go through the shared password
 * dialog, whose keypad reports back through the BaseViewListener callbacks. A successful request
 * reloads the order, which redraws the rows and re-evaluates the button.
 */
package com.teltalio.customer.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.Config;
import com.teltalio.customer.enty.Passenger;
import com.teltalio.customer.enty.order.BaseOrder;
import com.teltalio.customer.enty.order.TrainOrder;
import com.teltalio.pay.http.Response;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.payplugin.ui.BaseViewListener;
import com.teltalio.payplugin.ui.pay.InputPayPasswd;

import org.json.JSONObject;

public class TrainOrderActivity extends BaseOrderActivity implements
		BaseViewListener {
	@Override
	protected BaseOrder onParseResponse(Response res) {
		return new TrainOrder((JSONObject) res.data);
	}

	@Override
	protected void showOrderDetail() {
		super.showOrderDetail();
		ViewGroup viewGroup = this.getProductViewGroup();
		TextView view = (TextView) this.getItemView();
		String content = ((TrainOrder) order).getTrainCode();
		String html = "<font color=#1F1F1F>车次编号: </font><font color=#909090>"
				+ content + "</font>";
		view.setText(Html.fromHtml(html));
		viewGroup.addView(view);

		view = (TextView) this.getItemView();
		content = ((TrainOrder) order).getDate();
		view.setText(Html.fromHtml("<font color=#1F1F1F>出发日期: </font><font color=#909090>"
				+ content + "</font>"));
		viewGroup.addView(view);

		view = (TextView) this.getItemView();
		content = ((TrainOrder) order).getDptStation();
		view.setText(Html.fromHtml("<font color=#1F1F1F>出发车站: </font><font color=#909090>"
				+ content + "</font>"));
		viewGroup.addView(view);

		view = (TextView) this.getItemView();
		content = ((TrainOrder) order).getDptTime();
		view.setText(Html.fromHtml("<font color=#1F1F1F>出发时间: </font><font color=#909090>"
				+ content + "</font>"));
		viewGroup.addView(view);

		view = (TextView) this.getItemView();
		content = ((TrainOrder) order).getArrStation();
		view.setText(Html.fromHtml("<font color=#1F1F1F>到达车站: </font><font color=#909090>"
				+ content + "</font>"));
		viewGroup.addView(view);

		view = (TextView) this.getItemView();
		content = ((TrainOrder) order).getArrTime();
		view.setText(Html.fromHtml("<font color=#1F1F1F>到达时间: </font><font color=#909090>"
				+ content + "</font>"));
		viewGroup.addView(view);

		// A null or empty passenger list adds no passenger rows.
		if (((TrainOrder) order).getPassengers() != null
				&& ((TrainOrder) order).getPassengers().size() > 0) {
			for (int i = 0; i < ((TrainOrder) order).getPassengers().size(); i++) {
				Passenger p = (Passenger) ((TrainOrder) order).getPassengers().get(i);
				view = (TextView) this.getItemView();
				((TrainOrder) order).getArrTime();
				view.setText(Html
						.fromHtml("<font color=#1F1F1F>乘客姓名: </font><font color=#909090>"
								+ p.getName() + "</font>"));
				viewGroup.addView(view);
			}
		}

		view = (TextView) this.getItemView();
		// Cached for setConfirmText, doConfirm and onCompelete; both stay null until the first
		// display, so those methods rely on an order having been shown.
		ticketStatus = ((TrainOrder) order).getTicketStatus();
		status = ((TrainOrder) order).getStatus();
		content = ((TrainOrder) order).getTicketStatusName();
		view.setText(Html.fromHtml("<font color=#1F1F1F>出票状态: </font><font color=#909090>"
				+ content + "</font>"));
		viewGroup.addView(view);
		setConfirmText();
	}

	/**
	 * Sets the pay label when both values are "0" and the refund label when ticketStatus is "2";
	 * in any other state the label is left as it was, for example from an earlier load.
	 */
	private void setConfirmText() {
		if (ticketStatus.equals("0") && status.equals("0"))
			this.setConfirmText("立即支付");
		else if (ticketStatus.equals("2"))
			this.setConfirmText("申請退票");
	}

	@Override
	protected void doConfirm() {
		// Uses the same status test as setConfirmText, so the action matches the label; other
		// states fall back to the base doLeft.
		if (ticketStatus.equals("0") && status.equals("0"))
			payTicketOrder();// 支付车票
		else if (ticketStatus.equals("2"))
			refundTicket();// 退票
		else
			super.doConfirm();
	}

	private void refundTicket() {
		// This local dialog only asks for confirmation and is separate from the password dialog
		// held in the dlg field.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setTitle("退票提示");
		dlg.setMessage("確定退票?");
		// With a null listener the button still closes the dialog, so cancelling does nothing
		// else.
		dlg.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
		dlg.setButton(AlertDialog.BUTTON_POSITIVE, "確定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						TrainOrderActivity.this.showInputPwdDialog(
								TrainOrderActivity.this, "");
					}
				});
		dlg.show();
	}

	private void payTicketOrder() {
		showInputPwdDialog(this, "");
	}

	/**
	 * Sends the pay request with the entered password off the main thread. Any exception becomes a
	 * flag 0 response whose message is toasted, and success reloads the order so the new status
	 * updates the rows and the button.
	 */
	private void payOrder(final String passwd) {
		CustomerAsyncTask mTask = new CustomerAsyncTask(this) {
			Response res = null;

			@Override
			public void onPrepare() {
				this.setMessage("正在支付...");
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				try {
					res = TrainOrderActivity.this.getApi().trainTicketPayOrder(
							TrainOrderActivity.this,
							BaseApplication.getLoginUser().getCustomerID(),
							TrainOrderActivity.this.order.getOrderId(), passwd);
				} catch (Exception e) {
					e.printStackTrace();
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();
				if (res.flag == 0) {
					TrainOrderActivity.this.showToast(res.errorMsg);
				} else {
					TrainOrderActivity.this.refurshOrder();
				}
			}

		};
		mTask.excute();
	}

	/**
	 * Follows the same flow as payOrder but calls refundOrder, and on success shows a toast before
	 * the reload.
	 */
	private void refundOrder(final String passwd) {
		CustomerAsyncTask mTask = new CustomerAsyncTask(this) {
			Response res = null;

			@Override
			public void onPrepare() {
				this.setMessage("正在申请退票");
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				try {
					res = TrainOrderActivity.this.getApi().refundOrder(TrainOrderActivity.this,
							BaseApplication.getLoginUser().getCustomerID(),
							TrainOrderActivity.this.order.getOrderId(), passwd);
				} catch (Exception e) {
					e.printStackTrace();
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();
				if (res.flag == 0) {
					TrainOrderActivity.this.showToast(res.errorMsg);
				} else {
					TrainOrderActivity.this.showToast("申请提交成功,敬请等待处理!");
					TrainOrderActivity.this.refurshOrder();
				}
			}
		};
		mTask.excute();
	}

	/**
	 * Status strings from the last displayed TrainOrder.
	 */
	private String ticketStatus;
	private String status;
	/**
	 * Password dialog, created once and reused for both paying and refunding.
	 */
	private AlertDialog dlg;
	private InputPayPasswd keyBoard;

	/**
	 * The first call creates and shows the dialog, gets the keypad from getApi with this activity
	 * as its listener, and adds it at a size derived from Config._ScreenWidth; for example, 1080
	 * gives 1060 by 1100. Later calls show the same dialog and keypad again.
	 */
	private void showInputPwdDialog(Context context, String text) {
		if (dlg == null) {
			dlg = new AlertDialog.Builder(context).create();
			dlg.show();
			Window window = dlg.getWindow();
			keyBoard = (InputPayPasswd) getApi().getInputPayPasswd(context,
					TrainOrderActivity.this);

			window.addContentView(keyBoard.getContentView(),
					new ViewGroup.LayoutParams(Config._ScreenWidth - 20,
							Config._ScreenWidth + 20));
			window.setGravity(Gravity.CENTER);
		} else {
			dlg.show();
		}
	}

	@Override
	public void onError(Object o) {
		showToast(o.toString());
	}

	@Override
	public void onCompelete(Object o) {
		// The keypad result is used as the password, and the status test is repeated to choose pay
		// or refund, matching the action doConfirm started.
		String payPasswd = o.toString();
		dlg.dismiss();
		if (ticketStatus.equals("0") && status.equals("0"))
			payOrder(payPasswd);
		else if (ticketStatus.equals("2"))
			refundOrder(payPasswd);
	}

	@Override
	public void onCancel(Object o) {
		// Closes the password dialog without sending any request.
		dlg.dismiss();
	}
}

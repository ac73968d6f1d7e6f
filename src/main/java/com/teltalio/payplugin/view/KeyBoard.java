/*
 * Builds a grid of TextView keys in code and turns key presses into an input string. The
 * constructor asks the subclass for row and column counts, generateView creates the rows and gives
 * the delete and confirm positions fixed ids, and setContent labels the keys. Every press goes
 * through one shared click listener: digit keys append to number within maxLength, delete trims
 * the last character, and confirm passes resultString to the listener's ok. After every key except
 * confirm, dealInputText refreshes inputString and resultString and reports both.
 */
package com.teltalio.payplugin.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 键盘基类: getRowCounts() x getColumnCounts() 个按键,按键编号从左到右、从上到下。
 * 数字键把数字加到 number, 功能键用下面的固定 id 区分。每次按键后 dealInputText()
 * 计算 inputString/resultString 并通知 listener。
 */
public abstract class KeyBoard extends LinearLayout {

	/**
	 * These function-key ids are far above the grid indices 0..n-1 that the other keys use as ids,
	 * so the two never collide.
	 */
	protected static final int KEY_DELETE = 16773121;
	protected static final int KEY_CONFIRM = 16773122;
	protected static final int KEY_PLUS = 16773123;
	protected static final int KEY_MULTI = 16773125;
	protected static final int KEY_DOT = 16773126;

	public interface KeyBoradListener {
		/**
		 * @param input  输入的内容
		 * @param result 计算结果
		 */
		void onKeyBoardClick(String input, String result);

		void ok(Object result);

		void cancel();
	}

	/**
	 * One view per key, indexed row by row as row * columns + column.
	 */
	protected View[] keyWordViews;

	/**
	 * Characters typed so far; only the digit keys, del and reset change it.
	 */
	protected StringBuilder number = new StringBuilder();

	protected String inputString = "";

	protected String resultString = "";

	protected KeyBoradListener listener;

	/**
	 * Zero or less means no limit; the limit is checked only when a digit key is pressed.
	 */
	private int maxLength = 0;

	public KeyBoard(Context context) {
		super(context);
		initKeys();
	}

	public KeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		initKeys();
	}

	private void initKeys() {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.rgb(0xCC, 0xCC, 0xCC));
		// The array must be sized before generateView fills it and setContent reads it.
		keyWordViews = new View[getRowCounts() * getColumnCounts()];
		generateView();
		setContent();
	}

	/**
	 * These run from the KeyBoard constructor, before subclass fields are initialised, so
	 * implementations must not depend on those fields.
	 */
	protected abstract int getRowCounts();

	protected abstract int getColumnCounts();

	/**
	 * 设置每个按键的文字,默认数字键依次为 1-9, 第十个为 0
	 */
	protected void setContent() {
		// count advances only on digit keys, so in the 4 x 3 layout indices 0-8 get 1-9, index 9
		// is delete, index 10 gets 10 % 10 = 0 and index 11 is confirm.
		for (int i = 0, count = 1; i < keyWordViews.length; i++) {
			View view = keyWordViews[i];
			switch (view.getId()) {
			case KEY_DELETE:
				setDeleteTextView((TextView) view);
				break;
			case KEY_CONFIRM:
				setConfirmTextView((TextView) view);
				break;
			default:
				setKeyTextView((TextView) view, "" + (count++) % 10);
				break;
			}
		}
	}

	/**
	 * 生成按键,默认是数字键盘: 最后一行为 删除 0 确定
	 */
	protected void generateView() {
		int row = getRowCounts();
		int column = getColumnCounts();
		// The weights give each row an equal share of the height and each key an equal share of
		// its row.
		setWeightSum(row);
		for (int i = 0; i < row; i++) {
			LinearLayout mLinearLayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 0);
			lp.weight = 1;
			mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			mLinearLayout.setLayoutParams(lp);
			mLinearLayout.setWeightSum(column);
			for (int j = 0; j < column; j++) {
				int id = i * column + j;
				int tvID = id;
				// The third-from-last cell becomes delete and the last becomes confirm; for 4 x 3
				// these are indices 12 - 3 = 9 and 11.
				if (id == row * column - 3) {
					tvID = KEY_DELETE;
				} else if (id == row * column - 1) {
					tvID = KEY_CONFIRM;
				}
				TextView tv = getTextView(tvID);
				keyWordViews[id] = tv;
				mLinearLayout.addView(tv);
			}
			addView(mLinearLayout);
		}
	}

	protected TextView getTextView(int id) {
		TextView tv = new TextView(getContext());
		// Digit keys keep their grid index as their id, which sends them to the default branch of
		// the click listener.
		tv.setId(id);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		// The 1 px margins let the keyboard's grey background show as lines between keys.
		lp.setMargins(1, 1, 1, 1);
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		tv.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		// A pressed key shows a light grey fill; in every other state the key is white.
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.rgb(0xDD, 0xDD, 0xDD)));
		bg.addState(new int[] {}, new ColorDrawable(Color.WHITE));
		tv.setBackgroundDrawable(bg);
		tv.setClickable(true);
		tv.setOnClickListener(keyClickListener);
		return tv;
	}

	protected void setKeyTextView(TextView tv, String text) {
		tv.setText(text);
	}

	protected void setDeleteTextView(TextView tv) {
		tv.setText("删除");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	}

	protected void setConfirmTextView(TextView tv) {
		tv.setText("确定");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	}

	protected void setDotTextView(TextView tv) {
		tv.setText(".");
	}

	protected void setPlusTextView(TextView tv) {
		tv.setText("+");
	}

	protected void setMultiTextView(TextView tv) {
		tv.setText("X");
	}

	private OnClickListener keyClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case KEY_DELETE:
				del();
				break;
			case KEY_CONFIRM:
				if (listener != null) {
					listener.ok(resultString);
				}
				// Confirm returns before dealInputText, so it sends resultString as last computed
				// and does not trigger onKeyBoardClick.
				return;
			case KEY_PLUS:
				plus();
				break;
			case KEY_MULTI:
				multi();
				break;
			case KEY_DOT:
				dot();
				break;
			default:
				// The key's label text is appended. A press beyond maxLength adds nothing but
				// still leads to dealInputText and a listener call.
				if (maxLength <= 0 || number.length() < maxLength) {
					number.append(((TextView) v).getText());
				}
				break;
			}
			dealInputText();
		}
	};

	/**
	 * 默认输入和结果都是已输入的数字
	 */
	protected void dealInputText() {
		// Subclasses override this to compute a different result; the base passes the digits
		// through unchanged as both input and result.
		inputString = number.toString();
		resultString = inputString;
		if (listener != null) {
			listener.onKeyBoardClick(inputString, resultString);
		}
	}

	protected void del() {
		if (number.length() > 0) {
			number.deleteCharAt(number.length() - 1);
		}
	}

	/**
	 * Empty hooks for the dot, plus and multiply keys, which a subclass with those keys overrides.
	 */
	protected void dot() {
	}

	protected void addCommand(String command) {
	}

	protected void plus() {
	}

	protected void multi() {
	}

	public void setListener(KeyBoradListener listener) {
		this.listener = listener;
	}

	/**
	 * 最多输入的字符数, 0 为不限
	 */
	public void setMaxlength(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * 清空输入
	 */
	public void reset() {
		// Clears the state without calling the listener, so views fed by onKeyBoardClick keep
		// their last text until the next key press.
		number.delete(0, number.length());
		inputString = "";
		resultString = "";
	}
}

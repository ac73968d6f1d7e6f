/*
 * Implements a 5 by 3 money keypad that evaluates a chain of additions and multiplications. Digits
 * go into the number buffer, and + or X moves that buffer into numbers and the operator into
 * commands. dealInputText folds the lists strictly left to right with BigDecimal, with no operator
 * precedence, and passes the display text and the result to the listener. generateView assigns the
 * key ids by grid position, and setContent labels each key from its id.
 */
package com.teltalio.payplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class InputMoneyKeyBoard extends KeyBoard {

	public InputMoneyKeyBoard(Context context) {
		super(context);
	}

	public InputMoneyKeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private List<String> numbers = new ArrayList<String>();
	private List<String> commands = new ArrayList<String>();

	@Override
	protected int getRowCounts() {
		return 5;
	}

	@Override
	protected int getColumnCounts() {
		return 3;
	}

	@Override
	protected void setContent() {
		// count labels the digit keys in grid order, and % 10 turns the tenth key into 0. Cells 0
		// to 8 become 1 to 9, and cell 10 becomes 0.
		for (int i = 0, count = 1; i < keyWordViews.length; i++) {
			View view = keyWordViews[i];
			switch (view.getId()) {
			case KEY_DELETE:
				setDeleteTextView((TextView) view);
				break;
			case KEY_CONFIRM:
				setConfirmTextView((TextView) view);
				break;
			case KEY_DOT:
				setDotTextView((TextView) view);
				break;
			case KEY_PLUS:
				setPlusTextView((TextView) view);
				break;
			case KEY_MULTI:
				setMultiTextView((TextView) view);
				break;
			default:
				TextView view1 = (TextView) view;
				setKeyTextView(view1, "" + (count++) % 10);
				break;
			}
		}
	}

	@Override
	protected void generateView() {
		int row = getRowCounts();
		int column = getColumnCounts();

		setWeightSum(row);
		for (int i = 0; i < row; i++) {
			LinearLayout mLinearLayout = new LinearLayout(this.getContext());
			LinearLayout.LayoutParams mLinearLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mLinearLayoutParams.weight = 1;
			mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			mLinearLayout.setLayoutParams(mLinearLayoutParams);
			mLinearLayout.setWeightSum(column);
			for (int j = 0; j < column; j++) {
				// The id is the grid index, for example row 3, column 2 gives 11 and becomes
				// KEY_MULTI. Cells 9 and 11 to 14 are operator keys, and every other cell keeps
				// its index as a digit key.
				int id = i * column + j;
				int tvID = id;
				if (id == 9) {
					tvID = KEY_PLUS;
				} else if (id == 11) {
					tvID = KEY_MULTI;
				} else if (id == 12) {
					tvID = KEY_DELETE;
				} else if (id == 13) {
					tvID = KEY_DOT;
				} else if (id == 14) {
					tvID = KEY_CONFIRM;
				}
				TextView tv = getTextView(tvID);

				keyWordViews[id] = tv;
				mLinearLayout.addView(tv);
			}
			this.addView(mLinearLayout);
		}
	}

	@Override
	protected void dealInputText() {
		StringBuilder sb = new StringBuilder();
		// Double.MIN_VALUE marks that no stored number has been read yet, so the first entry in
		// numbers sets result instead of being combined.
		double lastN = Double.MIN_VALUE;
		String lastC = "";
		BigDecimal result = BigDecimal.ZERO;
		// Example: numbers "2","3", commands "+","X" and buffer "4" give 2, then 2+3=5, then
		// 5×4=20. The display text is "2.0+3.0X4" because stored numbers are appended as doubles.
		for (int i = 0; numbers.size() > 0 && i < numbers.size(); i++) {
			double n = Double.parseDouble(numbers.get(i));
			String c = commands.get(i);
			sb.append("" + n + c);
			if (lastN == Double.MIN_VALUE) {
				result = new BigDecimal(numbers.get(i));
			} else if (lastC.equals("+")) {
				result = result.add(new BigDecimal(numbers.get(i)));
			} else if (lastC.equals("X")) {
				result = result.multiply(new BigDecimal(numbers.get(i)));
			}
			lastN = n;
			lastC = c;
		}

		if (number.length() > 0) {
			sb.append("" + number);
			BigDecimal nowNumber = new BigDecimal(number.toString());
			if (lastC.equals("+")) {
				result = result.add(nowNumber);
			} else if (lastC.equals("X")) {
				result = result.multiply(nowNumber);
			} else {
				result = nowNumber;
			}
		}

		// toPlainString keeps large or small amounts out of exponent notation.
		resultString = result.toPlainString();
		inputString = sb.toString();

		if (listener != null) {
			listener.onKeyBoardClick(inputString, resultString);
		}
	}

	@Override
	protected void del() {
		// With an empty buffer, a delete removes the last operator and moves the number before it
		// back into the buffer for editing. Example: "12+" becomes the buffer "12".
		if (number.length() > 0) {
			number = number.deleteCharAt(number.length() - 1);
		} else if (commands.size() > 0) {
			commands.remove(commands.size() - 1);
			if (numbers.size() > 0) {
				number.append(numbers.remove(numbers.size() - 1));
			}
		}
	}

	@Override
	protected void dot() {
		String str = number.toString();
		// An empty buffer gets a leading "0.", and a second dot in the same number is ignored.
		if (str.length() == 0) {
			number.append("0.");
		}else if (!str.contains(".")) {
			number.append(".");
		}
	}

	@Override
	protected void addCommand(String command) {

		// An operator pressed with an empty buffer is ignored, which keeps numbers and commands
		// the same length. dealInputText relies on that when it reads commands.get(i).
		if (number.length() > 0) {
			commands.add(command);
			numbers.add(number.toString());
			number = number.delete(0, number.length());
		}
	}

	@Override
	protected void plus() {
		addCommand("+");
	}

	@Override
	protected void multi() {
		addCommand("X");
	}

	@Override
	public void reset() {
		// The base reset is followed by clearing the stored operands and operators kept by this
		// class.
		super.reset();
		commands.clear();
		numbers.clear();
	}
}

/*
 * Custom-draws one month as a 7-column, 6-row grid starting on Sunday. mMonth (midnight on the
 * 1st) drives both drawing and touch handling, and the two use the same geometry. onDraw maps day
 * to cell and onTouchEvent maps cell back to day. Days are compared with equals, so every Date
 * kept here is trimmed to midnight. The setters redraw after changing the limits or the selection.
 */
package com.teltalio.customer.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * 日历控件：一次显示一个月，点击标题两侧切换上/下月，点击日期回调 OnItemClick
 * 最小/最大日期之外的日子显示为灰色且不能点击
 */
public class CalendarView extends View {

	/**
	 * Called when a day is tapped, and by setInitDate when notify is true.
	 */
	public static interface OnItemClickListener {
		public void OnItemClick(Date date);
	}

	private static final String[] WEEKS = { "日", "一", "二", "三", "四", "五", "六" };
	/**
	 * Six rows fit any month: 31 days starting on Saturday fill index 6 through 36, which ends in
	 * row 5.
	 */
	private static final int ROWS = 6;

	private final int colorHeaderBg = Color.parseColor("#F2F2F2");
	private final int colorText = Color.parseColor("#333333");
	private final int colorWeekend = Color.parseColor("#E53935");
	private final int colorDisable = Color.parseColor("#C8C8C8");
	private final int colorSelect = Color.parseColor("#1E88E5");
	private final int colorLine = Color.parseColor("#E0E0E0");

	/**
	 * A single Paint is shared by all drawing, so color and size are set before each piece.
	 */
	private Paint mPaint;
	/**
	 * Pixels per dp. Every size below is a dp value times this.
	 */
	private float density;

	/** 当前显示月份的1号 */
	private Calendar mMonth;
	/** 选中的日期（当天0点） */
	private Date mSelectDate;
	/**
	 * Kept at midnight so that before and after compare whole days.
	 */
	private Date mMinDate;
	private Date mMaxDate;
	/**
	 * Taken once when the view is built.
	 */
	private Date mToday;
	private OnItemClickListener mListener;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// The selection starts on today, and the shown month is today's month.
		mToday = dayStart(new Date());
		mSelectDate = mToday;
		// Built from a midnight date, so mMonth sits at 00:00 on the 1st. The day dates made from
		// it in onDraw can then equal mSelectDate.
		mMonth = monthStart(mToday);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mListener = listener;
	}

	/** 可选的最早日期，null 为不限 */
	public void setMinDate(Date minDate) {
		// Trimmed to midnight, so the minimum day itself stays selectable.
		mMinDate = minDate == null ? null : dayStart(minDate);
		invalidate();
	}

	/** 可选的最晚日期，null 为不限 */
	public void setMaxDate(Date maxDate) {
		mMaxDate = maxDate == null ? null : dayStart(maxDate);
		invalidate();
	}

	/**
	 * 设置选中的日期并显示它所在的月份
	 * @param notify 为 true 时同时回调 OnItemClick
	 */
	public void setInitDate(Date date, boolean notify) {
		// date must not be null. It is not checked against the min and max dates.
		mSelectDate = dayStart(date);
		// Moves to the month of the new date, so it is visible.
		mMonth = monthStart(mSelectDate);
		invalidate();
		if (notify && mListener != null) {
			mListener.OnItemClick(mSelectDate);
		}
	}

	/**
	 * The three heights are in dp and are used by both drawing and touch handling.
	 */
	private float headerH() {
		return 48 * density;
	}

	private float weekH() {
		return 32 * density;
	}

	private float cellH() {
		return 44 * density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 320 dp wide by default.
		int w = resolveSize((int) (320 * density), widthMeasureSpec);
		// 48 + 32 + 44 * 6 = 344 dp high.
		int h = resolveSize((int) (headerH() + weekH() + cellH() * ROWS), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		// Seven equal columns. At 350 px wide, each cell is 50 px.
		float cellW = w / 7;
		float headerH = headerH();
		float weekH = weekH();
		float cellH = cellH();

		// 标题：年月和左右切换
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(colorHeaderBg);
		canvas.drawRect(0, 0, w, headerH, mPaint);
		mPaint.setTextSize(18 * density);
		mPaint.setColor(colorText);
		// MONTH counts from 0, hence the + 1.
		String title = mMonth.get(Calendar.YEAR) + "年" + (mMonth.get(Calendar.MONTH) + 1) + "月";
		drawText(canvas, title, w / 2, headerH / 2);
		// The arrows are grey when that direction cannot move, and onTouchEvent ignores them then.
		mPaint.setColor(canPrev() ? colorSelect : colorDisable);
		drawText(canvas, "〈", w / 8, headerH / 2);
		mPaint.setColor(canNext() ? colorSelect : colorDisable);
		drawText(canvas, "〉", w * 7 / 8, headerH / 2);

		// 星期
		mPaint.setTextSize(14 * density);
		// Sunday (0) and Saturday (6) use the weekend color.
		for (int i = 0; i < 7; i++) {
			mPaint.setColor(i == 0 || i == 6 ? colorWeekend : colorText);
			drawText(canvas, WEEKS[i], cellW * i + cellW / 2, headerH + weekH / 2);
		}
		mPaint.setColor(colorLine);
		canvas.drawLine(0, headerH + weekH, w, headerH + weekH, mPaint);

		// 日期
		mPaint.setTextSize(16 * density);
		// Sunday is 1 in DAY_OF_WEEK, so the offset is the number of blank cells before the 1st.
		// If the 1st is a Wednesday (4), the offset is 3.
		int offset = mMonth.get(Calendar.DAY_OF_WEEK) - 1;
		// Day count of the shown month, for example 28 or 29 in February.
		int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Works on a copy so that mMonth stays on the 1st.
		Calendar c = (Calendar) mMonth.clone();
		for (int day = 1; day <= days; day++) {
			c.set(Calendar.DAY_OF_MONTH, day);
			Date date = c.getTime();
			// Cell index from the top left. With offset 3, day 10 is index 12, which is row 1,
			// column 5.
			int index = offset + day - 1;
			int col = index % 7;
			int row = index / 7;
			float cx = cellW * col + cellW / 2;
			float cy = headerH + weekH + cellH * row + cellH / 2;
			boolean enable = isEnable(date);
			// The selected day wins over every other style, including grey, so a selection outside
			// the limits still shows as selected.
			if (date.equals(mSelectDate)) {
				mPaint.setColor(colorSelect);
				canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.42f, mPaint);
				mPaint.setColor(Color.WHITE);
			} else if (!enable) {
				mPaint.setColor(colorDisable);
			} else if (date.equals(mToday)) {
				mPaint.setColor(colorSelect);
			} else if (col == 0 || col == 6) {
				mPaint.setColor(colorWeekend);
			} else {
				mPaint.setColor(colorText);
			}
			drawText(canvas, String.valueOf(day), cx, cy);
		}
	}

	/** 以 (cx, cy) 为中心画文字 */
	private void drawText(Canvas canvas, String text, float cx, float cy) {
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Text is drawn from its baseline and ascent is negative, so this shift puts the glyphs'
		// middle at cy.
		canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Taking DOWN is what lets this view receive the UP that follows.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		// All other actions go to the default handling. Only UP acts as a tap.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		float w = getWidth();
		float top = headerH() + weekH();
		// Only the outer quarters of the header react: the left one goes back a month and the
		// right one goes forward.
		if (y < headerH()) {
			if (x < w / 4 && canPrev()) {
				mMonth.add(Calendar.MONTH, -1);
				invalidate();
			} else if (x > w * 3 / 4 && canNext()) {
				mMonth.add(Calendar.MONTH, 1);
				invalidate();
			}
		} else if (y >= top) {
			// A tap right of the last column can give col 7, which is rejected below.
			int col = (int) (x / (w / 7));
			int row = (int) ((y - top) / cellH());
			// Reverses the cell index. With offset 3, row 1 and col 5 give 7 + 5 - 3 + 1 = 10.
			// Blank cells give a day below 1 or above the month's last day.
			int day = row * 7 + col - (mMonth.get(Calendar.DAY_OF_WEEK) - 1) + 1;
			// Days outside 1 through the last day of the month are ignored.
			if (col < 7 && day >= 1 && day <= mMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				Calendar c = (Calendar) mMonth.clone();
				c.set(Calendar.DAY_OF_MONTH, day);
				Date date = c.getTime();
				// Taps on days outside the min and max do nothing, and the listener is not called.
				if (isEnable(date)) {
					mSelectDate = date;
					invalidate();
					if (mListener != null) {
						mListener.OnItemClick(date);
					}
				}
			}
		}
		// Returns true for every UP, even one that misses.
		return true;
	}

	private boolean isEnable(Date date) {
		if (mMinDate != null && date.before(mMinDate)) {
			return false;
		}
		if (mMaxDate != null && date.after(mMaxDate)) {
			return false;
		}
		return true;
	}

	/** 上个月还有可选的日子 */
	private boolean canPrev() {
		// True when the 1st of the shown month is after mMinDate, so the day before it, in the
		// previous month, is selectable.
		return mMinDate == null || mMonth.getTime().after(mMinDate);
	}

	/** 下个月还有可选的日子 */
	private boolean canNext() {
		// Compares the 1st of the next month with mMaxDate. With a max of Mar 15 while showing
		// March, Apr 1 is later, so there is no next.
		if (mMaxDate == null) {
			return true;
		}
		Calendar next = (Calendar) mMonth.clone();
		next.add(Calendar.MONTH, 1);
		return !next.getTime().after(mMaxDate);
	}

	/**
	 * Clears the time of day in the default time zone, so two moments on the same day give equal
	 * Dates.
	 */
	private static Date dayStart(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Keeps the time of day of the input and sets only the day to 1.
	 */
	private static Calendar monthStart(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c;
	}
}

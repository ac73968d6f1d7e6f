/*
 * Renders a receipt-style image into a white RGB_565 working bitmap that is a fixed width and 3000
 * pixels tall. The field y is a shared cursor: every draw method paints at it and then moves it
 * down. Callers add titles, wrapped text, rules, blank space and scaled images in reading order.
 * They then call getBitmap to copy out only the rows that were used, and clear resets the pixels
 * and the cursor so the object can be reused.
 */
package com.teltalio.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;

public class TicketUtil {
	private int width = 720;
	/**
	 * Height of the working bitmap; anything drawn below this row falls outside it.
	 */
	private int height = 3000;
	/**
	 * Vertical cursor in pixels; text is drawn with this as its baseline.
	 */
	private int y = 0;
	private int padding = 10;
	private Canvas canvas;
	private Bitmap bitmap = null;
	private Paint mPaint = null;
	private int DefaultTextSize = 38;
	private int DefaultLineHeight = 48;
	
	/**
	 * Only the width is chosen by the caller. The paint is shared by all draw methods and starts
	 * black, anti-aliased and filled, at the default text size.
	 */
	public TicketUtil(int pWidth){
		this.width = pWidth;
		this.bitmap = Bitmap.createBitmap(width, height, Config.RGB_565);
		this.bitmap.eraseColor(Color.WHITE);
		this.canvas = new Canvas(bitmap);
		this.mPaint = new Paint();
		this.mPaint.setColor(Color.BLACK);
		this.mPaint.setAntiAlias(true);
		this.mPaint.setStrokeJoin(Paint.Join.ROUND);
		this.mPaint.setDither(true);
		this.mPaint.setStyle(Style.FILL);
		this.mPaint.setStrokeJoin(Paint.Join.ROUND);
		this.mPaint.setStrokeWidth(2f);
		this.mPaint.setStrokeCap(Paint.Cap.ROUND);
		this.mPaint.setTextSize(DefaultTextSize);
	}
	
	/**
	 * The overloads chain from most to least specific, each setting one paint property before
	 * delegating. All styling therefore ends in drawText(String), which restores the defaults
	 * afterwards.
	 */
	public void drawText(String context,int size,boolean bold,Align align){
		this.mPaint.setTextAlign(align);
		drawText(context, size, bold);
	}
	
	public void drawText(String context,int size,boolean bold){
		this.mPaint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		drawText(context, size);
	}
	
	public void drawText(String context,int size){
		this.mPaint.setTextSize(size);
		drawText(context);
	}
	
	/**
	 * Draws the whole string centred on the page as one line with no wrapping, then restores the
	 * default size, typeface and left alignment.
	 */
	public void drawTitle(String context,int size){
		this.mPaint.setTextSize(size);
		this.mPaint.setTextAlign(Align.CENTER);
		this.mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		Rect rect = new Rect();
		// The line advance is based on the bounds of the first character only.
		this.mPaint.getTextBounds(context, 0, 1, rect);
		int x = this.width/2;
		canvas.drawText(context, x, y, mPaint);
		y += rect.height() + 20;
		this.mPaint.setTextSize(DefaultTextSize);
		this.mPaint.setTypeface(Typeface.DEFAULT);
		this.mPaint.setTextAlign(Align.LEFT);
	}
	
	/**
	 * Uses whatever size, typeface and alignment the paint currently holds, then resets them, so
	 * styles set by the overloads apply to one call only.
	 */
	public void drawText(String context) {
		Rect rect = new Rect();
		int tempW = 0,w =0,h = 0;
		// Draw character by character, wrapping to a new line when the row is full
		for(int index = 0;index < context.length();){
			char text = context.charAt(index++);
			mPaint.getTextBounds(String.valueOf(text), 0, 1, rect); 
			w = rect.width();
			h = rect.height();
			canvas.drawText(String.valueOf(text), padding + tempW, y, mPaint);
			// Characters are placed by their ink bounds plus a 2-pixel gap, not by the font's
			// advance width.
			tempW += w + 2;
			// With width 720 and padding 10, the row wraps once tempW reaches 690; the step down
			// uses the height of the character just drawn.
			if (padding + tempW >= width - padding * 2) {
				tempW = 0;
				y += h + 20;
			}
		}
		// Moves below the last row; for an empty string h stays 0, so y still advances by 20.
		y += h + 20;
		this.mPaint.setTextSize(DefaultTextSize);
		this.mPaint.setTypeface(Typeface.DEFAULT);
		this.mPaint.setTextAlign(Align.LEFT);
	}
	
	public void drawLine(){
		// The rule runs from padding to width minus padding, dropping 2 pixels across its length,
		// and a full line height is then skipped.
		canvas.drawLine(padding, y, width - padding, y + 2, mPaint);
		y += DefaultLineHeight;
	}
	
	public void drawSpace(){
		y += DefaultLineHeight;
	}
	
	/**
	 * Scales bm to height h keeping its aspect ratio, narrows it to the printable width if needed,
	 * and centres it. With width 720, a 400x200 image at h 100 becomes 200x100 at left 260. A
	 * 1000x100 image at h 100 would be 1000 wide, so it is cut to 700x70.
	 */
	public void drawBitmap(Bitmap bm,int h){
		Rect srcRect = new Rect();
		srcRect.left = 0;
		srcRect.top = 0;
		srcRect.right = bm.getWidth();
		srcRect.bottom = bm.getHeight();
		int w = width - padding * 2;
		int dstRectWidth = srcRect.right * h / srcRect.bottom;
		int dstRectHeight = h;
		if(dstRectWidth > w){
			dstRectWidth = w;
			dstRectHeight = srcRect.bottom * dstRectWidth / srcRect.right;
		}
		Rect dstRect = new Rect(srcRect);
		dstRect.top = y;
		dstRect.left = padding + (w - dstRectWidth) / 2;
		dstRect.right = dstRect.left + dstRectWidth;
		dstRect.bottom = dstRect.top + dstRectHeight;
		canvas.drawBitmap(bm, srcRect, dstRect, mPaint);
		y += dstRectHeight;
	}
	
	/**
	 * Only the pixels and the cursor are reset; the paint state is left as it is.
	 */
	public void clear(){
		bitmap.eraseColor(Color.WHITE);
		y = 0;
	}
	
	/**
	 * Copies rows 0 to y plus twice the padding into a new bitmap of that height; the working
	 * bitmap stays available for further drawing.
	 */
	public Bitmap getBitmap(){
		if(this.height <= this.y) this.height = y;
		int h = y + padding * 2;
		Bitmap result = Bitmap.createBitmap(this.width, h, Config.RGB_565);
		result.eraseColor(Color.WHITE);
		Canvas c = new Canvas(result);
		Rect srcRect = new Rect();
		srcRect.left = 0;
		srcRect.top = 0;
		srcRect.right = this.width;
		srcRect.bottom = h;
		this.mPaint.setStrokeWidth(5f);
		c.drawBitmap(this.bitmap, srcRect, srcRect, mPaint);
		c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG));
		return result;
	}
}

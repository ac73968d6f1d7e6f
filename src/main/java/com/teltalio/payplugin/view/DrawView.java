/*
 * Provides a signature pad on a SurfaceView. Touch events extend a single Path, and each accepted
 * point redraws that path into a white offscreen bitmap, which is then copied to the surface.
 * dirtyRect grows to cover every handled touch point. getBitmap crops the offscreen bitmap to that
 * area plus margins, or returns null if nothing was drawn since creation or the last clean. The
 * offscreen bitmap is created in surfaceCreated only when the view has a nonzero size, and draw,
 * clean and getBitmap all read it.
 */
package com.teltalio.payplugin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class DrawView extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder mHolder;
	/**
	 * draw sets this to true, so clean and surfaceCreated reset it to false after their own draw
	 * calls.
	 */
	private boolean hasDraw = false;
	private static final float STROKE_WIDTH = 12f;
	private static final float HALF_STROKE_WIDTH = STROKE_WIDTH / 2f;
	private Paint paint = new Paint();
	private Path path = new Path();
	private float lastTouchX;
	private float lastTouchY;
	/**
	 * Starts with left set to width and top set to height in surfaceCreated, while right and
	 * bottom start at 0. The first point then becomes all four edges: a touch at (100, 40) gives
	 * 100..100 by 40..40.
	 */
	private final RectF dirtyRect = new RectF();
	private Context context;
	private int width;
	private int height;
	private Bitmap bitmap;

	/**
	 * Also used as the crop margin around dirtyRect in getBitmap.
	 */
	private final static float TOUCH_MOVE_DIFF = 4;

	public DrawView(Context context) {
		super(context);
		init(context);
	}

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		mHolder = getHolder();
		mHolder.addCallback(this);
		setFocusable(true);
		mHolder.setFormat(PixelFormat.TRANSLUCENT);
		setFocusableInTouchMode(true);

		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(STROKE_WIDTH);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float eventX = event.getX();
		float eventY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = eventX;
			lastTouchY = eventY;
			// A press only records the start point. Nothing is rendered until a later event lands
			// at least 4 px away, so a tap on its own leaves the pad blank.
			path.moveTo(eventX, eventY);
			path.lineTo(eventX, eventY);
			break;

		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// A segment is added only when X or Y changes by at least 4 px since the last added
			// point. A move of dx 2, dy 2 is skipped.
			if ((Math.abs(eventX - lastTouchX) < TOUCH_MOVE_DIFF)
					&& (Math.abs(eventY - lastTouchY) < TOUCH_MOVE_DIFF)) {
				break;
			}
			path.lineTo(eventX, eventY);
			lastTouchX = eventX;
			lastTouchY = eventY;
			draw();
			break;

		default:
			return false;
		}
		// The rectangle grows for every handled event, including presses and moves skipped as too
		// small.
		resetDirtyRect(eventX, eventY);
		return true;
	}

	private void draw() {
		// The redraw area is padded by half the stroke width so the round caps at the edges are
		// repainted.
		invalidate((int) (dirtyRect.left - HALF_STROKE_WIDTH),
				(int) (dirtyRect.top - HALF_STROKE_WIDTH),
				(int) (dirtyRect.right + HALF_STROKE_WIDTH),
				(int) (dirtyRect.bottom + HALF_STROKE_WIDTH));

		// The whole path is redrawn onto the bitmap each time. Earlier segments are painted over
		// identically, so the bitmap always holds the full stroke history.
		Canvas c = new Canvas(bitmap);
		hasDraw = true;
		c.drawPath(path, paint);

		// lockCanvas can return null when the surface is not ready. In that case only the
		// offscreen bitmap is updated.
		Canvas canvas = mHolder.lockCanvas();

		if (canvas != null) {
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(bitmap, 0, 0, null);
			mHolder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Clears the bitmap and path, pushes a blank frame to the surface, and then clears hasDraw,
	 * which draw had set.
	 */
	public void clean() {
		invalidate();
		bitmap.eraseColor(Color.WHITE);
		path.reset();
		draw();
		hasDraw = false;
	}

	public Bitmap getBitmap() {
		if (!hasDraw) {
			return null;
		}

		// Example: dirtyRect 100..300 by 50..150 gives a 220 by 140 bitmap. The source 96..304 by
		// 46..154 maps to 0..208 by 0..108, leaving white strips of 12 px on the right and 32 px
		// at the bottom.
		Bitmap bitmap = Bitmap.createBitmap((int) dirtyRect.width() + 20,
				(int) dirtyRect.height() + 40, Bitmap.Config.RGB_565);
		bitmap.eraseColor(Color.WHITE);

		Canvas c = new Canvas(bitmap);

		Rect srcRect = new Rect();

		srcRect.left = (int) (dirtyRect.left - TOUCH_MOVE_DIFF);
		srcRect.top = (int) (dirtyRect.top - TOUCH_MOVE_DIFF);

		srcRect.right = (int) (dirtyRect.right + TOUCH_MOVE_DIFF);
		srcRect.bottom = (int) (dirtyRect.bottom + TOUCH_MOVE_DIFF);

		Rect dst = new Rect();

		dst.left = 0;
		dst.top = 0;

		dst.right = srcRect.right - srcRect.left;
		dst.bottom = srcRect.bottom - srcRect.top;

		c.drawBitmap(this.bitmap, srcRect, dst, null);

		return bitmap;
	}

	private void resetDirtyRect(float eventX, float eventY) {
		dirtyRect.left = Math.min(dirtyRect.left, eventX);
		dirtyRect.right = Math.max(dirtyRect.right, eventX);
		dirtyRect.top = Math.min(dirtyRect.top, eventY);
		dirtyRect.bottom = Math.max(dirtyRect.bottom, eventY);

		Log.i("DrawView", "dirtyRect.left,:" + dirtyRect.left + ",eventX:"
				+ eventX + ",dirtyRect.right:" + dirtyRect.right
				+ ",dirtyRect.top:" + dirtyRect.top + ",dirtyRect.bottom:"
				+ dirtyRect.bottom + ",eventY:" + eventY);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		width = getWidth();
		height = getHeight();
		// A zero-size view gets no bitmap, so the other methods have nothing to draw into.
		if (width == 0 || height == 0) {
			return;
		}
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		bitmap.eraseColor(Color.WHITE);
		dirtyRect.left = width;
		dirtyRect.top = height;
		draw();
		// The draw above sets hasDraw, so it is cleared again because the pad is still empty.
		hasDraw = false;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
}

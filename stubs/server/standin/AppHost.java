/*
 * Stand-in for the device that hosts the app: Robolectric plays Android, and this class drives it
 * the way the device would. It runs the main looper while the app's background threads finish,
 * plays LocalActivityManager for the main screen's TabActivity (Robolectric's TabHost records tabs
 * but starts no tab activity: here the current tab's activity is started from its intent and its
 * window is put into the tab content, as LocalActivityManager does), reads the texts on screen,
 * taps views, plays the camera (it returns a photo for the camera intent, and writes it to the
 * intent's EXTRA_OUTPUT file when one is named) and the audio jack (it
 * plugs the Newland reader stand-in in), and draws the screen to a PNG. Used by the tests and by
 * AppStart.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import com.newland.impl.DeviceControllerImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

public class AppHost {
	/**
	 * Runs the main looper, letting the clock advance, until the condition holds.
	 */
	public static void runUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper for a while of real time, so background work can post its results. */
	public static void settle(long ms) throws Exception {
		final long end = System.currentTimeMillis() + ms;
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() >= end;
			}
		}, ms + 1000);
	}

	/** The activity that the given one started last, created, resumed and shown. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
		}
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/**
	 * Starts the current tab's activity from its intent and shows its window in the tab content.
	 */
	public static Activity showTab(TabActivity tabs) throws Exception {
		Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity child = Robolectric.buildActivity(type, intent).create().start().resume().get();
		FrameLayout content = (FrameLayout) tabs.findViewById(android.R.id.tabcontent);
		content.removeAllViews();
		View window = child.getWindow().getDecorView();
		content.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ShadowLooper.idleMainLooper();
		return child;
	}

	/** The visible views of the given type, in layout order. */
	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	/** Sets the device's clock to the real time (Robolectric's starts at 1970), as a device's is. */
	public static void useRealClock() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	/** Taps the visible button (else the first visible view, or the tile holding it) that shows the given text. */
	public static void click(Activity activity, String text) {
		layout(activity);
		List<TextView> candidates = new ArrayList<TextView>(views(activity.getWindow().getDecorView(), Button.class));
		candidates.addAll(views(activity.getWindow().getDecorView(), TextView.class));
		for (TextView view : candidates) {
			if (view.getText().toString().equals(text)) {
				View target = view;
				while (!target.isClickable() && target.getParent() instanceof View) {
					target = (View) target.getParent();
				}
				target.performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no view shows " + text);
	}

	/** Taps the list row that shows the given text. */
	public static void pick(Activity activity, String text) {
		layout(activity);
		for (ListView list : views(activity.getWindow().getDecorView(), ListView.class)) {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (texts(list.getChildAt(i)).contains(text)) {
					int position = list.getFirstVisiblePosition() + i;
					list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
					ShadowLooper.idleMainLooper();
					return;
				}
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Hands the result of a finished activity back to the one that started it for a result. */
	public static void returnResult(Activity parent, Activity child) {
		if (!child.isFinishing()) {
			throw new AssertionError(child.getClass().getSimpleName() + " has not finished");
		}
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** The camera: answers the camera intent the activity started last with a photo of one colour. */
	public static void takePhoto(Activity activity, int color) {
		Intent camera = shadowOf(activity).getNextStartedActivity();
		if (camera == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) {
			throw new AssertionError("expected the camera to start, got " + camera);
		}
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		android.net.Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (output != null) {
			// A camera given EXTRA_OUTPUT writes the photo there.
			try {
				new File(output.getPath()).getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(output.getPath());
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}

	/**
	 * Plugs the reader with the given serial and main key into the audio jack of the screen that
	 * waits for it. The plug is told by a plain broadcast: Robolectric hands a sticky one to a
	 * receiver inside its registration, before the reader's driver is set up, where a device posts it.
	 */
	public static void plugReader(String serial, String mainKey) {
		DeviceControllerImpl.plugIn(serial, mainKey);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
				.putExtra("state", 1).putExtra("microphone", 1));
	}

	/**
	 * The window's surfaces: lays the screen out and tells each visible SurfaceView's callbacks that
	 * its surface is created, as a device's window manager does (Robolectric makes no surfaces).
	 */
	public static void createSurfaces(Activity activity) {
		layout(activity);
		for (SurfaceView view : views(activity.getWindow().getDecorView(), SurfaceView.class)) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				callback.surfaceCreated(holder);
			}
		}
	}

	/** The texts of the visible text views, in layout order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (text.length() > 0) {
				texts.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Measures and lays the activity's window out at the screen size, as the window manager does; answers its root. */
	public static View layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		return root;
	}

	/** Lays the activity's window out at the screen size and draws it to a PNG file. */
	public static void screenshot(Activity activity, File file) throws IOException {
		View root = layout(activity);
		int width = root.getWidth();
		int height = root.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}

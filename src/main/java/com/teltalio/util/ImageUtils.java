package com.teltalio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageUtils {
	private static final String TAG = "ImageManager";
	private static ImageUtils instance;

	/**
	 * Creates the instance on the first call and keeps that call's Context; Context arguments on
	 * later calls are ignored.
	 */
	public static ImageUtils getInstace(Context context) {
		if (instance == null) {
			instance = new ImageUtils(context);
		}
		return instance;
	}

	/**
	 * Counted in bytes through Cache.sizeOf: 10 × 1024 × 1024 = 10485760.
	 */
	private static final int IMAGE_CAHCE_MAX = 1024 * 1024 * 10;
	/**
	 * Default decode bounds used by display(ImageView, String).
	 */
	private static int IMAGE_MAX_WIDTH = 480;
	private static int IMAGE_MAX_HEIGHT = 800;
	private static int DEFAULT_IMAGEID = -1;
	private static int ERROR_IMAGEID = -1;

	private RequestQueue mQueue = null;
	private ImageLoader mImageLoader;
	private Cache mCache = null;
	private List<ImageContainer> ics = new ArrayList<ImageLoader.ImageContainer>();
	private Context mContext;

	private Map<String, SoftReference<Bitmap>> mBitmapCache = new HashMap<String, SoftReference<Bitmap>>();

	private ImageUtils(Context context) {
		mContext = context;
		mQueue = Volley.newRequestQueue(mContext);
		mCache = new Cache(IMAGE_CAHCE_MAX);
		mImageLoader = new ImageLoader(mQueue, mCache);
	}

	public void clear() {
		mCache.clear();
	}

	public void display(ImageView imageView, String url) {

		display(imageView, url, IMAGE_MAX_WIDTH, IMAGE_MAX_HEIGHT);
	}

	public void display(ImageView imageView, String url, int maxWidth,
			int maxHeight, int defaultResId) {

		LogUtil.log(TAG, url);
		// -1 is passed as both the placeholder and the error image of this listener.
		ImageListener listener = ImageLoader.getImageListener(imageView,
				DEFAULT_IMAGEID, ERROR_IMAGEID);
		try {
			if (url == null || url.length() <= 0
					|| !(url.startsWith("http://") || url.startsWith("HTTP://"))) {
				throw new Exception(url);
			}

			URL mURL = new URL(url);
			// URL.openConnection only creates the connection object; the IOException branch below
			// catches what it throws.
			mURL.openConnection();
			ImageContainer ic = mImageLoader
					.get(url, listener, maxWidth, maxHeight);
			// Containers are kept so cancel and cancelAll can reach them. Entries leave the list
			// through those two methods, or once their image has loaded.
			removeFinished();
			ics.add(ic);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			LogUtil.log(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffdURL:" + url);
			// When the URL is rejected or malformed, the view shows defaultResId instead.
			imageView.setImageResource(defaultResId);
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.log(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffdURL:" + url);
			imageView.setImageResource(defaultResId);
		} catch (Exception e) {
			e.printStackTrace();
			imageView.setImageResource(defaultResId);
		}

	}

	public void display(ImageView imageView, String url, int maxWidth,
			int maxHeight) {
		display(imageView, url, maxWidth, maxHeight, DEFAULT_IMAGEID);
	}

	public void display(ImageLoader.ImageListener listener, String url,
			int maxWidth, int maxHeight) {

		LogUtil.log(TAG, url);
		try {
			if (url == null || url.length() <= 0
					|| !(url.startsWith("http://") || url.startsWith("HTTP://"))) {
				throw new Exception(url);
			}

			URL mURL = new URL(url);
			mURL.openConnection();
			ImageContainer ic = mImageLoader
					.get(url, listener, maxWidth, maxHeight);
			removeFinished();
			ics.add(ic);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			LogUtil.log(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffdURL:" + url);
			// Failures go to the caller's listener wrapped in VolleyError, so a bad URL and a
			// failed load take the same error path.
			listener.onErrorResponse(new VolleyError(e));
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.log(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffdURL:" + url);
			listener.onErrorResponse(new VolleyError(e));
		} catch (Exception e) {

			e.printStackTrace();
			listener.onErrorResponse(new VolleyError(e));
		}

	}

	public void cancel(String url) {

		for (ImageContainer ic : ics) {

			// Compares against the exact string that was passed to get, and only the first match
			// is cancelled.
			if (ic.getRequestUrl().equals(url)) {

				ic.cancelRequest();
				this.ics.remove(ic);
				// Leaving right after remove avoids the ConcurrentModificationException the
				// for-each iterator would throw on its next step.
				break;
			}
		}

	}

	public void cancelAll() {

		for (ImageContainer ic : ics) {

			ic.cancelRequest();
		}
		// Every tracked request is cancelled before the list is emptied, so none stays reachable
		// afterwards.
		ics.clear();
	}

	/**
	 * A container that holds a bitmap has finished, and Iterator.remove drops it without breaking
	 * the loop; containers still loading or failed stay in the list.
	 */
	private void removeFinished() {
		Iterator<ImageContainer> it = ics.iterator();
		while (it.hasNext()) {
			if (it.next().getBitmap() != null) {
				it.remove();
			}
		}
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public class Cache implements ImageLoader.ImageCache {

		private LruCache<String, Bitmap> mCache;

		public Cache(int max) {

			mCache = new LruCache<String, Bitmap>(max) {

				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// This makes the LRU limit a byte budget. A 480×800 ARGB_8888 bitmap has 1920
					// row bytes, so it takes 1920 × 800 = 1536000 bytes, and six fit in 10485760.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}

		@Override
		public Bitmap getBitmap(String url) {

			return mCache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mCache.put(url, bitmap);
		}

		public void clear() {
			mCache.evictAll();

		}
	}

	public void putCache(String bitmapName, Bitmap bitmap) {
		if (mBitmapCache.containsKey(bitmapName)) {
			SoftReference<Bitmap> cache = mBitmapCache.get(bitmapName);
			// A new soft reference is stored only when the old one was cleared by the garbage
			// collector or holds a bitmap that is not equal to this one.
			if (cache.get() == null || !cache.get().equals(bitmap)) {
				mBitmapCache.put(bitmapName, new SoftReference<Bitmap>(bitmap));
			}
		} else {
			SoftReference<Bitmap> cache = new SoftReference<Bitmap>(bitmap);
			mBitmapCache.put(bitmapName, cache);
		}
	}

	public Bitmap getBitmap(String bitmapName) {
		if (mBitmapCache.containsKey(bitmapName)) {
			// Returns null both for unknown names and for entries whose bitmap has been reclaimed.
			return mBitmapCache.get(bitmapName).get();
		} else {
			return null;
		}
	}

	public void clearCache() {
		Iterator<SoftReference<Bitmap>> it = mBitmapCache.values().iterator();
		SoftReference<Bitmap> sf = null;
		while (it.hasNext()) {
			sf = it.next();
			// Each reference is cleared before the map is emptied, so other holders of these
			// SoftReference objects also see null.
			sf.clear();
		}
		mBitmapCache.clear();
	}
}

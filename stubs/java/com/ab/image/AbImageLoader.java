package com.ab.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Stands in for AndBase's com.ab.image.AbImageLoader, which no package registry serves. It keeps
 * the members the app calls and hands the download and the memory cache on to Volley's
 * ImageLoader. A max width/height of 0 means the picture keeps its own size.
 */
public class AbImageLoader {

	private static RequestQueue mQueue;
	private static ImageLoader mLoader;

	private int loadingImage;
	private int errorImage;
	private int emptyImage;
	private int maxWidth;
	private int maxHeight;

	private AbImageLoader(Context context) {
		synchronized (AbImageLoader.class) {
			if (mQueue == null) {
				// 与 Volley.newRequestQueue 相同的队列（磁盘缓存 + HttpURLConnection）
				File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
				mQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
				mQueue.start();
				final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
					@Override
					protected int sizeOf(String key, Bitmap value) {
						return value.getByteCount();
					}
				};
				mLoader = new ImageLoader(mQueue, new ImageLoader.ImageCache() {
					@Override
					public Bitmap getBitmap(String url) {
						return cache.get(url);
					}

					@Override
					public void putBitmap(String url, Bitmap bitmap) {
						cache.put(url, bitmap);
					}
				});
			}
		}
	}

	public static AbImageLoader newInstance(Context context) {
		return new AbImageLoader(context);
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void setErrorImage(int resId) {
		errorImage = resId;
	}

	public void setEmptyImage(int resId) {
		emptyImage = resId;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	/**
	 * Shows url in imageView: the empty image for no url, the loading image while it downloads,
	 * the error image when it fails. A recycled list row cancels its previous download first.
	 */
	public void display(final ImageView imageView, final String url) {
		Object old = imageView.getTag();
		if (old instanceof ImageLoader.ImageContainer) {
			((ImageLoader.ImageContainer) old).cancelRequest();
			imageView.setTag(null);
		}
		if (url == null || url.trim().length() == 0) {
			setImage(imageView, emptyImage);
			return;
		}
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			setImage(imageView, errorImage);
			return;
		}
		ImageLoader.ImageContainer container = mLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					imageView.setImageBitmap(response.getBitmap());
				} else if (isImmediate) {
					setImage(imageView, loadingImage);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				setImage(imageView, errorImage);
			}
		}, maxWidth, maxHeight);
		imageView.setTag(container);
	}

	private void setImage(ImageView imageView, int resId) {
		if (resId != 0) {
			imageView.setImageResource(resId);
		} else {
			imageView.setImageDrawable(null);
		}
	}
}

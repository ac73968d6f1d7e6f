/*
 * Loads network images into views through one shared Volley request queue and ImageLoader, backed
 * by a Cache created with the 10 MB IMAGE_CAHCE_MAX limit. Each display call records the returned
 * ImageContainer so that pending loads can be cancelled by URL or all at once. Containers whose
 * bitmap has arrived are pruned before each new one is added. The single instance keeps the
 * Context it was first created with.
 */
package com.teltalio.customer.utils.image;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.teltalio.customer.zykj.R;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageManager {
	private static final String TAG ="ImageManager";
	private static ImageManager instance;
	private Context mContext;
	private RequestQueue mQueue = null;
	private ImageLoader mImageLoader;
	private static final int IMAGE_CAHCE_MAX = 10*1024*1024;
	private Cache mCache = null;
	private List<ImageContainer> ics = new ArrayList<ImageContainer>();
	private static int IMAGE_MAX_WIDTH = 480;
	private static int IMAGE_MAX_HEIGHT = 800;
	private static int DEFAULT_IMAGEID = R.drawable.undo;
	private static int ERROR_IMAGEID = R.drawable.del;
	
	/**
	 * Creates the instance on the first call; later calls return it and ignore ctx.
	 */
	public static ImageManager getInstace(Context ctx){
		if(instance == null){
			instance = new ImageManager(ctx);
		}
		return instance;
	}
	
	private ImageManager(Context ctx){
		this.mContext = ctx;
		// 初始化缓存和队列
		mQueue = Volley.newRequestQueue(ctx);
		mCache = new Cache(IMAGE_CAHCE_MAX);
		mImageLoader = new ImageLoader(mQueue, mCache);
	}
	
	public void clear(){
		mCache.clear();
	}
	
	public void display(ImageView iv, String imgUrl){
		display(iv, imgUrl, IMAGE_MAX_WIDTH, IMAGE_MAX_HEIGHT);
	}
	
	/**
	 * A limit of zero or less falls back to the default, so maxWidth 0 with maxHeight 600 requests
	 * at most 480 by 600. An empty URL does nothing. The view shows DEFAULT_IMAGEID while loading
	 * and ERROR_IMAGEID on failure.
	 */
	public void display(ImageView iv, String imgUrl, int maxWidth, int maxHeight){
		if (!StringUtil.isEmpty(imgUrl)){
			ImageListener listener = ImageLoader.getImageListener(iv,  
				        DEFAULT_IMAGEID, ERROR_IMAGEID);
			ImageContainer ic = mImageLoader.get(imgUrl, listener, maxWidth > 0 ? maxWidth : IMAGE_MAX_WIDTH,
					maxHeight > 0 ? maxHeight : IMAGE_MAX_HEIGHT);
			// The container stays in the list until cancel or cancelAll removes it, or its image has loaded.
			removeFinished();
			ics.add(ic);
		}
	}
	
	/**
	 * Works like the view overload, except that the caller's listener receives the result and the
	 * URL is logged.
	 */
	public void display(ImageListener listener, String imgUrl, int maxWidth, int maxHeight){
		if (!StringUtil.isEmpty(imgUrl)){
			
			ImageContainer ic = mImageLoader.get(imgUrl, listener, maxWidth > 0 ? maxWidth : IMAGE_MAX_WIDTH,
					maxHeight > 0 ? maxHeight : IMAGE_MAX_HEIGHT);
			removeFinished();
			ics.add(ic);
			LogUtil.log(TAG, "getImage Url:" + imgUrl);
		}
	}
	
	/**
	 * Only the first container with this URL is cancelled and removed. The break right after
	 * removal matters, because continuing the for-each over the changed list would throw
	 * ConcurrentModificationException.
	 */
	public void cancel(String uri){
		for(ImageContainer ic : ics){
			if (ic.getRequestUrl().equals(uri)){
				ic.cancelRequest();
				ics.remove(ic);
				break;
			}
		}
	}
	
	public void cancelAll(){
		for(ImageContainer ic : ics){
			ic.cancelRequest();
		}
		ics.clear();
	}
	
	public ImageLoader getImageLoader(){
		return mImageLoader;
	}
	
	/**
	 * A non-null bitmap marks a finished load. Removal goes through the iterator so the list can
	 * be changed while it is being walked.
	 */
	private void removeFinished() {
		Iterator<ImageContainer> it = ics.iterator();
		while (it.hasNext()) {
			if (it.next().getBitmap() != null) {
				it.remove();
			}
		}
	}
}

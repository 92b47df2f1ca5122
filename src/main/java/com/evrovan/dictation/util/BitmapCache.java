/*
 * A single process-wide cache of decoded drawable bitmaps, keyed by resource id. Each bitmap is
 * held through a SoftReference, so the garbage collector can reclaim it under memory pressure.
 * loadBitmap returns a cached bitmap to the callback straight away; on a miss or a cleared
 * reference, it decodes the resource in a TaskScheduler task, caches the result and calls back
 * from onResult. preload runs the same decode without a callback, to warm the cache.
 */
package com.evrovan.dictation.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.evrovan.framework.util.Action;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.thread.AsyncTask2;
import com.evrovan.framework.thread.TaskScheduler;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BitmapCache {

	public interface BitmapCallback {
		
		void onBitmapLoaded(Bitmap bitmap);
		
	}
	
	private static final BitmapCache instance = new BitmapCache();
	
	public static BitmapCache getInstance() {
		return instance;
	}
	
	/**
	 * An entry may hold a cleared reference, so a present key does not mean a bitmap is available.
	 * Lookups therefore check get() for null.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> cache = null;
	
	private BitmapCache() {
		cache = new HashMap<Integer, SoftReference<Bitmap>>();
	}

    /**
     * Does nothing when a live bitmap is cached. Two calls made before the first decode finishes
     * each queue a decode, and the later result overwrites the earlier entry.
     */
    public void preload(final Integer resId) {
    	Bitmap res = null;
    	if (cache.containsKey(resId)) {
    		res = cache.get(resId).get();
    	}
    	if (res == null) {
    		SystemHolder.getInstance().getComponent(TaskScheduler.class).submit(new AsyncTask2() {
                
                @Override
                protected void onResult(Object data, Throwable exception, boolean isCancelled) {
                    onBitmapResult((Bitmap)data, exception, isCancelled);
                }
                
                @Override
                protected Object compute() {
                	return decode();
                }
                
                protected Bitmap decode() {
                	return BitmapFactory.decodeResource(SystemHolder.getInstance().getContext()
            				.getResources(), resId);
                }
                
                protected void onBitmapResult(Bitmap data, Throwable exception, boolean isCancelled) {
            		// A failed or cancelled decode leaves the cache untouched, so the next request
            		// decodes again.
            		if (!isCancelled && data != null) {
            			cache.put(resId, new SoftReference<Bitmap>(data));
            		}
                }
            });
    	}
    }
	
	public void loadImage(final ImageView view, final Integer resId) {
		loadImageWithCallback(view, resId, null);
	}
	
	/**
	 * The bitmap is set on the view before the callback runs. If the decode fails, neither
	 * happens.
	 */
	public void loadImageWithCallback(final ImageView view, final Integer resId, final Action callback) {
		loadBitmap(resId, new BitmapCallback() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap) {
				view.setImageBitmap(bitmap);
				if (callback != null) {
					callback.perform();
				}
			}
		});
	}
	
	/**
	 * resId is an int here, but autoboxing turns it into the same Integer key that preload and
	 * loadImage use.
	 */
	public void loadBitmap(final int resId, final BitmapCallback callback) {
		Bitmap res = null;
    	if (cache.containsKey(resId)) {
    		res = cache.get(resId).get();
    	}
    	if (res != null) {
    		if (callback != null) {
    			callback.onBitmapLoaded(res);
    		}
    	} else {
            SystemHolder.getInstance().getComponent(TaskScheduler.class).submit(new AsyncTask2() {
                
                @Override
                protected void onResult(Object data, Throwable exception, boolean isCancelled) {
                    onBitmapResult((Bitmap)data, exception, isCancelled);
                }
                
                @Override
                protected Object compute() {
                	return decode();
                }
                
                protected Bitmap decode() {
                	return BitmapFactory.decodeResource(SystemHolder.getInstance().getContext().getResources(), resId);
                }
                
                protected void onBitmapResult(Bitmap data, Throwable exception, boolean isCancelled) {
                	// On failure or cancellation the callback is never called, so callers waiting
                	// on it receive no signal.
                	if (!isCancelled && data != null) {
                		cache.put(resId, new SoftReference<Bitmap>(data));
                		if (callback != null) {
                			callback.onBitmapLoaded(data);
                		}
                	}
                }
            });
    	}
	}
	
}

package com.selroria.ipcall750.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.main.Runtimes;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Keeps contact photos in memory. A photo not yet cached is read on a background thread and the
 * listener is told (on that thread) when one was found.
 */
public class PhotoCacher {
	public interface Listener {
		void onImageLoad(Long cid, Bitmap icon);
	}

	static final PhotoCacher	sInstance	= new PhotoCacher();

	/** Holds null for contacts without a photo, so they are read only once. */
	final Map<Long, Bitmap>		mCache		= new HashMap<Long, Bitmap>();
	final ExecutorService		mLoader		= Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "photo-loader");
			t.setDaemon(true);
			return t;
		}
	});
	Listener					mListener;
	Drawable					mDefaultIcon;
	/** The application context the cache belongs to. */
	Context						mContext;

	PhotoCacher() {
	}

	public static PhotoCacher getInstance() {
		return sInstance;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	@SuppressWarnings("deprecation")
	public Drawable getDefaultContactIcon() {
		Context context = context();
		if (mDefaultIcon == null) {
			mDefaultIcon = context.getResources().getDrawable(R.drawable.contact_item_default);
		}
		return mDefaultIcon;
	}

	/**
	 * The cached photo, or null while it is loading or when the contact has none.
	 */
	public Bitmap getPhotoById(final long cid) {
		final Context context = context();
		synchronized (mCache) {
			if (mCache.containsKey(cid)) {
				return mCache.get(cid);
			}
			// Marks it as being read, so it is queued only once.
			mCache.put(cid, null);
		}
		mLoader.execute(new Runnable() {
			public void run() {
				Bitmap icon = PhotoColumn.create(context).query(cid);
				if (icon == null) {
					return;
				}
				synchronized (mCache) {
					mCache.put(cid, icon);
				}
				Listener listener = mListener;
				if (listener != null) {
					listener.onImageLoad(cid, icon);
				}
			}
		});
		return null;
	}

	/**
	 * The application context; a new one (the app started again) drops what was cached.
	 */
	synchronized Context context() {
		Context context = Runtimes.getContext();
		if (context != mContext) {
			mContext = context;
			mDefaultIcon = null;
			synchronized (mCache) {
				mCache.clear();
			}
		}
		return context;
	}
}

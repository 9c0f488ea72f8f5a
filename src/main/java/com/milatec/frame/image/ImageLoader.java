/*
 * Shows an image from an http(s) URL or a local file path in any View. A cached bitmap is shown at
 * once; otherwise the default image is shown while a pool thread decodes the image, and a
 * main-thread post caches and shows the result. The pending map records the URI each view asked
 * for last, so a late result for a reused view is cached but not shown. The cache, the pool and
 * the pending map are static and shared by every instance.
 */
package com.milatec.frame.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.milatec.frame.ui.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片加载：http地址或本地文件路径，在工作线程解码，加载中和失败时显示默认图，内存缓存
 */
public class ImageLoader {
	/**
	 * Capacity is 8 << 20 = 8,388,608 and is counted in bytes through sizeOf, so a 1000x1000
	 * ARGB_8888 bitmap (4,000,000 bytes) fills almost half of it.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 << 20) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * At most three loads run at once; extra requests queue in the pool.
	 */
	private static final Executor executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "ImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});
	/** 每个View最后要显示的地址（只在主线程访问） */
	private static final Map<View, String> pending = new WeakHashMap<>();

	private final Context context;
	private final Bitmap.Config config;
	private final int defaultImageResId;

	public ImageLoader(Context context) {
		this(context, Bitmap.Config.ARGB_8888, R.drawable.ic_default);
	}

	public ImageLoader(Context context, Bitmap.Config config, int defaultImageResId) {
		this.context = context;
		this.config = config;
		this.defaultImageResId = defaultImageResId;
	}

	public <T extends View> void disPlay(T view, String uri) {
		disPlay(view, uri, null);
	}

	/**
	 * @param options 解码参数，为null时使用构造时的Bitmap.Config
	 */
	public <T extends View> void disPlay(final T view, final String uri, BitmapFactory.Options options) {
		// Dropping the earlier entry first means a result still in flight for this view no longer
		// matches, so it cannot overwrite what is set now.
		pending.remove(view);
		Bitmap cached = uri == null ? null : cache.get(uri);
		if (cached != null) {
			show(view, cached);
			return;
		}
		// The default image covers the loading time, and it stays for a null or empty URI.
		show(view, null);
		if (uri == null || uri.length() == 0)
			return;
		pending.put(view, uri);
		// Options passed in by the caller are used as given; only the options created here get the
		// constructor's Bitmap.Config.
		final BitmapFactory.Options decode = options != null ? options : new BitmapFactory.Options();
		if (options == null)
			decode.inPreferredConfig = config;
		final Handler main = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri, decode);
				main.post(new Runnable() {
					@Override
					public void run() {
						// A successful result is cached even when the view has since asked for
						// another URI.
						if (bitmap != null)
							cache.put(uri, bitmap);
						// Only the view's latest request is shown; a failed load leaves the
						// default image in place.
						if (uri.equals(pending.get(view))) {
							pending.remove(view);
							if (bitmap != null)
								show(view, bitmap);
						}
					}
				});
			}
		});
	}

	public void clearCache() {
		cache.evictAll();
	}

	private static Bitmap load(String uri, BitmapFactory.Options options) {
		try {
			if (!uri.startsWith("http://") && !uri.startsWith("https://"))
				return BitmapFactory.decodeFile(uri, options);
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			try {
				return BitmapFactory.decodeStream(conn.getInputStream(), null, options);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** bitmap为null时显示默认图 */
	private void show(View view, Bitmap bitmap) {
		// ImageViews get the image as content and other views get it as background; with no bitmap
		// and defaultImageResId 0 the view is left unchanged.
		if (view instanceof ImageView) {
			if (bitmap != null)
				((ImageView) view).setImageBitmap(bitmap);
			else if (defaultImageResId != 0)
				((ImageView) view).setImageResource(defaultImageResId);
		} else if (bitmap != null)
			view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		else if (defaultImageResId != 0)
			view.setBackgroundResource(defaultImageResId);
	}
}

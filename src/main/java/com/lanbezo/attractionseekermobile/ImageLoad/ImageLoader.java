/*
 * DisplayImage records which URL each view wants, serves a memory hit at once, and otherwise shows
 * a blank and queues a job on a four-thread pool. The job loads through getBitmap, which reads the
 * file cache and falls back to the network, then caches the result and posts it to the main
 * thread. The memory cache, pool and main handler are static and shared by every loader; the
 * view-to-URL map belongs to one instance.
 */
package com.lanbezo.attractionseekermobile.ImageLoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lanbezo.attractionseekermobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The work shared by the four loaders: fetch off the UI thread, keep a memory and a file cache,
 * and set the picture on the UI thread only if the view still wants that URL (rows are recycled).
 * The loaders differ only in the largest side they decode to.
 */
abstract class ImageLoader {

	/**
	 * Sized to an eighth of the heap limit in bytes; sizeOf counts each bitmap's bytes so eviction
	 * follows memory use.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	/**
	 * Daemon threads, so queued loads never keep the process alive.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Weak keys let discarded views be collected; synchronized because pool threads read it while
	 * the UI thread writes.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final File cacheDir;
	private final int requiredSize;

	ImageLoader(Context context, int requiredSize) {
		// One directory for all loaders, so loaders of different sizes reuse one downloaded file
		// and only decode it differently.
		cacheDir = new File(context.getApplicationContext().getCacheDir(), "images");
		this.requiredSize = requiredSize;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// A null URL is stored as "" so a load still pending for this view no longer matches.
		imageViews.put(imageView, url == null ? "" : url);
		// The size is part of the key, so one URL decoded at 150 and at 800 gets two entries.
		final String key = requiredSize + ":" + url;
		Bitmap bitmap = url == null ? null : memoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The placeholder hides the picture a recycled view showed for its previous row.
		imageView.setImageResource(R.drawable.blank);
		if (url == null || url.length() == 0) {
			return;
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				if (!url.equals(imageViews.get(imageView))) {
					return;
				}
				final Bitmap loaded = getBitmap(url);
				if (loaded == null) {
					return;
				}
				// Cached even when the view has moved on, so the next request is a memory hit.
				memoryCache.put(key, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		// Named by the URL's hashCode in hex; two URLs with equal hashes share one file.
		File file = new File(cacheDir, Integer.toHexString(url.hashCode()));
		try {
			if (!file.exists()) {
				cacheDir.mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				InputStream is = conn.getInputStream();
				// Written under a per-thread name and then renamed, so a half-written file never
				// counts as cached.
				File part = new File(cacheDir, file.getName() + "." + Thread.currentThread().getId());
				OutputStream os = new FileOutputStream(part);
				byte[] buffer = new byte[8192];
				for (int n; (n = is.read(buffer)) != -1; ) {
					os.write(buffer, 0, n);
				}
				os.close();
				is.close();
				conn.disconnect();
				part.renameTo(file);
			}
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), bounds);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// Doubles the sample while the halved longest side still reaches requiredSize:
			// 1000x600 at 150 tests 500, 250, then 125, so the sample is 4 and the result 250x150.
			while (requiredSize > 0 && Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= requiredSize) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			if (bitmap == null) {
				// An undecodable file is deleted so the next request downloads it again.
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			file.delete();
			return null;
		}
	}
}

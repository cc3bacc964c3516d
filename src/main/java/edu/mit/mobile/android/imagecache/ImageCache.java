/*
 * Singleton image loader built on DiskCache. loadImage answers from an in-memory LruCache keyed by
 * URI hash and size. Otherwise it queues work on a two-thread pool that decodes the disk file, or
 * downloads, scales and saves the image and trims the folder. The work then puts the drawable in
 * memory and posts to the main thread to notify the listeners. An id from getNewID ties a request
 * to its callback, and because listeners are shared, each one sees every load and must filter by
 * id.
 */
package edu.mit.mobile.android.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads images from URLs in the background, keeps them on disk (compressed) and in memory, and
 * tells the registered listeners when one is ready.
 */
public class ImageCache extends DiskCache {

	public interface OnImageLoadListener {
		void onImageLoaded(int id, Uri imageUri, Drawable image);
	}

	private static ImageCache sInstance;

	private final Context mContext;
	/**
	 * Copy-on-write, so the loop over listeners on the main thread can't fail when one is added or
	 * removed during a callback.
	 */
	private final List<OnImageLoadListener> mListeners = new CopyOnWriteArrayList<OnImageLoadListener>();
	/**
	 * At most two fetches run at once; further requests wait in the queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	/**
	 * Callbacks are posted to the main looper, so listeners may touch views.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * The default memory budget is 1 MiB, 1048576 bytes, weighed by sizeOf below.
	 */
	private LruCache<String, Drawable> mMemCache = newMemCache(1024 * 1024);
	private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
	private int mQuality = 75;
	private Bitmap.Config mBitmapConfig = Bitmap.Config.ARGB_8888;
	private final AtomicInteger mNextId = new AtomicInteger(1);
	/**
	 * A synchronized set, because ids are added by cancel and removed by the delivery runnable.
	 */
	private final Set<Integer> mCancelled = Collections.synchronizedSet(new HashSet<Integer>());

	private ImageCache(Context context) {
		super(new File(context.getCacheDir(), "imagecache"));
		// Only the application context is kept, so the singleton holds no activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * The first caller's context decides the folder; later contexts are ignored.
	 */
	public static synchronized ImageCache getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ImageCache(context);
		}
		return sInstance;
	}

	public void setCompressFormat(Bitmap.CompressFormat format) {
		mCompressFormat = format;
	}

	public void setQuality(int quality) {
		mQuality = quality;
	}

	public void setBitmapConfig(Bitmap.Config config) {
		mBitmapConfig = config;
	}

	/** The bytes of images kept in memory. */
	public void setMemCacheSize(int bytes) {
		// Replaces the whole cache, so images already in memory are dropped; newMemCache's minimum
		// of 1 keeps LruCache from a size of zero or less, which it rejects.
		mMemCache = newMemCache(bytes);
	}

	private static LruCache<String, Drawable> newMemCache(int bytes) {
		return new LruCache<String, Drawable>(Math.max(1, bytes)) {
			@Override
			protected int sizeOf(String key, Drawable value) {
				// A bitmap drawable weighs its bitmap's byte count, so 100×100 ARGB_8888 weighs
				// 40000 bytes; any other drawable counts as 1.
				return value instanceof BitmapDrawable && ((BitmapDrawable) value).getBitmap() != null
						? ((BitmapDrawable) value).getBitmap().getByteCount() : 1;
			}
		};
	}

	public void registerOnImageLoadListener(OnImageLoadListener listener) {
		mListeners.add(listener);
	}

	public void unregisterOnImageLoadListener(OnImageLoadListener listener) {
		mListeners.remove(listener);
	}

	/** Drops the images kept in memory and the listeners. */
	public void release() {
		// Only memory and listeners are cleared; files on disk and loads already queued stay, and
		// those loads still fill memory later but notify no one.
		mMemCache.evictAll();
		mListeners.clear();
	}

	/** A load id not handed out before. */
	public int getNewID() {
		// Ids start at 1 and count up atomically, so concurrent callers never get the same one.
		return mNextId.getAndIncrement();
	}

	/** The listeners are not told about the load with this id. */
	public void cancel(int id) {
		mCancelled.add(id);
	}

	/** Forgets the image of this address, in every size, in memory and on disk. */
	public void remove(String uri) {
		// Matches the hex hash prefix that key() builds, so every width and height variant goes.
		// For the hashes to match, uri must equal the Uri.toString() of the loaded URI. Any other
		// URI with the same hash is removed too.
		String prefix = Integer.toHexString(uri.hashCode()) + "_";
		// Iterates over a snapshot copy, since removing entries while walking the live cache is
		// not allowed.
		for (String key : mMemCache.snapshot().keySet()) {
			if (key.startsWith(prefix)) {
				mMemCache.remove(key);
			}
		}
		File[] files = mDir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().startsWith(prefix)) {
					f.delete();
				}
			}
		}
	}

	private static String key(Uri uri, int width, int height) {
		// A URI string whose hash is 0x1a2b, loaded at 200×100, gives 1a2b_200x100; the same
		// string is both the memory key and the file name in the cache folder.
		return Integer.toHexString(uri.toString().hashCode()) + "_" + width + "x" + height;
	}

	/**
	 * The image if it is in memory; else null, and the image is loaded in the background and
	 * handed to the listeners with the given id.
	 */
	public Drawable loadImage(final int id, final Uri uri, final int width, final int height) throws IOException {
		final String key = key(uri, width, height);
		Drawable d = mMemCache.get(key);
		if (d != null) {
			return d;
		}
		// Each miss queues its own task, even while the same key is already loading.
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable image = fetch(key, uri, width, height);
				if (image == null) {
					return;
				}
				// Stored before delivery, so a loadImage call made while the callback is still
				// pending already hits memory.
				mMemCache.put(key, image);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// remove both checks and consumes the cancel, so one cancel suppresses
						// exactly one delivery for that id.
						if (mCancelled.remove(id)) {
							return;
						}
						for (OnImageLoadListener l : mListeners) {
							l.onImageLoaded(id, uri, image);
						}
					}
				});
			}
		});
		// null means the image arrives later through a listener, or never if the fetch fails.
		return null;
	}

	private Drawable fetch(String key, Uri uri, int width, int height) {
		// The disk file carries the memory key as its name, so a size variant saved once is
		// decoded from disk on later loads.
		File file = new File(mDir, key);
		try {
			if (!file.exists()) {
				Bitmap bitmap = download(uri, width, height);
				if (bitmap == null) {
					return null;
				}
				FileOutputStream out = new FileOutputStream(file);
				// The drawable returned is built from the bitmap in memory rather than re-read, so
				// only later loads show the effects of the chosen format and quality.
				bitmap.compress(mCompressFormat, mQuality, out);
				out.close();
				// trim runs after every new file and may delete older ones, within the limit set
				// by setCacheMaxSize.
				trim();
				return new BitmapDrawable(mContext.getResources(), bitmap);
			}
			// An existing file is decoded without the bitmap config or size options.
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			return bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap);
		} catch (IOException e) {
			// An I/O failure, including a failed download, caches nothing and calls no listener.
			return null;
		}
	}

	private Bitmap download(Uri uri, int width, int height) throws IOException {
		InputStream in;
		HttpURLConnection conn = null;
		// http and https go through HttpURLConnection; every other scheme, such as content or
		// file, goes through the content resolver.
		if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
			conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
			in = conn.getInputStream();
		} else {
			in = mContext.getContentResolver().openInputStream(uri);
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = mBitmapConfig;
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			// Scaling only shrinks, and only when both bounds are positive; 0 or less in either
			// bound turns it off.
			if (bitmap != null && width > 0 && height > 0 && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
				// The tighter ratio keeps the aspect: 800×600 into 200×200 gives a scale of 0.25
				// and a result of 200×150.
				float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
				// max(1, …) keeps each side at least one pixel for very thin images.
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
						Math.max(1, (int) (bitmap.getHeight() * scale)), true);
			}
			return bitmap;
		} finally {
			// The stream is closed and the connection dropped even when decoding throws.
			in.close();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

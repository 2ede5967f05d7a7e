/*
 * Loads bitmaps into ImageViews off the UI thread, through a single enum instance. loadImage
 * records which URL each view currently wants and shows a cached bitmap at once. Otherwise it
 * shows the placeholder and queues a download on a fixed pool of five threads. The download
 * decodes the stream, scales it to 79 by 79 and caches it by URL under a soft reference. A Handler
 * on the calling thread then sets the bitmap only if the view still maps to that URL, so a view
 * reused for another URL does not get the older image.
 */
package sup.yao.m;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sup.webdao.framework.CommonUtility;

public enum AsyncImageLoad {
	INSTANCE;

	/**
	 * Shown while loading and when a download gives no bitmap; it is null until setPlaceholder is
	 * called.
	 */
	private Bitmap placeholder;

	// stores our imageviews and the urls that they map to.
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	// this will cache our downloaded bitmaps; the pool threads fill it while the UI thread reads it.
	private final Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	// threadpool that limits how many downloads run at once.
	private final ExecutorService pool = Executors.newFixedThreadPool(5);

	// Save a default image for loading images with.
	public void setPlaceholder(Bitmap bmp) {
		placeholder = bmp;
	}

	public void loadImage(ImageView imageView, String urlString) {
		// The mapping is written before the cache lookup, so an earlier download queued for
		// another URL finds a different tag and leaves this view alone.
		imageViews.put(imageView, urlString);
		// attempt to get the bitmap from the cache.
		Bitmap bmp = getBitmapFromCache(urlString);

		// Found the bitmap, load it into the imageview.
		if (bmp != null) {
			imageView.setImageBitmap(bmp);
		}

		// We didn't find the bitmap, go out and load it.
		else {
			imageView.setImageBitmap(placeholder);
			queueJob(urlString, imageView);
		}
	}

	/**
	 * The Handler binds to the Looper of the thread calling queueJob, so that thread needs a
	 * Looper, normally the UI thread, for handleMessage to touch the view.
	 */
	@SuppressLint("HandlerLeak")
	public void queueJob(final String url, final ImageView imageView) {
		// Creating Handler every time might be heavy...
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Make sure that the ImageView is not loading
				// another url by making sure the one that the
				// ImageView has a reference to is still url.
				String tag = imageViews.get(imageView);
				if (tag != null && tag.equals(url)) {
					if (msg.obj != null) {
						imageView.setImageBitmap((Bitmap) msg.obj);
					} else {
						imageView.setImageBitmap(placeholder);
					}
				}
			}
		};

		pool.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp;
				try {
					// A failed download is only logged and sends no message, so the view keeps the
					// placeholder.
					bmp = download(url);
					Message message = Message.obtain();
					message.obj = bmp;
					handler.sendMessage(message);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// this is called from the UI Thread.
	public Bitmap getBitmapFromCache(String urlString) {
		if (cache.containsKey(urlString)) {
			// The soft reference may already be cleared, which returns null, so loadImage
			// downloads the image again.
			return cache.get(urlString).get();
		}
		return null;
	}

	// called from background thread.
	private Bitmap download(String urlString) throws  MalformedURLException, IOException {
		Bitmap bmp;
		// A URL string that CommonUtility.IsNumber accepts is never fetched and yields null.
		if(CommonUtility.IsNumber(urlString))
		{
				bmp = null;
		}
		else
		{
			InputStream is = (InputStream)new URL(urlString).getContent();
			bmp=BitmapFactory.decodeStream(is);
			is.close();
			// content that is no picture gives null, which the handler shows as the placeholder
			if(bmp!=null)
			{
				// Scaling happens before caching, so every cached bitmap is 79 by 79.
				bmp=Bitmap.createScaledBitmap(bmp,79,79,true);
			cache.put(urlString, new SoftReference<Bitmap>(bmp));
		}
		}
		return bmp;
	}
}

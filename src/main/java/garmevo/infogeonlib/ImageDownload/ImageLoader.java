/*
 * Shows a remote image in an ImageView. display first checks a memory cache keyed by address plus
 * size. On a miss it shows the default picture and hands the work to a shared pool of five
 * threads, where getBitmap reads the file cache or downloads, and decodeFile shrinks the image.
 * The result returns to the main thread through a Handler, and the weak map from each view to its
 * latest address lets that step drop results for views given another address since. The caches,
 * pool, map and handler are static, so every instance shares them.
 */
package garmevo.infogeonlib.ImageDownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

import garmevo.infogeonlib.R;

/**
 * Loads an image address into an ImageView off the main thread, through a memory cache and a file
 * cache. The file cache is getCacheDir()/ImageCache/ + String.valueOf(url.hashCode()), so a
 * service can fill it in advance. If the image cannot be had, the fallback view (e.g. the initial
 * letter) is shown instead of the image, or without one the default picture.
 */
public class ImageLoader {

    /**
     * The budget is one eighth of the VM's maximum heap, and sizeOf counts each bitmap by its byte
     * count. For example, a 256 MB limit holds 32 MB of bitmaps before the least recently used
     * entries are evicted.
     */
    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
    private static final ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * Weak keys let discarded views be collected; each value is the address most recently asked
     * for that view.
     */
    private static final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Results are posted to the main looper because views may only be touched on that thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final File cacheDir;
    private final boolean useFileCache;

    public ImageLoader(Context context, boolean useFileCache) {
        this.useFileCache = useFileCache;
        cacheDir = new File(context.getCacheDir(), "ImageCache");
        cacheDir.mkdirs();
    }

    public void DisplayContentImage(String url, ImageView imageView, int requiredSize, TextView fallback) {
        display(url, imageView, requiredSize, fallback);
    }

    public void DisplayContentTopImage(String url, ImageView imageView, int requiredSize, TextView fallback) {
        display(url, imageView, requiredSize, fallback);
    }

    public void DisplayHomeImage(String url, ImageView imageView, int requiredSize, TextView fallback) {
        display(url, imageView, requiredSize, fallback);
    }

    private void display(final String url, final ImageView imageView, final int requiredSize, final TextView fallback) {
        // This is recorded before the cache check, so a load still running for the view's previous
        // address is discarded when it finishes, even on a cache hit.
        imageViews.put(imageView, url);
        Bitmap cached = memoryCache.get(url + "#" + requiredSize);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // The placeholder hides whatever a reused view showed before while the load runs.
        imageView.setImageResource(R.drawable.channels_default_image);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url, requiredSize);
                if (bitmap != null) {
                    memoryCache.put(url + "#" + requiredSize, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(imageViews.get(imageView))) {
                            return; // the view was reused for another image
                        }
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else if (fallback != null) {
                            imageView.setVisibility(View.GONE);
                            fallback.setVisibility(View.VISIBLE);
                        } else {
                            imageView.setImageResource(R.drawable.channels_default_image);
                        }
                    }
                });
            }
        });
    }

    private Bitmap getBitmap(String url, int requiredSize) {
        // The cache file is named after the address's hash. A download goes to a temp file in the
        // same folder and is renamed to that name only when it decodes and the file cache is on;
        // otherwise the temp file is deleted. A cached file that fails to decode is deleted too,
        // so the next call downloads it again.
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        File source = file;
        try {
            if (!useFileCache || !file.exists()) {
                source = File.createTempFile("img" + file.getName(), null, cacheDir);
                InputStream is = open(url);
                try {
                    OutputStream os = new FileOutputStream(source);
                    try {
                        Utils.CopyStream(is, os);
                    } finally {
                        os.close();
                    }
                } finally {
                    is.close();
                }
            }
            Bitmap bitmap = decodeFile(source, requiredSize);
            if (bitmap == null || !useFileCache || (source != file && !source.renameTo(file))) {
                source.delete();
            }
            return bitmap;
        } catch (Exception e) {
            source.delete();
            return null;
        }
    }

    /** Decodes scaled down by powers of two while both sides stay at least requiredSize. */
    private static Bitmap decodeFile(File file, int requiredSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        int scale = 1;
        // Example: a 1000x800 image with requiredSize 200 passes at 500x400 (scale 2) and at
        // 250x200 (scale 4), then stops at 125x100, so it decodes with inSampleSize 4.
        while (bounds.outWidth / (scale * 2) >= requiredSize && bounds.outHeight / (scale * 2) >= requiredSize) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    private static InputStream open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // There are 30 second limits on connecting and on each read; a timeout becomes an
        // exception, which callers here turn into a null bitmap.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setInstanceFollowRedirects(true);
        return conn.getInputStream();
    }

    /** Downloads the whole image; null on failure. Call off the main thread. */
    public static Bitmap getProfileBitmapFromURL(String url) {
        try {
            InputStream is = open(url);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

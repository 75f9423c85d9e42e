package cn.nortedex.user.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.LruCache;
import android.widget.ImageView;

import cn.nortedex.user.R;
import cn.nortedex.user.UserApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import ru.truba.touchgallery.TouchView.TouchImageView;

/**
 * Loads an image from a URL or a file into an ImageView: the placeholder of its LoadType shows at
 * once, downloading and decoding run off the main thread, and the bitmap is set on the main
 * thread unless the view has been given another image since. Downloads are kept on disk in the
 * app's cache folder and bitmaps in memory. The type parameter only names the caller's host.
 */
public class ImageLoaderUtil<T> {

    public enum LoadType {
        nortedexType, avatarType, bannerType, photoType
    }

    /**
     * Longest side a bitmap is decoded to when no size is given.
     */
    private static final int MAX_SIZE = 1024;

    /**
     * Three daemon threads, so at most three downloads run at once and pending loads never keep
     * the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "image-loader");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Results come back through the main looper because views, and the PENDING map, may only be
     * touched there.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * The cap is an eighth of the heap in bytes; for example, a 256 MB heap gives 32 MB of
     * bitmaps.
     */
    private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // This must be in the same unit as the cap (bytes); otherwise the cache would count
            // entries against a byte limit.
            return bitmap.getByteCount();
        }
    };

    /**
     * The image each view waits for; only touched on the main thread.
     */
    private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

    private Context context;
    private Fragment fragment;
    private int size;

    public ImageLoaderUtil(Context context) {
        this.context = context;
    }

    /**
     * @param size edge in px the image is decoded for
     */
    public ImageLoaderUtil(Context context, int size) {
        this.context = context;
        this.size = size;
    }

    public ImageLoaderUtil(Fragment fragment) {
        this.fragment = fragment;
    }

    public ImageLoaderUtil(Fragment fragment, int size) {
        this.fragment = fragment;
        this.size = size;
    }

    public void display(String uri, ImageView imageView, LoadType type) {
        // a fragment that has left its activity has no views worth loading into
        if (context == null && fragment.getActivity() == null) {
            return;
        }
        // The decode size is part of the key, so one URL loaded at 200 px and at full size is
        // cached twice, as "a.jpg#200" and "a.jpg#0".
        final String key = uri + "#" + size;
        Bitmap cached = MEMORY_CACHE.get(key);
        if (cached != null) {
            // Clearing the wait stops an older load still in flight from replacing this cached
            // image.
            PENDING.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        // Only avatarType gets the avatar placeholder; every other type falls back to the photo
        // placeholder.
        imageView.setImageResource(type == LoadType.avatarType ? R.mipmap.common_default_avatar
                : R.mipmap.common_default_photo);
        if (StringUtil.isNull(uri)) {
            // A blank URI leaves the placeholder, and dropping the wait keeps an earlier load from
            // overwriting it.
            PENDING.remove(imageView);
            return;
        }
        // The last request for a view wins; the callback sets the bitmap only if this key is still
        // the one waited for.
        PENDING.put(imageView, key);
        final ImageView view = imageView;
        final String source = uri;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // only the download runs here; the bitmap is decoded on the main thread
                final File file = source.startsWith("http") ? download(source) : new File(source);
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed download passes a null file, which decode turns into null, so
                        // the placeholder stays.
                        Bitmap bitmap = decode(file);
                        if (bitmap != null) {
                            // The bitmap is cached even if the view has moved on, so the next
                            // display of this key is immediate.
                            MEMORY_CACHE.put(key, bitmap);
                            // The view is a weak key, so a view that has been collected yields
                            // null here and nothing is set.
                            if (key.equals(PENDING.get(view))) {
                                PENDING.remove(view);
                                view.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
    }

    public void display(File file, ImageView imageView, LoadType type) {
        display(file.getPath(), imageView, type);
    }

    public void display(File file, ImageView imageView) {
        display(file, imageView, LoadType.photoType);
    }

    public void display(int resId, ImageView imageView) {
        PENDING.remove(imageView);
        imageView.setImageResource(resId);
    }

    public void displayInGallery(String url, TouchImageView imageView, LoadType type) {
        display(url, imageView, type);
    }

    /**
     * Empties the memory and the disk cache.
     */
    public static void clearCache() {
        MEMORY_CACHE.evictAll();
        // listFiles is null when the folder does not exist yet. Only the files directly in it are
        // deleted.
        File[] files = getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Bytes the downloaded images take on disk.
     */
    public static long getCacheSize() {
        long size = 0;
        File[] files = getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }

    private static File getCacheDir() {
        return new File(UserApplication.getInstance().getCacheDir(), "images");
    }

    private Bitmap decode(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // The sample size doubles while both sides stay at or above the target after halving. For
        // example, 4000x3000 with a target of 1024 gives 2, which decodes to 2000x1500. If the
        // bounds pass fails, the sides are -1 and the sample size stays 1.
        int target = size > 0 ? size : MAX_SIZE;
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= target
                && options.outHeight / (options.inSampleSize * 2) >= target) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * The cached copy of the URL, downloaded first if needed; null when it cannot be had.
     */
    private static File download(String url) {
        try {
            File dir = getCacheDir();
            dir.mkdirs();
            // The file name is the hex MD5 of the URL, so each URL always maps to one file.
            // BigInteger drops leading zeros, so names can be shorter than 32 characters.
            String name = new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))).toString(16);
            File file = new File(dir, name);
            // A file already on disk is reused as it is. It is only fetched again after
            // clearCache.
            if (!file.isFile()) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Ten seconds for connecting and ten for each read.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // Any code other than 200 gives null, and nothing is written.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    return null;
                }
                // a temporary file first, so a half-written download is never taken for an image
                File temp = File.createTempFile(name, ".tmp", dir);
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    connection.disconnect();
                }
                // If the rename fails, the temp file is removed and the path is still returned.
                // decode returns null when no file is there.
                if (!temp.renameTo(file)) {
                    temp.delete();
                }
            }
            return file;
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}

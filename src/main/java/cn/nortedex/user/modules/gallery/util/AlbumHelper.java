/*
 * Reads the device's image albums and caches them in one shared instance. getHelper returns that
 * instance; init must get a context before the first getImagesBucketList call, because the query
 * runs through it. Images are grouped by MediaStore bucket, newest first. Albums keep the order in
 * which each first shows up, so the album holding the newest image comes first.
 */
package cn.nortedex.user.modules.gallery.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.nortedex.user.modules.gallery.model.ImageBucket;
import cn.nortedex.user.modules.gallery.model.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取设备上的相册：按 MediaStore 的 bucket 把图片分组，每个相册至少一张图
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    private Context context;

    private List<ImageBucket> buckets;

    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so the shared instance does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The list is read once and then kept; refresh reads the device again.
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        // For example, two calls with false read the device once and return the same list object,
        // so a caller that changes the list changes the cache.
        if (refresh || buckets == null) {
            buckets = readBuckets();
        }
        return buckets;
    }

    /**
     * Newest images first. The thumbnail path is the image's own file, which the image loader
     * scales down.
     */
    private List<ImageBucket> readBuckets() {
        // LinkedHashMap keeps albums in the order of their first image in the newest-first query.
        Map<String, ImageBucket> bucketMap = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor gives an empty list, which is then cached like any other result.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.imageId = cursor.getString(0);
                item.imagePath = cursor.getString(1);
                item.thumbnailPath = item.imagePath;
                // Grouping is by bucket id rather than display name, so two folders that share a
                // name stay separate albums.
                ImageBucket bucket = bucketMap.get(cursor.getString(2));
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = cursor.getString(3);
                    bucket.imageList = new ArrayList<>();
                    bucketMap.put(cursor.getString(2), bucket);
                }
                bucket.imageList.add(item);
                // count always equals the size of imageList, because both change together only
                // here.
                bucket.count++;
            }
            cursor.close();
        }
        return new ArrayList<>(bucketMap.values());
    }
}

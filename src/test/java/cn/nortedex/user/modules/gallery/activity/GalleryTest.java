/*
 * Robolectric registers a content provider under the MediaStore authority that serves three fixed
 * images, and AlbumHelper loads its albums from that provider. The test then drives the album grid
 * and the photo picker. Because Robolectric does not return results between these screens, the
 * picker's result is handed back to a recreated album screen with receiveResult. The albums
 * returned are checked together with their selection flags.
 */
package cn.nortedex.user.modules.gallery.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.nortedex.user.R;
import cn.nortedex.user.modules.gallery.model.ImageBucket;
import cn.nortedex.user.modules.gallery.util.AlbumHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking a photo from the device's albums, as the profile screen asks for its avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The application context used both to initialise AlbumHelper and to build the album screen's
     * intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's pictures: two in the camera album, one screenshot. */
    public static class DevicePhotos extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor takes the columns the caller asks for, but every row has four values: id,
            // path, bucket id, bucket name. MatrixCursor.addRow throws if the caller asks for a
            // different column count.
            MatrixCursor cursor = new MatrixCursor(columns);
            // The URI, selection and sort order are ignored, so every query returns the same three
            // rows; the two camera images are split by the screenshot.
            cursor.addRow(new Object[]{"1", "/sdcard/DCIM/Camera/b.jpg", "camera", "Camera"});
            cursor.addRow(new Object[]{"2", "/sdcard/Pictures/Screenshots/s.png", "shots", "Screenshots"});
            cursor.addRow(new Object[]{"3", "/sdcard/DCIM/Camera/a.jpg", "camera", "Camera"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anAlbumsPhotoIsTickedUpToTheNumberAskedForAndReturnedWithItsAlbums() {
        Robolectric.setupContentProvider(DevicePhotos.class, MediaStore.AUTHORITY);
        AlbumHelper.getHelper().init(app);
        // The albums are loaded before the screen is built, so the grid's adapter has data at
        // setup.
        AlbumHelper.getHelper().getImagesBucketList(true);

        ActivityController<GalerryActivity> screen = Robolectric.buildActivity(GalerryActivity.class,
                new Intent(app, GalerryActivity.class).putExtra("number", 1)).setup();
        GalerryActivity gallery = screen.get();
        GridView albums = (GridView) gallery.findViewById(R.id.grid_gallery);
        // Three rows give two albums: one with the two camera images and one with the screenshot.
        assertEquals(2, albums.getAdapter().getCount());
        assertEquals("Camera", ((TextView) albums.getAdapter().getView(0, null, albums).findViewById(R.id.tv_gallery)).getText().toString());
        albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
        // The picker is started for a result, with the chosen album's two images in its data
        // extra.
        Intent open = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(2, ((ImageBucket) open.getSerializableExtra("data")).imageList.size());
        // The album screen is destroyed and rebuilt before the result arrives, so receiving it
        // must not depend on state the old instance held.
        gallery = screen.recreate().get(); // while the photos are chosen, the albums screen is made anew

        ChooseInGalleryActivity choose = Robolectric.buildActivity(ChooseInGalleryActivity.class, open).setup().get();
        choose.findViewById(R.id.btn_sure).performClick();
        // Confirming with nothing ticked only toasts and keeps the picker open.
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        assertFalse(choose.isFinishing());
        GridView photos = (GridView) choose.findViewById(R.id.grid_gallery);
        ListAdapter adapter = photos.getAdapter();
        // With number set to 1, ticking position 1 reaches the limit, so ticking position 0 is
        // refused with a toast.
        adapter.getView(1, null, photos).performClick();
        adapter.getView(0, null, photos).performClick();
        assertEquals("已达到可选最大数量", ShadowToast.getTextOfLatestToast());
        choose.findViewById(R.id.btn_sure).performClick();
        assertTrue(choose.isFinishing());

        shadowOf(gallery).receiveResult(open, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        List<ImageBucket> result = (List<ImageBucket>) shadowOf(gallery).getResultIntent().getSerializableExtra("result");
        // The first image stays unticked and the second is ticked; its path shows that the album
        // keeps the provider's row order, a.jpg second.
        assertEquals("Camera false true", result.get(0).bucketName + " "
                + result.get(0).imageList.get(0).isSelected + " " + result.get(0).imageList.get(1).isSelected);
        assertEquals("/sdcard/DCIM/Camera/a.jpg", result.get(0).imageList.get(1).imagePath);
    }
}

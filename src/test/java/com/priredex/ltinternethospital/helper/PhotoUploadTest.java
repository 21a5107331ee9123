/*
 * Checks the page's image upload from album and camera under Robolectric. Setup registers a
 * MediaProvider under the media store authority holding three small JPEGs, opens
 * LangTuoPushWebActivity and grants the camera; the album tests run AcodeImgLibActivity with the
 * intent the page started and hand its result back by hand. Uploads are read from the last script
 * the page ran, captured by PageShadow.
 */
package com.priredex.ltinternethospital.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.priredex.ltinternethospital.PageShadow;
import com.priredex.ltinternethospital.R;
import com.priredex.ltinternethospital.push.LangTuoPushWebActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class PhotoUploadTest {
    private LangTuoPushWebActivity activity;
    /**
     * The WebView's shadow, where the app's scripts are recorded.
     */
    private PageShadow page;

    /** The device's media store: Robolectric has none. Rows are image paths, ids from 1. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Row i has id i+1, matching the URI that insert returns.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            String id = uri.getLastPathSegment();
            for (int i = 0; i < paths.size(); i++) {
                // A URI ending in a number returns only that row, for example id 2 gives
                // paths.get(1); any other URI, such as the collection URI, returns all rows in
                // insertion order.
                if (!id.matches("\\d+") || Long.parseLong(id) == i + 1) {
                    cursor.addRow(new Object[]{paths.get(i)});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The id is the list size after adding, so the first insert gets 1.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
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

    private MediaProvider media;

    @Before
    public void launch() throws Exception {
        // Registered under the media store authority, so queries on MediaStore URIs reach this
        // provider.
        media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Three rows, so the album lists three items.
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pathValues(writeImage(
                    new File(RuntimeEnvironment.getApplication().getCacheDir(), name))));
        }
        activity = Robolectric.buildActivity(LangTuoPushWebActivity.class).setup().get();
        page = Shadow.extract(activity.findViewById(R.id.webview));
        // Granted after setup; the permission test denies it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static ContentValues pathValues(String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        return values;
    }

    private static String writeImage(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8x8 bitmap compressed to JPEG, enough for BitmapFactory to decode.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** The images the page got through uploadImg. */
    private JSONArray uploaded() throws Exception {
        // Runs tasks posted to the main looper so the upload script has been evaluated.
        shadowOf(Looper.getMainLooper()).idle();
        String script = page.lastScript();
        assertTrue(script, script.startsWith("uploadImg('") && script.endsWith("')"));
        // Strips "uploadImg('" and the closing "')" and parses what is left as a JSON array.
        JSONArray images = new JSONArray(script.substring("uploadImg('".length(), script.length() - 2));
        for (int i = 0; i < images.length(); i++) {
            // Each entry must be at least 20 Base64 characters with no line breaks, the form
            // bitmapToString produces.
            assertTrue(images.getString(i).matches("[A-Za-z0-9+/=]{20,}"));
        }
        return images;
    }

    /** Opens the album for up to two photos, ticks the given rows, and hands the album's answer back. */
    private void pickFromAlbum(int... rows) {
        // Type "1" asks for the album, with num as the limit.
        activity.jsCallUploadImage("{\"type\":\"1\",\"num\":\"2\"}");
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        // The album helper's REQUEST_CODE.
        assertEquals(20001, album.requestCode);
        // The picker is built with the very intent the page started, so it gets the same maxNum
        // extra.
        Activity screen = Robolectric.buildActivity(AcodeImgLibActivity.class, album.intent).setup().get();
        ListView list = screen.findViewById(R.id.photo_list);
        assertEquals(3, list.getCount());
        for (int row : rows) {
            // performItemClick toggles the row's check and runs the picker's click listener, as a
            // tap would.
            list.performItemClick(null, row, row);
        }
        screen.findViewById(R.id.photo_done).performClick();
        // Delivers the picker's result code and intent to the page as if the picker had returned.
        shadowOf(activity).receiveResult(album.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void albumPhotosAreUploaded() throws Exception {
        pickFromAlbum(0, 2);
        // Rows 0 and 2 are ticked, so two images reach the page.
        assertEquals(2, uploaded().length());
    }

    @Test
    public void albumRefusesOneMoreThanNumAndNothingPicked() throws Exception {
        // The third tick exceeds the limit of 2 and is undone, leaving rows 0 and 1.
        pickFromAlbum(0, 1, 2);
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(2, uploaded().length());

        // No rows ticked: the picker returns an empty list and the page answers with a toast.
        pickFromAlbum();
        assertEquals("未选择图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraPhotoIsUploaded() throws Exception {
        activity.jsCallUploadImage("{\"type\":\"2\",\"num\":\"1\"}");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // Type "2" starts the camera capture intent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera writes the photo where the media store row says
        writeImage(new File(media.paths.get(media.paths.size() - 1)));
        // The camera returns no data intent, so the photo must be found from the file just
        // written.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(1, uploaded().length());
    }

    @Test
    public void cameraPermissionIsAskedAgainOrDeniedLeaves() {
        // Denying the camera makes the page request it instead of opening the camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // denied once before: the camera waits for the permission, asked again
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.jsCallUploadImage("{\"type\":\"2\",\"num\":\"1\"}");
        // Request code 1 is the camera permission request.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // An album request while the camera permission is pending still leaves that same
        // permission request as the last one.
        activity.jsCallUploadImage("{\"type\":\"1\",\"num\":\"2\"}");
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // -1 is PackageManager.PERMISSION_DENIED.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("无相机权限", ShadowToast.getTextOfLatestToast());
        // A denied camera permission finishes the whole page.
        assertTrue(activity.isFinishing());
    }
}

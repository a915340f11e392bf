/*
 * Exercises the photo features under Robolectric by driving real activities. Pictures are inserted
 * into a registered media provider, and the tests cover the album list, the per-bucket grid with
 * its numbered checkboxes, upload to the API server, the album/camera chooser opened from the web
 * view, saving a page image to Pictures, and the storage-permission refusal. Helpers build PNG
 * bytes, insert pictures, open a bucket screen and read cell checkboxes and badges. Uploads are
 * judged by the last URL the main web view loaded and by how many files the server holds.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import standin.ApiServer;
import standin.MediaStoreProvider;

public class PhotoJobsTest extends AppTestBase {

    /**
     * Prefix of the script URL the page is sent when an upload completes; the camera test polls
     * until the last URL starts with it.
     */
    private static final String UPLOADED = "javascript:board_upload_image_complete('";

    @Before
    public void registerMediaProvider() {
        // Runs before each test so that MediaStore image URIs, used both here and by the app,
        // resolve to this provider under the "media" authority.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    private static byte[] png() {
        // A 40x30 solid-colour bitmap; the save test later checks the decoded width of 40.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Puts a picture into the media provider as any app would. */
    private static Uri putPicture(String bucket, String name, long taken) throws Exception {
        // Raw column names are used: the bucket groups pictures into albums, and datetaken decides
        // the newest-first order in the grid.
        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("bucket_display_name", bucket);
        values.put("datetaken", taken);
        values.put("mime_type", "image/png");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The row is inserted first; its image bytes are then written through the returned item
        // URI, and the stream is closed before the URI is returned.
        Uri item = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(item)) {
            out.write(png());
        }
        return item;
    }

    private static ActAlbumListSub openBucket(String bucket) {
        // The bucket name travels in the listPath extra. One test passes "camera" for pictures
        // stored under "Camera", which shows that the bucket lookup ignores case.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActAlbumListSub.class).putExtra("listPath", bucket);
        ActAlbumListSub sub = Robolectric.buildActivity(ActAlbumListSub.class, intent).setup().get();
        // Drains work posted during setup so the grid adapter is filled before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return sub;
    }

    private static CheckBox check(ActAlbumListSub sub, int row, int id) {
        // Idling first lets a previous click's redraw land. The row index is a ListView child
        // index, so only rows that are laid out can be reached.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) sub.findViewById(R.id.album_list_sub_list_grid)).getChildAt(row).findViewById(id);
    }

    /**
     * The side ("left", "center" or "right") picks the view ids by name through getIdentifier. The
     * result is the order number on that cell, or "" when the badge background is hidden.
     */
    private static String badge(ActAlbumListSub sub, int row, String side) {
        View cell = ((ListView) sub.findViewById(R.id.album_list_sub_list_grid)).getChildAt(row);
        int back = sub.getResources().getIdentifier("album_list_sub_upload_cnt_back_" + side, "id", sub.getPackageName());
        int count = sub.getResources().getIdentifier("album_list_sub_upload_cnt_" + side, "id", sub.getPackageName());
        return cell.findViewById(back).getVisibility() == View.VISIBLE ? text(cell, count) : "";
    }

    @Test
    public void albumListHasOneRowPerBucketIgnoringCaseAndOpensIt() throws Exception {
        ActAlbumList empty = Robolectric.buildActivity(ActAlbumList.class).setup().get();
        // With no pictures, the album list has no rows.
        assertEquals(0, ((ListView) empty.findViewById(R.id.album_list)).getAdapter().getCount());

        // "camera" and "Camera" differ only in case and merge into one row. That row is titled
        // "Camera", counts 2 pictures, and uses the newest one (taken at 3) as its path;
        // Screenshots holds 1.
        putPicture("camera", "b.png", 1);
        Uri newest = putPicture("Camera", "a.png", 3);
        putPicture("Screenshots", "c.png", 2);
        ActAlbumList act = Robolectric.buildActivity(ActAlbumList.class).setup().get();
        ListView list = act.findViewById(R.id.album_list);
        assertEquals(2, list.getAdapter().getCount());
        ClsAlbumListData camera = (ClsAlbumListData) list.getAdapter().getItem(0);
        assertEquals("Camera", camera.getTitle());
        assertEquals(Long.valueOf(2), camera.getListFileCnt());
        assertEquals(newest.toString(), camera.getFilePath());
        assertEquals(Long.valueOf(1), ((ClsAlbumListData) list.getAdapter().getItem(1)).getListFileCnt());

        // Builds row 0's view straight from the adapter. Its count text and button work without a
        // layout pass, and the button starts the bucket screen with the row title.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2", text(row, R.id.album_list_cnt));
        row.findViewById(R.id.album_list_btn).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ActAlbumListSub.class.getName(), next.getComponent().getClassName());
        assertEquals("Camera", next.getStringExtra("listPath"));

        // The close button finishes the album list.
        act.findViewById(R.id.album_list_camera_roll_close).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void picturesComeNewestFirstInRowsOfThreeAndChecksAreNumberedThenUploaded() throws Exception {
        // startMain provides the main web view, whose last URL is where the upload result shows
        // up.
        startMain();
        // Album type "post" allows up to 20 checks, as the limit test shows.
        new ClsSetting(RuntimeEnvironment.getApplication()).setAlbumType("post");
        // Pictures taken at 1..4 fill the grid newest first in rows of three: p4 p3 p2, then p1
        // alone. That gives two rows, with an empty (null) centre in the last one.
        for (int i = 1; i <= 4; i++) {
            putPicture("Camera", "p" + i + ".png", i);
        }
        ActAlbumList list = Robolectric.buildActivity(ActAlbumList.class).setup().get();
        ActAlbumListSub sub = openBucket("camera");
        ListView grid = sub.findViewById(R.id.album_list_sub_list_grid);
        assertEquals(2, grid.getAdapter().getCount());
        ClsAlbumListSubData first = (ClsAlbumListSubData) grid.getAdapter().getItem(0);
        assertEquals("p4.png", first.getLeftImageName());
        assertEquals("p2.png", first.getRightImageName());
        ClsAlbumListSubData last = (ClsAlbumListSubData) grid.getAdapter().getItem(1);
        assertEquals("p1.png", last.getLeftImageName());
        assertEquals(null, last.getCenterImageName());
        // The upload button stays hidden until something is checked.
        assertEquals(View.GONE, sub.findViewById(R.id.album_list_sub_upload_bnt).getVisibility());

        // Numbers follow click order across rows. The centre of row 0 (p3) gets 1, the left of row
        // 1 (p1) gets 2, the left of row 0 (p4) gets 3, and the footer shows 3.
        check(sub, 0, R.id.album_list_sub_item_check_center).performClick();
        check(sub, 1, R.id.album_list_sub_item_check_left).performClick();
        check(sub, 0, R.id.album_list_sub_item_check_left).performClick();
        assertEquals("1", badge(sub, 0, "center"));
        assertEquals("2", badge(sub, 1, "left"));
        assertEquals("3", badge(sub, 0, "left"));
        assertEquals("3", text(sub.getWindow().getDecorView(), R.id.album_list_sub_upload_cnt));
        assertEquals(View.VISIBLE, sub.findViewById(R.id.album_list_sub_upload_bnt).getVisibility());

        // Unchecking number 1 moves the later numbers down: p1 becomes 1, p4 becomes 2, and the
        // footer shows 2.
        check(sub, 0, R.id.album_list_sub_item_check_center).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", badge(sub, 0, "center"));
        assertEquals("1", badge(sub, 1, "left"));
        assertEquals("2", badge(sub, 0, "left"));
        assertEquals("2", text(sub.getWindow().getDecorView(), R.id.album_list_sub_upload_cnt));

        // Counting server files before and after proves that each of the two remaining checks was
        // uploaded.
        int before = ApiServer.FILES.list().length;
        sub.findViewById(R.id.album_list_sub_upload_bnt).performClick();
        // A finished upload closes both the bucket screen and the album list. The page then gets
        // the completion script with the cached file name and its server address.
        idleUntil(() -> sub.isFinishing() && list.isFinishing());
        assertTrue(lastUrl(), lastUrl().matches("javascript:board_upload_image_complete\\('\\d+_cachetmp\\.png','http://test.service.example/api/android/v2/files/\\d+_cachetmp\\.png\\s*'\\)"));
        assertEquals(before + 2, ApiServer.FILES.list().length);
    }

    @Test
    public void checksPastTheLimitAreRefusedTwentyForPostsOneForJoin() throws Exception {
        // With 21 pictures there are seven rows. getView(i / 3, null, grid) builds a fresh cell
        // for any row, and i % 3 picks its column, so every picture is reached even if it is off
        // screen.
        for (int i = 1; i <= 21; i++) {
            putPicture("Camera", "p" + i + ".png", i);
        }
        new ClsSetting(RuntimeEnvironment.getApplication()).setAlbumType("post");
        ActAlbumListSub sub = openBucket("Camera");
        int[] boxes = {R.id.album_list_sub_item_check_left, R.id.album_list_sub_item_check_center, R.id.album_list_sub_item_check_right};
        ListView grid = sub.findViewById(R.id.album_list_sub_list_grid);
        for (int i = 0; i < 21; i++) {
            CheckBox box = grid.getAdapter().getView(i / 3, null, grid).findViewById(boxes[i % 3]);
            box.performClick();
            // The first 20 clicks stay checked; the 21st is undone, and the toast shows the limit
            // followed by the max_upload_cnt text.
            assertEquals(i < 20, box.isChecked());
        }
        assertEquals("20", text(sub.getWindow().getDecorView(), R.id.album_list_sub_upload_cnt));
        assertEquals("20" + new ClsLang(sub).getLang("max_upload_cnt"), text(ShadowToast.getLatestToast().getView(), R.id.toast_text));

        // Album type "join" allows a single check, so the second box is refused with a limit of 1.
        new ClsSetting(RuntimeEnvironment.getApplication()).setAlbumType("join");
        ActAlbumListSub join = openBucket("Camera");
        check(join, 0, R.id.album_list_sub_item_check_left).performClick();
        CheckBox second = check(join, 0, R.id.album_list_sub_item_check_center);
        second.performClick();
        assertFalse(second.isChecked());
        assertEquals("1" + new ClsLang(sub).getLang("max_upload_cnt"), text(ShadowToast.getLatestToast().getView(), R.id.toast_text));

        // After the upload button is pressed in join mode and the looper is idled, the progress
        // view is gone.
        join.findViewById(R.id.album_list_sub_upload_bnt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, join.findViewById(R.id.photo_progress).getVisibility());
    }

    @Test
    public void uploadReplyWithoutCommaIsNotPassedToThePage() throws Exception {
        startMain();
        new ClsSetting(RuntimeEnvironment.getApplication()).setAlbumType("post");
        putPicture("Camera", "p1.png", 1);
        ActAlbumListSub sub = openBucket("Camera");
        check(sub, 0, R.id.album_list_sub_item_check_left).performClick();
        String before = lastUrl();
        // Replaces the API server at the same address with one that answers every request with the
        // body "error", which contains no comma. The finally block restores the normal server.
        ApiServer.stop();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.2", 80), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("error".getBytes());
            exchange.close();
        });
        server.start();
        try {
            sub.findViewById(R.id.album_list_sub_upload_bnt).performClick();
            // The bucket screen finishes anyway. The sleep and idle give any late reply a chance
            // to reach the page before the test checks that the last URL is unchanged.
            idleUntil(sub::isFinishing);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(before, lastUrl());
        } finally {
            server.stop(0);
            ApiServer.start("127.0.0.2", 80);
        }
    }

    @Test
    public void imageHelpersCopeWithFailedCopiesOffsetsAndWorkerThreads() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        String picture = putPicture("Camera", "a.png", 1).toString();
        // If the copy to a folder that does not exist fails, copyImg returns the source path it
        // was given.
        assertEquals(picture, new ClsImageUtil(act).copyImg(picture, "a.png", "/nonexistent/folder/"));

        // A capture with offset 10,20 and size 50x40 comes back at the requested size, even from
        // an unmeasured view.
        Bitmap capture = ClsImageUtil.toBitmap(new View(act), 10, 20, 50, 40);
        assertEquals(50, capture.getWidth());
        assertEquals(40, capture.getHeight());

        // showToastThread is called from a worker thread. The toast only appears after the main
        // looper is idled, so it is posted to the main thread.
        Thread worker = new Thread(() -> new ClsCommon(act).showToastThread(act, "worker"));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("worker", text(ShadowToast.getLatestToast().getView(), R.id.toast_text));
    }

    @Test
    public void photoChooserOpensAlbumOrCameraAndUploadsTheCapture() throws Exception {
        MainActivity act = startMain();
        MainWebView.WbClient client = (MainWebView.WbClient) shadowOf(MainWebView.mainWb).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(MainWebView.mainWb, "photo://select"));
        // Choosing the album starts the album list and sets the album type to "post".
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_select_album).performClick();
        assertEquals(ActAlbumList.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertEquals("post", new ClsSetting(act).getAlbumType());

        client.shouldOverrideUrlLoading(MainWebView.mainWb, "photo://select");
        // Choosing the camera starts a capture for result with request code 100. Its output URI is
        // on the app's own provider authority, and getImageRealPathFromURI maps it back to the
        // URI's path.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_select_camera).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult capture = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(100, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.brivozo.cocoa_10176_580dc25e04b46.provider", output.getAuthority());
        assertEquals(output.getPath(), ClsImageUtil.getImageRealPathFromURI(act.getContentResolver(), output));
        // Writing PNG bytes to the output URI stands in for the picture the camera would take.
        try (OutputStream out = act.getContentResolver().openOutputStream(output)) {
            out.write(png());
        }

        String before = lastUrl();
        // A cancelled result sends nothing to the page. RESULT_OK uploads the capture, and its
        // cached name ends in .jpeg.
        act.onActivityResult(100, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, lastUrl());

        act.onActivityResult(100, Activity.RESULT_OK, null);
        idleUntil(() -> lastUrl().startsWith(UPLOADED));
        assertTrue(lastUrl(), lastUrl().contains("_cachetmp.jpeg','http://test.service.example/api/android/v2/files/"));
    }

    @Test
    public void pageImageIsSavedToPicturesAfterConfirmAndNotOnCancel() throws Exception {
        MainActivity act = startMain();
        String address = ApiServer.store("photo.png", png());
        ClsJavascript js = (ClsJavascript) shadowOf(MainWebView.mainWb).getJavascriptInterface("android");
        ContentResolver resolver = act.getContentResolver();

        // Both downloads go through the "android" JavaScript interface. The first is cancelled at
        // the confirm dialog, and the second is confirmed after its body text is checked.
        js.downloadImage(address, "kept.jpg");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        js.downloadImage(address, "saved.jpg");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ClsLang(act).getLang("is_photo_save"), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_body));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        String[] columns = {"_id", "_display_name", "relative_path", "is_pending"};
        // The save runs asynchronously, so the test polls until a row is no longer pending.
        idleUntil(() -> {
            try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, "is_pending=0", null, null)) {
                return c.getCount() > 0;
            }
        });
        // Only the confirmed image was written: a single row named saved.jpg under Pictures/,
        // which decodes to the 40-pixel-wide source PNG.
        try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("saved.jpg", c.getString(1));
            assertEquals("Pictures/", c.getString(2));
            Uri item = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0));
            Bitmap saved = android.graphics.BitmapFactory.decodeStream(resolver.openInputStream(item));
            assertEquals(40, saved.getWidth());
        }
        assertEquals(new ClsLang(act).getLang("photo_save_complete"), text(ShadowToast.getLatestToast().getView(), R.id.toast_text));
    }

    @Test
    public void refusedStoragePermissionExplainsWhy() {
        MainActivity act = startMain();
        // A denied WRITE_EXTERNAL_STORAGE result shows a fixed explanation toast instead of a
        // localized string.
        act.onRequestPermissionsResult(act.MY_PERMISSION_REQUEST_STORAGE,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("사진 저장기능을 사용하기 위해서는 외부저장소 접근 권한이 필요합니다.", text(ShadowToast.getLatestToast().getView(), R.id.toast_text));
    }
}

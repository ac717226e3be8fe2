/*
 * Runs the app's photo flows end to end under Robolectric with native graphics. The flows are an
 * H5 page asking for a photo from the album or the camera, the album picker surviving recreation,
 * and a picture sent in a doctor chat. MediaStoreProvider is registered under the MediaStore
 * authority, so the app's queries and file opens reach rows and JPEG files that albumPhoto writes
 * under DCIM/Camera. Colour is the checked payload: each photo is a single flat colour, and
 * answered and assertColour decode what the page received and compare its centre pixel.
 */
package com.hk515.patient.h5;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.jsbridge.JsBridge;
import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.im.base.ChatMessage;
import com.hk515.patient.activity.im.chat.DoctorChatActivity;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.common.view.imagePager.ImagePagerActivity;
import com.hk515.patient.common.view.photos.PhotoInfo;
import com.hk515.patient.common.view.photos.PhotoSelectActivity;
import com.hk515.patient.common.view.photos.PhotoSelectWebViewActivity;
import com.hk515.patient.common.view.photos.PreViewPhotoActivity;

import com.hk515.standin.StandInServer;
import com.netease.nimlib.sdk.LocalImServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    /** The phone's media store: rows the test inserts, each pointing at an image file the test wrote. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows are kept in insertion order. A row's list index plus one is its _ID, which both
         * insert and openFile rely on.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        public boolean onCreate() { return true; }

        /**
         * Keeps the caller's ContentValues object and stamps it with an _ID equal to the new size
         * (1 for the first row, 2 for the second). It returns the table URI with that id appended.
         */
        public Uri insert(Uri uri, ContentValues v) {
            rows.add(v);
            v.put(MediaStore.Images.Media._ID, rows.size());
            return ContentUris.withAppendedId(uri, rows.size());
        }

        /**
         * Ignores selection, arguments and sort order and returns every row, last inserted first.
         * A requested column that a row lacks comes back as null.
         */
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(cols);
            for (int i = rows.size() - 1; i >= 0; i--) { // newest first
                Object[] row = new Object[cols.length];
                for (int k = 0; k < cols.length; k++) {
                    row[k] = rows.get(i).get(cols[k]);
                }
                c.addRow(row);
            }
            return c;
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The URI's id maps back to a list index by subtracting one; for example, id 2 reads
            // rows[1], and its DATA path is opened read-only. An id outside 1..size throws
            // IndexOutOfBoundsException.
            File f = new File(rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.Images.Media.DATA));
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        public String getType(Uri uri) { return "image/jpeg"; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes a 64x48 bitmap of one colour as a quality-90 JPEG, creating parent folders first; an
     * existing file is overwritten.
     */
    static void writePhoto(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** A photo in the phone's album (DCIM/Camera), as the camera app leaves it. */
    static Uri albumPhoto(String name, int color, long taken) throws Exception {
        // The file path goes under DATA so that openFile can find it. DATE_TAKEN is stored, but
        // the provider's query orders rows by insertion, not by this value.
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        writePhoto(f, color);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getPath());
        v.put(MediaStore.Images.Media.BUCKET_ID, 7);
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        v.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** The image the page got back (base64Imagview) in its answer to call id. */
    private static Bitmap answered(WebView web, String id) throws Exception {
        // Waits up to 10 s for the onFinish call with this id. String.valueOf turns a null last
        // URL into "null", so the check cannot throw before anything has loaded.
        String prefix = "javascript:HKJSBridge.onFinish('" + id + "'";
        AppStart.idleUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(prefix), 10000);
        String answer = shadowOf(web).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith(prefix));
        // With the prefix javascript:HKJSBridge.onFinish('5', the reply JSON starts two characters
        // after the prefix, past the separator before the argument. It ends before the last
        // closing parenthesis.
        JSONObject reply = new JSONObject(answer.substring(prefix.length() + 2, answer.lastIndexOf(')')));
        assertEquals(0, reply.getInt("code"));
        // The reply's data field is a JSON string, which is parsed again to get base64Imagview.
        // That value decodes to the JPEG bytes, which become a Bitmap.
        byte[] jpeg = Base64.decode(new JSONObject(reply.getString("data")).getString("base64Imagview"), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static void assertColour(int expected, Bitmap b) {
        // Only the centre pixel is checked, with each channel allowed within 40 of the expected
        // one to absorb lossy JPEG error. A pixel of (0, 0, 250) passes for Color.BLUE, while (0,
        // 0, 200) fails.
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        assertTrue(Integer.toHexString(p), Math.abs(Color.red(p) - Color.red(expected)) < 40
                && Math.abs(Color.blue(p) - Color.blue(expected)) < 40 && Math.abs(Color.green(p) - Color.green(expected)) < 40);
    }

    /** Home photo advert -> H5 page asks for a photo: album pick (limit kept), and camera shot through the preview; the page gets each image. */
    @Test
    public void h5PageGetsPhotoFromAlbumAndFromCameraThroughPreview() throws Exception {
        AppStart.start();
        // Registered before the photos are added, since albumPhoto inserts through the content
        // resolver into this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a card with free space
        // The external storage reports 50000 free and available blocks out of 100000.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // Red is inserted first and blue second, so the provider lists blue before red.
        albumPhoto("red.jpg", Color.RED, 1000);
        albumPhoto("blue.jpg", Color.BLUE, 2000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.idleUntil(() -> main.findViewById(R.id.a4k) != null, 10000);
        main.findViewById(R.id.a4k).performClick();
        Intent open = AppStart.nextStarted(main, 2000);
        assertEquals(PhotoSelectWebViewActivity.class.getName(), open.getComponent().getClassName());
        PhotoSelectWebViewActivity page = Robolectric.buildActivity(PhotoSelectWebViewActivity.class, open).setup().get();
        WebView web = ((com.hk515.jsbridge.webView.HKWebView) ((ViewGroup) page.findViewById(R.id.a67)).getChildAt(0)).webView;

        // album: the page may take one more photo
        JsBridge.dispatch(web, "HKJSBridge://HKBridgeFun:5/hkJSCallToGetPhoto?{\"msg\":\"{\\\"surplus\\\":1}\"}");
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Child 1 of the popup menu opens the album picker; child 0, used further down, opens the
        // camera.
        menu.getChildAt(1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(PhotoSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, pick.intent).setup().get();
        GridView grid = picker.findViewById(R.id.a7h);
        // The two photos give three grid items. With newest-first rows, position 1 is blue and
        // position 2 is red.
        assertTrue(AppStart.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3, 5000));
        assertTrue(grid.isShown()); // beside the status view, which the scan's end hides
        grid.performItemClick(null, 1, 1); // the newest: blue
        // A second pick under a limit of one is refused with a dialog, and the a7b count stays at
        // 1.
        grid.performItemClick(null, 2, 2); // over the limit
        assertEquals("你最多只能选择1张照片", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.a82)).getText().toString());
        assertEquals("1", ((TextView) picker.findViewById(R.id.a7b)).getText().toString());
        picker.findViewById(R.id.a7_).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // receiveResult hands the picker's result intent to the page, which then answers call 5.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertColour(Color.BLUE, answered(web, "5"));

        // camera: the shot is previewed, then sent
        ResolveInfo camera = new ResolveInfo(); // the phone's camera app
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        // Registering a resolver for ACTION_IMAGE_CAPTURE gives the capture intent an activity to
        // resolve to.
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        JsBridge.dispatch(web, "HKJSBridge://HKBridgeFun:6/hkJSCallToGetPhoto?{\"msg\":\"{\\\"surplus\\\":1}\"}");
        menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(0).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(shot.intent.toString(), 1001, shot.requestCode);
        // No camera runs, so the test writes a green JPEG to the EXTRA_OUTPUT file itself. The
        // result has no data intent, and the green answer below shows the shot is read from that
        // file.
        writePhoto(new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.GREEN);
        shadowOf(page).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // The camera result opens PreViewPhotoActivity instead of answering at once. Its pager
        // holds the single shot, and clicking a7n sets the result passed back to the page.
        ShadowActivity.IntentForResult preview = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(PreViewPhotoActivity.class.getName(), preview.intent.getComponent().getClassName());
        PreViewPhotoActivity pre = Robolectric.buildActivity(PreViewPhotoActivity.class, preview.intent).setup().get();
        assertEquals(1, ((android.support.v4.view.ViewPager) pre.findViewById(R.id.mw)).getAdapter().getCount());
        pre.findViewById(R.id.a7n).performClick();
        shadowOf(page).receiveResult(preview.intent, shadowOf(pre).getResultCode(), shadowOf(pre).getResultIntent());
        assertColour(Color.GREEN, answered(web, "6"));
    }

    /** The album picker, recreated from its saved state (the phone turned), still shows the photos and the pick, and returns it. */
    @Test
    public void albumPickerKeepsPhotosAndPickWhenRecreated() throws Exception {
        AppStart.start();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        albumPhoto("red.jpg", Color.RED, 1000);
        albumPhoto("blue.jpg", Color.BLUE, 2000);
        // The limit of 2 arrives directly in the count extra, so the picker runs without any H5
        // page.
        ActivityController<PhotoSelectActivity> controller = Robolectric.buildActivity(PhotoSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoSelectActivity.class).putExtra("count", 2)).setup();
        GridView grid = controller.get().findViewById(R.id.a7h);
        assertTrue(AppStart.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3, 5000));
        grid.performItemClick(null, 1, 1); // the newest: blue

        // recreate() moves the picker through saved state into a new instance. The count and the
        // returned photoSelectList must still reflect the blue pick made before.
        PhotoSelectActivity picker = controller.recreate().get();
        GridView again = picker.findViewById(R.id.a7h);
        assertTrue(AppStart.idleUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() == 3, 5000));
        assertEquals("1", ((TextView) picker.findViewById(R.id.a7b)).getText().toString());
        picker.findViewById(R.id.a7_).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<PhotoInfo> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("photoSelectList");
        assertEquals(1, picked.size());
        assertTrue(picked.get(0).getPhotoPath(), picked.get(0).getPhotoPath().endsWith("blue.jpg"));
    }

    /** Chat with a doctor: a picture from the album is uploaded, sent with the server's URL, and opens in the image pager. */
    @Test
    public void chatPictureIsUploadedAndShownInImagePager() throws Exception {
        AppStart.start();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // This row's URI is later returned as the gallery result's data, so the chat reads the red
        // JPEG through openFile.
        Uri photo = albumPhoto("red.jpg", Color.RED, 1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.login(main, "13800006016");
        main.findViewById(R.id.nr).performClick();
        // LocalImServer delivers a text from user 2001 in session doctor_2001, which makes the
        // single conversation row opened below.
        LocalImServer.get().receive("doctor_2001", new JSONObject().put("type", 1).put("data", new JSONObject().put("fromUserId", "2001")
                .put("fromUserName", "王建国").put("fromUserType", 1).put("chatType", 1).put("messageType", 1).put("contentType", 1).put("text", "请发检查单照片")).toString());
        ListView rows = main.findViewById(R.id.uc);
        AppStart.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 5000);
        rows.performItemClick(null, 0, 0);
        DoctorChatActivity chat = Robolectric.buildActivity(DoctorChatActivity.class, AppStart.nextStarted(main, 2000)).setup().windowFocusChanged(true).get();
        assertTrue(AppStart.idleUntil(chat::isInputEnabled, 5000));

        chat.findViewById(R.id.fo).performClick(); // 拍照或相册
        // The condition is never true, so this lets the app run for the full 500 ms before the
        // popup is looked up.
        AppStart.idleUntil(() -> false, 500);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wh).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ListView list = chat.findViewById(R.id.fg);
        // Waits up to 10 s for a third row with send state 0. Its large picture URL must then sit
        // under StandInServer's image/upload- path.
        assertTrue(AppStart.idleUntil(() -> list.getAdapter().getCount() == 3
                && ((ChatMessage) list.getAdapter().getItem(2)).getSendState() == 0, 10000));
        ChatMessage sent = (ChatMessage) list.getAdapter().getItem(2); // after the doctor's text and the session tip
        assertTrue(sent.getMaxPictureUrl(), sent.getMaxPictureUrl().startsWith(StandInServer.BASE_URL + "image/upload-"));

        // getView builds the picture row's view directly, and clicking its bf image opens
        // ImagePagerActivity.
        list.getAdapter().getView(2, null, list).findViewById(R.id.bf).performClick();
        Intent open = AppStart.nextStarted(chat, 2000);
        assertEquals(ImagePagerActivity.class.getName(), open.getComponent().getClassName());
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, open).setup().get();
        // The counter reads 1/1 for a single image. The bf view is then polled for up to 10 s
        // until it holds a drawable.
        assertEquals("1/1", ((TextView) pager.findViewById(R.id.h0)).getText().toString());
        assertTrue(AppStart.idleUntil(() -> {
            View page = pager.findViewById(R.id.bf);
            return page != null && ((ImageView) page).getDrawable() != null;
        }, 10000));
    }
}

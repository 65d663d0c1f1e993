/*
 * Robolectric tests of the photo album flow as the game drives it through UnityCallImpl.
 * jumpPhotoAlbum starts an ACTION_OPEN_DOCUMENT picker from MainActivity, and pick answers that
 * picker through the activity's shadow, then builds the ImageCropActivity from the next started
 * intent. crop clicks the crop button, forwards the screen's result back to MainActivity and
 * decodes the single path reported as onPhotoAlbumSuccess. Each test has to call jumpPhotoAlbum
 * before pick, and pick before crop or any use of the crop view. The picture is a fresh PNG of
 * four coloured quarters, so a colour sampled from the output shows which part of the source it
 * came from.
 */
package com.braletor.imagecroplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.braletor.SdkTest;
import com.braletor.activity.MainActivity;
import com.braletor.imagecroplib.view.CropImageView;
import com.braletor.unityCall.UnityCallImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The photo album as the game uses it: pick, crop under the frame, the file's path. The screen is
 * 480 x 800 px; a 400 x 400 frame sits at (40, 200) and the 1200 x 800 image (red, green / blue,
 * yellow quarters) first shows at half size, its left edge at -60.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class CropTest {
    private MainActivity activity;
    private UnityCallImpl unity;

    @Before
    public void setUp() throws Exception {
        SdkTest.reset();
        activity = SdkTest.start();
        unity = UnityCallImpl.getInstance(activity);
        // Registered once per test, ahead of every jumpPhotoAlbum call the tests make.
        unity.setPhotoAlbumListener();
    }

    /**
     * Writes a new temp PNG on each call; PNG is lossless, so the quarter colours reach the picker
     * unchanged and the quality argument of 100 has no effect.
     */
    private static File quarters() throws Exception {
        Bitmap image = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            // The column is i % 2 and the row is i / 2, so i = 0..3 fill (0,0)-(600,400) red,
            // (600,0)-(1200,400) green, (0,400)-(600,800) blue and (600,400)-(1200,800) yellow.
            new Canvas(image).drawRect(i % 2 * 600, i / 2 * 400, i % 2 * 600 + 600, i / 2 * 400 + 400, paint);
        }
        File file = File.createTempFile("quarters", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the picker with the file; returns the crop screen it starts, or null. */
    private ImageCropActivity pick(File file) {
        return pick(Uri.fromFile(file));
    }

    private ImageCropActivity pick(Uri uri) {
        // Consumes the intent that jumpPhotoAlbum started for a result, which must be a document
        // picker.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // MainActivity gets RESULT_OK with the chosen URI as data, as if the user had picked it.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Started intents come back newest first: the crop screen, else the permission request.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // An intent without a component is the implicit permission request, so no crop screen is
        // built; setup() runs create, start and resume so the screen's views exist.
        return next.getComponent() == null ? null : Robolectric.buildActivity(ImageCropActivity.class, next).setup().get();
    }

    /** Clicks 裁剪, hands the result back as the system does, and decodes the file the game heard. */
    private Bitmap crop(ImageCropActivity screen) {
        screen.findViewById(R.id.tv_cropImage).performClick();
        // Robolectric does not deliver the crop screen's setResult to MainActivity on its own; the
        // screen's starting intent identifies the request it answers, so the result code and data
        // reach MainActivity's onActivityResult.
        shadowOf(activity).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        List<String> heard = SdkTest.game("onPhotoAlbumSuccess");
        // Exactly one success message is expected per crop, and its value is the saved file's
        // path.
        assertEquals(1, heard.size());
        return BitmapFactory.decodeFile(heard.get(0));
    }

    private static CropImageView imageView(ImageCropActivity screen) {
        // The crop view is taken as crop_layout's first child; the cast fails if another view
        // comes first.
        return (CropImageView) ((ViewGroup) screen.findViewById(R.id.crop_layout)).getChildAt(0);
    }

    private static void assertColor(int expected, int actual) {
        // Alpha is ignored and the three channel differences are summed, so (230, 20, 0) against
        // pure red gives 25 + 20 = 45 and passes; the tests sample at least 5 px from any seam, so
        // blending there does not matter.
        int diff = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), diff < 60);
    }

    private static void touch(CropImageView view, int action, float x) {
        // A single pointer at y 300, inside the frame's rows 200 to 600, with both event times 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 300, 0));
    }

    @Test
    public void pickCropSendsPathOfFramePart() throws Exception {
        unity.jumpPhotoAlbum(400, 400);
        ImageCropActivity screen = pick(quarters());
        CropImageView view = imageView(screen);
        // A drag of 200 px to the right stops after 100, where the image's left edge meets the frame.
        touch(view, MotionEvent.ACTION_DOWN, 100);
        touch(view, MotionEvent.ACTION_MOVE, 300);
        touch(view, MotionEvent.ACTION_UP, 300);

        // With the image's left edge now on the frame's, an output pixel sits at half its source
        // position: the red/green seam at source x 600 lands at x 300 and the red/blue seam at
        // source y 400 lands at y 200, and the samples sit 10 px either side of them.
        Bitmap out = crop(screen);
        assertEquals(400, out.getWidth());
        assertEquals(400, out.getHeight());
        assertColor(Color.RED, out.getPixel(5, 5));
        assertColor(Color.RED, out.getPixel(290, 190));
        assertColor(Color.GREEN, out.getPixel(310, 100));
        assertColor(Color.BLUE, out.getPixel(100, 210));
        assertColor(Color.YELLOW, out.getPixel(395, 395));
    }

    @Test
    public void saveSizeScalesTheFile() throws Exception {
        unity.jumpPhotoAlbum(400, 400, 0, 0, 100, 50);
        Bitmap out = crop(pick(quarters()));
        assertEquals(100, out.getWidth());
        assertEquals(50, out.getHeight());
        // Without a drag the frame holds source x 200 to 1000 and y 0 to 800; at 100 x 50 each
        // output pixel spans 8 source pixels across and 16 down, so (10, 10) comes from about
        // (280, 160), red, and (90, 40) from about (920, 640), yellow.
        assertColor(Color.RED, out.getPixel(10, 10));
        assertColor(Color.YELLOW, out.getPixel(90, 40));
    }

    @Test
    public void pickWithoutReadableFileTellsFailure() throws Exception {
        unity.jumpPhotoAlbum();
        // A file that cannot be read leads to no crop screen; comparing the list's toString also
        // proves that exactly one failure was heard.
        assertNull(pick(new File("/no/such/picture.png")));
        assertEquals("[获取相册照片失败，请检查权限是否设置]", SdkTest.game("onPhotoAlbumFail").toString());
    }

    @Test
    public void pickFromDownloadsByItsRawDocumentId() throws Exception {
        String downloads = "com.android.providers.downloads.documents";
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = downloads;
        // DocumentsContract.isDocumentUri only accepts an authority that a package-manager query
        // for PROVIDER_INTERFACE returns, so this registration lets the downloads URI count as a
        // document.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        unity.jumpPhotoAlbum(400, 400);
        // The document id is "raw:" plus the temp file's path, and a non-null screen shows that
        // this id led to a readable file.
        assertNotNull(pick(DocumentsContract.buildDocumentUri(downloads, "raw:" + quarters().getPath())));
    }

    @Test
    public void circleClipPinchAndRecover() throws Exception {
        unity.jumpPhotoAlbum(400, 400);
        unity.jumpPhotoAlbum(true, 100);
        ImageCropActivity screen = pick(quarters());
        CropImageView view = imageView(screen);
        // (50, 50) and (200, 90) lie 212 and 110 px from (200, 200) and come out transparent,
        // while (150, 150), 71 px away, stays opaque; (250, 250) maps to source (700, 500), in the
        // yellow quarter.
        Bitmap circle = view.clip(true, 0);
        assertEquals(0, Color.alpha(circle.getPixel(50, 50)));
        assertEquals(0, Color.alpha(circle.getPixel(200, 90)));
        assertEquals(255, Color.alpha(circle.getPixel(150, 150)));
        assertColor(Color.YELLOW, circle.getPixel(250, 250));

        // Two fingers about (140, 400) spreading from 100 to 200 px apart double the image.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[0].id = 0;
        ids[1].id = 1;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 90, 400, 0));
        // The second finger's index 1 goes into the action's pointer-index bits, which is how
        // Android encodes ACTION_POINTER_DOWN for a pointer other than the first.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, ids, 90, 190));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, ids, 40, 240));
        // Frame point (250, 100) is screen (290, 300); doubling about (140, 400) shows there what
        // was at (215, 350), which before the pinch was source (550, 300), in the red quarter
        // instead of the green it showed.
        assertColor(Color.RED, view.clip(false, 0).getPixel(250, 100));

        screen.findViewById(R.id.tv_recover).performClick();
        // After recover, (250, 100) again maps to source (700, 200), in the green quarter.
        assertColor(Color.GREEN, view.clip(false, 0).getPixel(250, 100));
    }

    /**
     * ids must hold distinct pointer ids in the same order as the coordinates; both fingers sit on
     * y 400, so only their spacing and midpoint change.
     */
    private static MotionEvent twoFingers(int action, MotionEvent.PointerProperties[] ids, float x0, float x1) {
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
        MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
        a.x = x0;
        b.x = x1;
        a.y = b.y = 400;
        return MotionEvent.obtain(0, 0, action, 2, ids, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}

/*
 * Drives the gallery screen of one action through its camera, rotate, delete and edit buttons, and
 * drives the drawing screen that the edit button starts, then checks the stored attachments and
 * the picture files on disk. Each test opens the gallery with its own random job and action id, so
 * attaches() sees only that test's pictures. takePicture stands in for the camera app: after the
 * menu click it writes a JPEG at the address the gallery put into EXTRA_OUTPUT, and only then
 * delivers the result. Native graphics mode makes Bitmap compress, decode and getPixel work on
 * real pixels, which the size and colour checks need.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.MobileJobAttach;
import com.dalratia.pestsoft.utils.CanvasView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pictures of an action in the gallery (camera answered with a picture) and drawing on them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureAndDrawingTest {

    /**
     * JUnit makes a new instance for each test, so every test gets fresh ids and starts with no
     * attachments under them.
     */
    private final String mJobId = UUID.randomUUID().toString();
    private final String mActionId = UUID.randomUUID().toString();

    /**
     * The cache must be cleared before openGallery, because the gallery's camera address is
     * resolved through FileProvider. getDeclaredField also reaches non-public fields,
     * setAccessible lets get read the field, and get(null) works because the field is static.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps the roots of the first test's files directory in a static cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Opens the gallery as an action's popup does. */
    private ActivityController<GalleryActivity_> openGallery() {
        // The generated intent builder carries the job and action id. setup() runs the activity
        // through create, start and resume, so the pager and buttons exist when the test uses
        // them.
        Intent intent = GalleryActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication())
                .mMobileJobId(mJobId).mActionId(mActionId).get();
        return Robolectric.buildActivity(GalleryActivity_.class, intent).setup();
    }

    /** Answers the camera intent the way the camera app does: the picture into EXTRA_OUTPUT. */
    private void takePicture(ActivityController<GalleryActivity_> gallery, int width, int height) throws Exception {
        Activity activity = gallery.get();
        shadowOf(activity).clickMenuItem(R.id.action_add_picture);
        // The gallery must have asked for a result with ACTION_IMAGE_CAPTURE, or there is no
        // output address to write to.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The file has to exist before the result arrives, because the result carries no data and
        // the gallery can only find the picture at the address it chose.
        writePicture(activity, camera.intent, width, height);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // This gives the gallery the pause and resume that follow a return from the camera, before
        // the test counts pages.
        gallery.pause().resume();
    }

    /** The camera app writes the file behind the FileProvider address. */
    private static File writePicture(Activity activity, Intent camera, int width, int height) throws Exception {
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is placed under the external Pictures directory with the address's last path
        // segment as its name, so the address must map flatly onto that directory.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(file)) {
            // A new ARGB_8888 bitmap starts as transparent zeros, and JPEG drops alpha, so the
            // file decodes as a black picture of exactly width by height. The drawing test's
            // red-pixel check relies on that.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private List<MobileJobAttach> attaches() {
        // The lookup takes both ids, so pictures of other jobs or actions never count here.
        return MobileJobAttach.getAttachesWithRefTypeActionForMobileJob(mJobId, mActionId);
    }

    @Test
    public void takePicturesPageRotateAndDelete() throws Exception {
        ActivityController<GalleryActivity_> gallery = openGallery();
        GalleryActivity_ activity = gallery.get();
        // A 40×20 picture is taken first so that a quarter turn shows up as swapped sides. The
        // second picture, 30×30, only gives the pager a second page.
        takePicture(gallery, 40, 20);
        takePicture(gallery, 30, 30);

        List<MobileJobAttach> attaches = attaches();
        assertEquals(2, attaches.size());
        File first = new File(attaches.get(0).getFilePath(activity));
        assertTrue(first.exists());
        assertEquals("jpg", attaches.get(0).dataType());
        assertEquals(2, activity.mGalleryPager.getAdapter().getCount());

        // The pager moves to page 1 and back, so that page 0 is reached through a page change
        // rather than being selected only by default.
        activity.mGalleryPager.setCurrentItem(1);
        activity.mGalleryPager.setCurrentItem(0);
        String firstPath = activity.mAdapter.getAttachment(0).getFilePath(activity);
        activity.findViewById(R.id.btn_rotate).performClick();
        // The rotated bitmap is read back from the same path, so rotation overwrites the file: 40
        // wide by 20 high becomes 20 wide by 40 high.
        Bitmap rotated = BitmapFactory.decodeFile(firstPath);
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());

        // Delete must remove the database row, the file and the pager page together. The three
        // checks below cover each of these.
        activity.findViewById(R.id.btn_delete).performClick();
        assertEquals(1, attaches().size());
        assertFalse(new File(firstPath).exists());
        assertEquals(1, activity.mGalleryPager.getAdapter().getCount());
    }

    @Test
    public void pictureTakenWhileTheAppWasKilledIsNotLeftBehind() throws Exception {
        ActivityController<GalleryActivity_> gallery = openGallery();
        shadowOf(gallery.get()).clickMenuItem(R.id.action_add_picture);
        Intent camera = shadowOf(gallery.get()).getNextStartedActivityForResult().intent;
        File picture = writePicture(gallery.get(), camera, 30, 30);
        // The app was killed behind the camera: the result reaches a new screen built from the saved state.
        gallery.recreate();
        shadowOf(gallery.get()).receiveResult(camera, Activity.RESULT_OK, null);
        // The written file must be gone and no attachment stored, so a result delivered after a
        // restart leaves nothing behind.
        assertFalse(picture.exists());
        assertTrue(attaches().isEmpty());
    }

    @Test
    public void rotateInAnEmptyGalleryKeepsItOpen() {
        GalleryActivity_ activity = openGallery().get();
        // Rotate is pressed with zero pages; the gallery must keep zero pages and must not finish.
        activity.findViewById(R.id.btn_rotate).performClick();
        assertEquals(0, activity.mGalleryPager.getAdapter().getCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void drawOnAPictureWithATitle() throws Exception {
        ActivityController<GalleryActivity_> gallery = openGallery();
        // The picture is 60×40, so its middle pixel is (30, 20).
        takePicture(gallery, 60, 40);
        GalleryActivity_ activity = gallery.get();
        File picture = new File(attaches().get(0).getFilePath(activity));

        activity.findViewById(R.id.btn_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        // The drawing screen is built directly from the intent the gallery started for a result.
        // Its result is forwarded by hand further down.
        DrawActivity_ draw = Robolectric.buildActivity(DrawActivity_.class, edit.intent).setup().get();
        draw.findViewById(R.id.ib_color).performClick();
        draw.findViewById(R.id.ib_colors_red).performClick();
        stroke(draw.mCanvas);

        draw.findViewById(R.id.ib_text).performClick();
        // The text button's dialog is only shown after the main looper runs the posted work, so
        // getLatestDialog would otherwise find no dialog or an old one.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog titleDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) titleDialog.findViewById(R.id.til_title)).getEditText().setText("Keller Nord");
        titleDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Saving asks for confirmation first; its positive button is pressed after idling, and
        // only then does the screen finish with RESULT_OK.
        draw.findViewById(R.id.ib_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(draw.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(draw).getResultCode());
        // The drawing screen's result intent is handed to the gallery under the original request,
        // as the system would do.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(draw).getResultIntent());

        MobileJobAttach attach = attaches().get(0);
        assertEquals("Keller Nord", attach.dataTitle());
        // The file name stays the same, so the drawing is written back into the original picture
        // file.
        assertEquals(picture.getName(), attach.dataFilenameExt());
        // The red stroke crosses the middle of the black picture.
        int middle = BitmapFactory.decodeFile(picture.getPath()).getPixel(30, 20);
        assertTrue(Color.red(middle) > 150 && Color.green(middle) < 100);

        // Leaving with changes asks first and keeps the screen open.
        DrawActivity_ again = Robolectric.buildActivity(DrawActivity_.class, edit.intent).setup().get();
        stroke(again.mCanvas);
        again.onBackPressed();
        assertFalse(again.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Sends one finger stroke: down at 20% of width and height, a move to 80% ten milliseconds
     * later, and up there at twenty. Positions follow the canvas's laid-out size, so the stroke
     * crosses the middle whatever that size is. The dirty check fails early if the canvas ignored
     * the events.
     */
    private static void stroke(CanvasView canvas) {
        long t = SystemClock.uptimeMillis();
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.2f, h * 0.2f, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w * 0.8f, h * 0.8f, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, w * 0.8f, h * 0.8f, 0));
        assertTrue(canvas.getDirty());
    }
}

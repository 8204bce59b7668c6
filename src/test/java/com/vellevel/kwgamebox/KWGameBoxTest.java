/*
 * Checks KWGameBox's static services on a launched game: opening links, the screen-saver flag,
 * local time, screen density, message handlers and child callbacks. It also checks the image
 * picker, which picks or takes a photo, crops it, scales it, saves it and tells native the
 * outcome, and the image scaler. Most calls post to the UI thread, so each test idles before
 * checking; native results are read from NativeCalls.
 */
package com.vellevel.kwgamebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.vellevel.icerunner.GameRun;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import libicerunner.NativeCalls;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class KWGameBoxTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<? extends Activity> game;
    private ShadowActivity screen;

    @Before
    public void start() throws Exception {
        NativeCalls.calls.clear();
        // Kept as a controller so tests can pause and resume the activity.
        game = GameRun.launch();
        screen = shadowOf(game.get());
    }

    @Test
    public void openURLStartsViewIntentOnUiThread() {
        KWGameBox.openURL("https://example.com/page");
        // Nothing starts until the UI thread runs the posted work.
        assertNull(screen.peekNextStartedActivity());
        GameRun.idle();
        Intent view = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/page"), view.getData());
    }

    @Test
    public void screenSaverFlagIsSetThenCleared() {
        KWGameBox.disableScreenSaver();
        GameRun.idle();
        assertTrue(keepScreenOn());
        KWGameBox.enableScreenSaver();
        GameRun.idle();
        assertFalse(keepScreenOn());
    }

    private boolean keepScreenOn() {
        return (game.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void localTimeGivesTheEightFieldsOfNow() {
        // Fields are year, month from 1, day, hour, minute, second, millisecond and weekday.
        String[] f = KWGameBox.getLocalTime().split(" ");
        assertEquals(8, f.length);
        Calendar told = Calendar.getInstance();
        told.set(Integer.parseInt(f[0]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[2]),
                Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5]));
        told.set(Calendar.MILLISECOND, Integer.parseInt(f[6]));
        long late = System.currentTimeMillis() - told.getTimeInMillis();
        // The time read must be at most five seconds behind now.
        assertTrue("off by " + late + " ms", late >= 0 && late < 5000);
        // Calendar counts Sunday as 1, so the weekday is 0 for Sunday through 6 for Saturday.
        assertEquals(told.get(Calendar.DAY_OF_WEEK) - 1, Integer.parseInt(f[7]));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void screenDpiIsTheDensityDpi() {
        // The xhdpi qualifier gives 320 dpi.
        assertEquals(320f, KWGameBox.getScreenDPI(), 0f);
    }

    @Test
    public void registeredHandlerGetsNextIdAndRunsOnUiThreadUntilSlotsRunOut() {
        List<Integer> seen = new ArrayList<>();
        int id = KWGameBox.registerMessageHandler(msg -> {
            // Handlers must run on the main looper.
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            seen.add(msg.arg1);
        });
        // Five slots are taken at startup, so the first free id is 5.
        assertEquals(5, id);
        Message msg = new Message();
        msg.what = id;
        msg.arg1 = 42;
        ((KWGameBox) game.get()).sendKWMessage(msg);
        // sendKWMessage only queues; the handler runs when the queue is idled.
        assertTrue(seen.isEmpty());
        GameRun.idle();
        assertEquals(Arrays.asList(42), seen);

        for (int next = 6; next < KWGameBox.MAX_MESSAGE_HANDLER; next++) {
            // Ids run on up to MAX_MESSAGE_HANDLER minus 1; after that, registering returns -1.
            assertEquals(next, KWGameBox.registerMessageHandler(m -> { }));
        }
        assertEquals(-1, KWGameBox.registerMessageHandler(m -> { }));
    }

    /** A child that records what reaches it and claims results with one request code. */
    private static KWGameBoxChild child(String name, int claims, List<String> log) {
        return new KWGameBoxChild() {
            @Override
            public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
                log.add(name + " result " + requestCode);
                // True claims the result and stops it from reaching later children.
                return requestCode == claims;
            }

            @Override
            public void onPause() {
                log.add(name + " pause");
            }

            @Override
            public void onResume() {
                log.add(name + " resume");
            }
        };
    }

    @Test
    public void childrenGetLifecycleInOrderAndResultsUntilOneClaimsThem() {
        List<String> log = new ArrayList<>();
        KWGameBox.registerKWGameBoxChild(child("a", 7, log));
        KWGameBox.registerKWGameBoxChild(child("b", 8, log));
        game.pause().resume();
        Intent seven = new Intent("seven");
        Intent eight = new Intent("eight");
        game.get().startActivityForResult(seven, 7);
        game.get().startActivityForResult(eight, 8);
        screen.receiveResult(seven, Activity.RESULT_OK, null);
        screen.receiveResult(eight, Activity.RESULT_OK, null);
        // Children get pause and resume in registration order; a claims 7, so b never sees it,
        // while 8 passes a and reaches b.
        assertEquals(Arrays.asList("a pause", "b pause", "a resume", "b resume",
                "a result 7", "a result 8", "b result 8"), log);
    }

    private IntentForResult nextForResult() {
        GameRun.idle();
        return screen.getNextStartedActivityForResult();
    }

    private int[] imageSize(File file) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), o);
        return new int[] {o.outWidth, o.outHeight};
    }

    /** Answers the crop screen with a cropped bitmap and checks the saved square. */
    private void cropAndCheck(IntentForResult crop, File target, int size) {
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
        assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
        assertEquals(size, crop.intent.getIntExtra("outputX", 0));
        assertEquals(size, crop.intent.getIntExtra("outputY", 0));
        assertTrue(crop.intent.getBooleanExtra("return-data", false));
        // The 300 by 300 bitmap must be saved scaled to the requested square.
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        screen.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertArrayEquals(new int[] {size, size}, imageSize(target));
        // Native is told 1 on success.
        assertEquals(Arrays.asList(1), NativeCalls.last("imagePickerResultJNI"));
    }

    @Test
    public void albumPickIsCroppedScaledAndSaved() throws Exception {
        File target = new File(folder.getRoot(), "avatar.jpg");
        // Source 0 picks from the album; 128 is the saved square's side.
        KWGameBox.pickImage(target.getPath(), 0, 128, 0, 90f);
        IntentForResult pick = nextForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = screen.getNextStartedActivityForResult();
        // The picked image's URI is handed to the crop screen.
        assertEquals(picked, crop.intent.getData());
        cropAndCheck(crop, target, 128);
    }

    @Test
    public void cameraPhotoIsCroppedScaledAndSaved() throws Exception {
        File target = new File(folder.getRoot(), "photo.jpg");
        // Source 1 takes a photo instead; 64 is the side.
        KWGameBox.pickImage(target.getPath(), 1, 64, 0, 90f);
        IntentForResult capture = nextForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera writes to a file, which is then cropped through a file URI.
        assertTrue(capture.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
        screen.receiveResult(capture.intent, Activity.RESULT_OK, null);
        IntentForResult crop = screen.getNextStartedActivityForResult();
        assertEquals("file", crop.intent.getData().getScheme());
        assertTrue(crop.intent.getData().getPath().endsWith("/ImagePickerCameraPhoto.jpg"));
        cropAndCheck(crop, target, 64);
    }

    @Test
    public void pickerStepsCancelledOrFailedReportZeroOrTwo() throws Exception {
        File target = new File(folder.getRoot(), "none.jpg");
        // Cancelling a step tells native 0, any other code 2; a crop that returns OK but no bitmap
        // tells native 2 as well.
        int[][] cases = {
            // source, the step that fails (0 pick, 1 crop, 2 crop giving no bitmap), its result code,
            // what native is told
            {0, 0, Activity.RESULT_CANCELED, 0}, {0, 0, 5, 2},
            {1, 0, Activity.RESULT_CANCELED, 0}, {1, 0, 5, 2},
            {0, 1, Activity.RESULT_CANCELED, 0}, {0, 1, 5, 2}, {0, 1, Activity.RESULT_OK, 2},
            {0, 2, Activity.RESULT_OK, 2},
        };
        for (int[] c : cases) {
            NativeCalls.calls.clear();
            KWGameBox.pickImage(target.getPath(), c[0], 32, 0, 90f);
            IntentForResult step = nextForResult();
            // Crop cases first answer the pick with an image, so the crop screen opens.
            if (c[1] > 0) {
                screen.receiveResult(step.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/1")));
                step = screen.getNextStartedActivityForResult();
            }
            // A crop OK with no extras is a failure too.
            screen.receiveResult(step.intent, c[2], c[1] == 2 ? new Intent().putExtra("x", 1) : new Intent());
            assertEquals(Arrays.toString(c), Arrays.asList(c[3]), NativeCalls.last("imagePickerResultJNI"));
            // A failed step starts no further screen.
            assertNull(screen.getNextStartedActivityForResult());
        }
        // No case ever writes the target.
        assertFalse(target.exists());
    }

    @Test
    public void scaleImageFileWritesScaledJpegAndSkipsNonImages() throws Exception {
        File src = folder.newFile("src.jpg");
        try (FileOutputStream out = new FileOutputStream(src)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File target = new File(folder.getRoot(), "scaled.jpg");
        // The image is scaled to the exact size given, 400 by 300 to 200 by 100, without keeping
        // its ratio.
        KWGameBox.scaleImageFile(src.getPath(), target.getPath(), 200, 100, 90f);
        GameRun.idle();
        assertArrayEquals(new int[] {200, 100}, imageSize(target));

        // As on a device, a file that holds no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = folder.newFile("notes.txt");
        Files.write(text.toPath(), "no image".getBytes());
        File kept = folder.newFile("kept.jpg");
        Files.write(kept.toPath(), "old".getBytes());
        KWGameBox.scaleImageFile(text.getPath(), kept.getPath(), 20, 20, 90f);
        GameRun.idle();
        // A source that is not an image leaves the target's old contents in place.
        assertEquals("old", new String(Files.readAllBytes(kept.toPath())));
    }
}

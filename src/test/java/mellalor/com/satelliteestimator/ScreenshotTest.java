/*
 * Runs the camera page with Robolectric's camera, surface and media shadows. The setup shows page
 * 2, raises the preview surface as a device would, and checks that the camera controller is
 * previewing. The tests then touch the preview, feed one preview frame, and look for screen_ files
 * in the app's storage directory, the shutter sound and the toast. A separate test switches
 * between front and back cameras while surfaces come and go, with uncaught exceptions and
 * CameraPreview helper threads counted.
 */
package mellalor.com.satelliteestimator;

import static mellalor.com.satelliteestimator.AppHarness.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.camera.CameraFragment;
import app.camera2.CameraPreview;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;

/** A touch on the camera preview saves a frame with the compass. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {

    FullscreenActivity activity;
    CameraFragment page;
    SurfaceView preview;
    Camera camera;

    @Before
    public void startWithPreview() throws Exception {
        // Every media source reports a 300 ms length with no preparation delay, so the shutter
        // player can be prepared and started under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        activity = AppHarness.start();
        activity.showPage(2);
        AppHarness.idle();
        page = (CameraFragment) activity.pages[2];
        preview = activity.findViewById(R.id.the_preview);
        // the surface comes up as on a device: created, then at once sized
        surface(true);
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 800);
        AppHarness.idle();
        // The camera is captured once here. The camera-switching test waits for the controller to
        // hold a different instance.
        camera = page.cameraController.camera;
        assertTrue(shadowOf(camera).isPreviewing());
    }

    /** A device without a front camera: camera 1 does not open. */
    @Implements(Camera.class)
    public static class NoFrontCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int id) {
            // Opening camera 1 fails as a missing camera service would. Any other id is opened by
            // the normal shadow.
            if (id == 1) throw new RuntimeException("Fail to connect to camera service");
            return ShadowCamera.open(id);
        }
    }

    static long cameraThreads() {
        String prefix = CameraPreview.class.getName() + "$";
        // Counts live threads whose class is nested in CameraPreview, matched by the
        // "CameraPreview$" name prefix.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith(prefix)).count();
    }

    void surface(boolean created) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Every registered callback is told directly, because the fake holder does not raise
            // created or destroyed events by itself.
            if (created) callback.surfaceCreated(holder);
            else callback.surfaceDestroyed(holder);
        }
    }

    @Test
    @Config(shadows = NoFrontCamera.class)
    public void withoutAFrontCameraTheBackOneShowsAndSurfacesComeAndGoWithoutCrashOrLeftThreads() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on background threads would otherwise pass unseen. They are collected
        // so the final check can require none, and the old handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            app().frontCamera = true;
            // The front camera fails to open, so the test waits for the controller to settle on a
            // new camera that is not null. That new camera must show on the controller's preview
            // holder.
            AppHarness.waitFor(() -> page.cameraController.camera != camera && page.cameraController.camera != null);
            assertSame(page.cameraController.previewHolder, shadowOf(page.cameraController.camera).getPreviewDisplay());

            app().frontCamera = false;
            // The thread count is taken with a surface up. After the last destroy, exactly one
            // CameraPreview thread must have ended.
            long threads = cameraThreads();
            surface(false);
            surface(true);
            surface(false);
            surface(true);
            assertTrue(shadowOf(page.cameraController.camera).getPreviewDisplay() != null);
            surface(false);
            AppHarness.waitFor(() -> cameraThreads() == threads - 1);

            // The front camera is requested again while a surface is created and sized. The
            // surface is then destroyed after only 200 ms, and none of this may crash.
            app().frontCamera = true;
            surface(true);
            shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 800);
            AppHarness.advance(200);
            surface(false);
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    void touch(float y) {
        // The touch is a single ACTION_DOWN at x 200. Only the y value decides between a
        // screenshot and the top area.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, y, 0);
        preview.dispatchTouchEvent(down);
        AppHarness.idle();
    }

    /** One YUV420sp frame of the camera's preview size, as the camera delivers it. */
    void deliverFrame() {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A YUV420sp frame holds width × height luma bytes plus half as many chroma bytes; 480 ×
        // 320, for example, needs 230400. Filling every byte with 128 gives a uniform mid grey.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        shadowOf(camera).invokePreviewCallback(frame);
    }

    File[] screens() {
        File[] files = app().storageDir.listFiles((dir, name) -> name.startsWith("screen_"));
        // listFiles returns null when the directory is missing. That case is treated as no
        // screenshots.
        return files == null ? new File[0] : files;
    }

    boolean shutterPlayed() {
        return shadowOf(page.shutterPlayer).getState() == ShadowMediaPlayer.State.STARTED;
    }

    @Test
    public void touchBelowTheTopSavesTheFrameWithTheCompassAndClicks() throws Exception {
        app().screenshot = true;
        app().shutter = true;
        touch(300);
        assertTrue(shutterPlayed());
        deliverFrame();
        // Saving runs off the main thread, so the test waits for both the file and the
        // controller's frameReady flag.
        AppHarness.waitFor(() -> screens().length == 1 && page.cameraController.frameReady);
        File screen = screens()[0];
        assertTrue(screen.getName(), screen.getName().matches("screen_\\d{8}_\\d{6}\\.jpg"));
        Bitmap saved = BitmapFactory.decodeFile(screen.getPath());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The saved image is rotated a quarter turn: its width is the preview height and its
        // height is the preview width.
        assertEquals(size.height, saved.getWidth());
        assertEquals(size.width, saved.getHeight());
        // drawing the compass onto a frame leaves the next on-screen compass frame skipped
        assertTrue(page.compassView.skipDraw);
        assertEquals("Saved as: " + screen, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void topTouchOrScreenshotOffSaveNothingAndShutterOffIsSilent() throws Exception {
        app().shutter = true;
        app().screenshot = true;
        // At y 100 the touch counts as the top, so neither a file nor the shutter sound follows,
        // even with both settings on.
        touch(100);
        app().screenshot = false;
        touch(300);
        deliverFrame();
        // This real sleep gives any background save time to finish, so the empty result is not
        // down to timing.
        Thread.sleep(500);
        AppHarness.idle();
        assertEquals(0, screens().length);
        assertFalse(shutterPlayed());

        app().screenshot = true;
        app().shutter = false;
        // With the shutter off, a screenshot is still saved, but the player is never started.
        touch(300);
        deliverFrame();
        AppHarness.waitFor(() -> screens().length == 1);
        assertFalse(shutterPlayed());
    }
}

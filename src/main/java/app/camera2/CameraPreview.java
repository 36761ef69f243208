package app.camera2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.camera.CameraFragment;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

import mellalor.com.satelliteestimator.data.MyApplication;

/**
 * This class provides a SurfaceView for the camera to display a preview and
 * manages the hardware of the camera
 *
 */
@SuppressLint("NewApi")
public final class CameraPreview extends android.view.SurfaceView implements
        SurfaceHolder.Callback {

    /**
     * Splits on ","
     */
    public static final Pattern commaPattern = Pattern.compile(",");

    /**
     * The camera
     */
    public Camera camera = null;

    /**
     * 0 = rear, 1 = front
     */
    public int cameraId = 0;

    /**
     * Used by fragment to respond to preview photo/frame
     */
    public CameraListener listener;

    /**
     * The preview surface
     */
    public SurfaceHolder previewHolder;

    /**
     * Currently previewing
     */
    public boolean previewing = false;

    /**
     * Last preview frame has been processed and a new one is available
     */
    public boolean frameReady = true;

    /**
     * Incoming data is a JPEG picture instead of a raw preview frame
     */
    public boolean isJpeg = false;

    /**
     * This app's state and phone hardware features
     */
    public MyApplication application;

    /**
     * Does this device support auto focus
     */
    public boolean autoFocusSupported = false;

    //constructor

    /**
     * Constructor that manages the camera
     */
    public CameraPreview(Context context,
                         SurfaceView surfaceView, MyApplication application) {
        super(context);
        try {
            // Install a SurfaceHolder.Callback so we get notified when the
            // underlying surface is created and destroyed

            if (application == null)
                this.application = (MyApplication) context.
                        getApplicationContext();
            else this.application = application;

            // Autofocus support is read once here. surfaceChanged sets the focus mode only when it
            // is true.
            autoFocusSupported = context.getPackageManager().
                    hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);

            // Callbacks are registered on the holder of the given surfaceView, not on this view's
            // own surface.
            previewHolder = surfaceView.getHolder();
            previewHolder.addCallback(this);
            previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            previewing = false;
        } catch (Exception ex) {
            synchronized (this.application) {
            }
            previewing = false;
            ex.printStackTrace();
        }
    }//end constructor

    //processing

    /**
     * Processes an individual video camera frame on a separate thread
     */
    public final class FrameProcessTask extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] params) {

            Bitmap bitmap = null;
            try {
                // One task handles both pictures and preview frames. isJpeg picks the decoder, and
                // params[0] is the raw byte buffer.
                if (isJpeg) {//picture
                    byte[] data = ((byte[][]) params)[0];
                    bitmap = BitmapFactory.decodeByteArray(
                            data, 0, data.length);

                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    listener.saveScreenshot(bitmap.copy(Bitmap.Config.RGB_565, true),
                            width, height);

                } else {//frame

                    int width = camera.getParameters().getPreviewSize().width;
                    int height = camera.getParameters().getPreviewSize().height;

                    // rgb holds one int per pixel. data is read as frameSize Y bytes followed by
                    // frameSize / 2 chroma bytes.
                    int frameSize = width * height;

                    //semi-planar YUV: width*height Y values followed by
                    // interleaved Cr & Cb where first plane is full
                    //size and second is half size
                    int[] rgb = new int[frameSize];

                    //convert yuv to rgb
                    int Y;
                    int Cr = 0;
                    int Cb = 0;
                    int yScaled;
                    int red;
                    int green;
                    int blue;
                    int rgbInt;
                    int uvpIndex = frameSize;
                    int i = 0;

                    byte[] data = ((byte[][]) params)[0];

                    for (int y = 0; y < height; ++y) {

                        // Two rows of Y share one row of chroma, so the chroma index restarts each
                        // row at the block for y / 2. For 640x480, rows 2 and 3 both read from
                        // 307200 + 640.
                        uvpIndex = frameSize + (y >> 1) * width;

                        for (int x = 0; x < width; ++x) {

                            // A buffer shorter than width * height gives Y = 0 for the missing
                            // pixels instead of throwing. A full frame is 1.5 * frameSize bytes,
                            // e.g. 460800 for 640x480.
                            if (i < data.length)
                                Y = (data[i] & 0xff) - 16;
                            else Y = 0;

                            if (Y < 0) Y = 0;

                            //one Cr & Cb pair per two pixels
                            //same color bytes are repeated for
                            // half width rows
                            if ((x & 1) == 0 && uvpIndex < data.length) {
                                Cr = (data[uvpIndex++] & 0xff) - 128;
                                Cb = (data[uvpIndex++] & 0xff) - 128;
                            }

                            //fixed-point version of:  rgb = YCbCr * matrix
                            yScaled = Y * 1192;
                            // Coefficients are scaled by 1024: 1192 is 1.164, 1634 is 1.596, 833
                            // and 400 are 0.813 and 0.391, and 2066 is 2.018. Results therefore
                            // carry 10 fraction bits.
                            red = yScaled + Cr * 1634;
                            green = yScaled - Cr * 833 - Cb * 400;
                            blue = yScaled + Cb * 2066;

                            //clamp to the 18 bit fixed-point range
                            red = (red < 0) ? 0 : ((red > 262143) ?
                                    262143 : red);
                            green = (green < 0) ? 0 : ((green > 262143) ?
                                    262143 : green);
                            blue = (blue < 0) ? 0 : ((blue > 262143) ?
                                    262143 : blue);

                            //pack as opaque ARGB (int)
                            rgbInt = 0xff000000 |
                                    ((red << 6) & 0x00ff0000) |
                                    ((green >> 2) & 0x0000ff00) |
                                    ((blue >> 10) & 0x000000ff);

                            // The packing above keeps the 8 integer bits of each channel. Red bits
                            // 10-17 move to 16-23 by << 6, green bits go to 8-15 by >> 2, and blue
                            // bits go to 0-7 by >> 10. The clamped maximum 262143 gives 0xff in
                            // each.
                            rgb[i] = rgbInt;
                            i++;
                        }//end x loop
                    }//end y loop

                    bitmap = Bitmap.createBitmap(
                            rgb, width, height, Bitmap.Config.RGB_565);

                    listener.saveScreenshot(bitmap.copy(Bitmap.Config.RGB_565, true),
                            width, height);

                }//end bitmap generation

                // The listener got a mutable copy, so recycling the decoded original here leaves
                // that copy usable.
                bitmap.recycle();
                bitmap = null;

                System.gc();

                // This is reached only when processing did not throw.
                frameReady = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                synchronized (application) {
                }
            }

            return null;
        }//end doInBackground
    }//end task

    /**
     * A picture has been taken.  Defer processing to background thread
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            // Decoding starts on a background thread before the restart. The restart is needed
            // because taking a picture stops the preview.
            new FrameProcessTask().execute(new byte[][]{data});

            try {
                // Restart the preview after the picture has been taken
                if (CameraPreview.this.camera != null) {
                    synchronized (CameraPreview.this.camera) {
                        CameraPreview.this.camera.startPreview();
                        previewing = true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }//end onPictureTaken
    };//end define

    /**
     * A frame has been delivered.  Defer processing to background thread
     */
    public final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, final Camera camera) {
            // Conversion runs in a new task for each frame, off the callback thread.
            new FrameProcessTask().execute(new byte[][]{data});
        }//end onPreviewFrame
    };//end define

    //restart

    /**
     * Starts the preview with the selected camera if the camera is enabled
     * and the preview is not already running.  Called from surfaceChanged
     */
    public final void restartPreview() {
        if (camera != null) {
            synchronized (camera) {
                // The preview starts only when the back or front camera is enabled and nothing is
                // running. The front camera selects camera 1, otherwise camera 0.
                if ((this.application.backCamera | this.application.frontCamera) && !previewing) {
                    if (this.application.frontCamera) {
                        openCamera(1);
                    } else {
                        openCamera(0);
                    }

                    // rotateCamera counts quarter turns: 1 gives 90 degrees.
                    setMyDisplayOrientation(this.application.rotateCamera * 90);
                    if (camera != null) {
                        camera.startPreview();
                        previewing = true;
                    }
                }//end if
            }//end not null
        }
    }//end restartPreview

    //open camera

    /**
     * Switches between rear and front cameras
     **/
    public final void openCamera(int id) {
        if (camera != null) {
            // Nothing happens when no camera is open or the requested one is already open.
            if (cameraId != id) {
                synchronized (camera) {
                    if (previewing) {
                        camera.stopPreview();
                        previewing = false;
                    }
                    // The current camera is released before opening another, since a camera can be
                    // held by only one client.
                    camera.release();
                    camera = null;
                    try {
                        camera = Camera.open(id);
                        cameraId = id;

                        camera.setPreviewDisplay(previewHolder);
                        setMyDisplayOrientation(this.application.rotateCamera * 90);
                        camera.startPreview();

                        previewing = true;
                    } catch (Exception ex) {
                        //no access to requested camera, fall back to the default one
                        ex.printStackTrace();
                        // Camera.open() takes the first rear camera, drawing on the same display.
                        // previewing stays false on this path, and camera stays null when that
                        // open fails too.
                        try {
                            camera = Camera.open();
                            cameraId = 0;
                            camera.setPreviewDisplay(previewHolder);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }//end sync
            }
        }
    }//end openCamera

    //preview size according to monitor size

    /**
     * Calculate the correct camera preview size given the size of the container
     * frame and device.  Both orientations of each supported size are compared
     * with the target.  Returns null if no size could be parsed
     */
    public final Point findBestPreviewSize(int targetWidth,
                                           int targetHeight,
                                           String supportedPreviewSizes) {

        int bestX = 0;
        int bestY = 0;
        int difference = Integer.MAX_VALUE;
        int diff;
        int newX;
        int newY;

        // The expected format is "WxH,WxH,...". Entries without 'x' or with non-numeric sides are
        // skipped.
        for (String previewSize : commaPattern.split(supportedPreviewSizes)) {

            previewSize = previewSize.trim();
            int dimPosition = previewSize.indexOf('x');
            if (dimPosition < 0) {
                continue;
            }

            try {
                newX = Integer.parseInt(previewSize.substring(0, dimPosition));
                newY = Integer.parseInt(previewSize.substring(dimPosition + 1));
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                continue;
            }

            // Distance is the sum of the side differences. An exact match in either orientation
            // ends the search. Ties keep the earlier entry, since only a smaller distance replaces
            // it.
            diff = Math.abs(newX - targetWidth) + Math.abs(newY - targetHeight);
            if (diff == 0) {
                bestX = newX;
                bestY = newY;
                application.lockPrimary();
                break;
            } else if (diff < difference) {
                application.lockPrimary();
                bestX = newX;
                bestY = newY;
                difference = diff;
            }

            // The size is also compared turned by 90 degrees, but it is stored unswapped. A target
            // of 480x640 matches "640x480" with distance 0 here, and 640x480 is returned.
            diff = Math.abs(newY - targetWidth) + Math.abs(newX - targetHeight);

            application.lockPrimary();
            if (diff == 0) {
                bestX = newX;
                bestY = newY;
                application.lockPrimary();
                break;
            } else if (diff < difference) {
                application.lockPrimary();
                bestX = newX;
                bestY = newY;
                difference = diff;
            }

        }//end looking for best preview

        // These are still zero when no entry parsed, including for an empty string, so null is
        // returned.
        if (bestX > 0 && bestY > 0) {
            application.lockPrimary();
            return new Point(bestX, bestY);
        }

        synchronized (application) {
        }

        return null;
    }//end findBestPreviewSize

    /**
     * Sets the best size for the camera's preview according to the hardware
     * available. If no supported size fits, falls back to the current preview
     * size and then to the target size.  Both sides are rounded down to a
     * multiple of 8
     */
    public final Point getPreviewSizeFor(Camera.Parameters parameters,
                                         int targetWidth,
                                         int targetHeight) {

        Point bestSize = null;

        try {
            // Raw parameter keys are used. The list key is tried first, then the single current
            // value.
            String previewSizeValueString = parameters.get("preview-size-values");
            if (previewSizeValueString == null) {
                previewSizeValueString = parameters.get("preview-size-value");
            }

            if (previewSizeValueString != null) {
                application.lockPrimary();
                bestSize = findBestPreviewSize(targetWidth, targetHeight,
                        previewSizeValueString);
            }

            if (bestSize == null) {
                Camera.Size defaultSize = parameters.getPreviewSize();
                if (defaultSize != null) {
                    application.lockPrimary();
                    bestSize = new Point(defaultSize.width, defaultSize.height);
                }

            }

            if (bestSize == null) {
                bestSize = new Point(targetWidth, targetHeight);
            }

            // Each side is rounded down to a multiple of 8: 1366 becomes 1360, and 1080 is
            // unchanged.
            bestSize.x = (bestSize.x >> 3) << 3;
            bestSize.y = (bestSize.y >> 3) << 3;
            application.lockPrimary();
        } catch (Exception e) {
            e.printStackTrace();
            synchronized (application) {
            }
        }
        // After an exception this may be null or an unrounded size.
        return bestSize;
    }//end getPreviewSizeFor

    //activity life cycle

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {

        if (camera != null) {
            synchronized (camera) {
                // Parameters are changed only with the preview stopped. This also clears
                // previewing, so restartPreview below starts it again.
                stopPreview();
                setMyDisplayOrientation(this.application.rotateCamera * 90);
                Camera.Parameters parameters;
                parameters = camera.getParameters();
                // This is kept as the size to restore if applying the preferred size fails.
                Camera.Size previousSize = parameters.getPreviewSize();

                if (autoFocusSupported) {
                    try {
                        // Continuous picture focus is set only when the camera lists it; otherwise
                        // the mode is left as it is.
                        if (!parameters.getSupportedFocusModes().
                                contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {

                        } else {
                            parameters.setFocusMode(
                                    Camera.Parameters.
                                            FOCUS_MODE_CONTINUOUS_PICTURE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        application.lockSecondary();
                    }
                }

                try {

                    Point preferredSize = getPreviewSizeFor(parameters,
                            width, height);

                    // A null size leaves the parameters unapplied.
                    if (preferredSize != null) {
                        parameters.setPreviewSize(preferredSize.x, preferredSize.y);
                        camera.setParameters(parameters);
                    }

                } catch (Exception ex) {
                    application.lockSecondary();
                    ex.printStackTrace();
                    parameters.setPreviewSize(previousSize.width, previousSize.height);
                    camera.setParameters(parameters);
                }

                restartPreview();
            }
        } else application.lockPrimary();
    }//end surfaceChanged

    /**
     * Try to stop the camera so that we can change parameters
     */
    public final void stopPreview() {
        if (camera != null) {
            synchronized (camera) {
                if (previewing) {
                    camera.stopPreview();
                    previewing = false;
                }
            }
        }
    }//end stopPreview

    /**
     * Fixes camera orientation
     *
     * @param angle rotation in degrees
     */
    public void setMyDisplayOrientation(int angle) {
        try {

            //rotate the preview display
            Method downPolymorphic = camera.getClass().getMethod(
                    "setDisplayOrientation", new Class[]{int.class});
            // getMethod throws when the method is missing rather than returning null. The catch
            // below then skips all later steps.
            if (downPolymorphic != null) {
                downPolymorphic.invoke(camera, new Object[]{angle});
            }

            //rotate the camera output through its parameters
            Camera.Parameters parameters = camera.getParameters();

            // The rotation is written under both key spellings through the raw parameter map, then
            // again through setRotation.
            parameters.set("rotation", angle);
            parameters.set("Rotation", angle);
            camera.setParameters(parameters);

            Method upPolymorphic = parameters.getClass().getMethod(
                    "setRotation", new Class[]{int.class});
            if (upPolymorphic != null) {
                upPolymorphic.invoke(parameters, new Object[]{angle});
                camera.setParameters(parameters);
            }

            // A running preview is stopped and started again after the parameter change.
            if (previewing) {
                camera.stopPreview();
                camera.startPreview();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }//end setMyDisplayOrientation

    public SurfaceHolder surfaceHolder;

    /**
     * The Looper of the thread that opened the camera; surfaceDestroyed quits it.
     */
    public Looper cameraLooper;

    @Override
    public final void surfaceCreated(final SurfaceHolder holder) {
        surfaceHolder = holder;
        // surfaceChanged follows at once and needs the camera, so this waits until it is open.
        final CountDownLatch opened = new CountDownLatch(1);
        new Thread() {
            @Override
            public void run() {
                // The camera is opened on this thread, which has a Looper, so camera callbacks are
                // delivered here. loop() below keeps the thread alive for that until
                // surfaceDestroyed quits it.
                Looper.prepare();
                cameraLooper = Looper.myLooper();

                try {
                    // The Surface has been created, acquire the camera and tell it where to draw.
                    if (application.frontCamera) {
                        CameraPreview.this.camera = Camera.open(1);
                        CameraPreview.this.cameraId = 1;
                    } else {
                        CameraPreview.this.camera = Camera.open();
                    }
                    // Camera.open() returns null when the device has no rear camera.
                    if (CameraPreview.this.camera != null) {
                        CameraPreview.this.camera.setPreviewDisplay(surfaceHolder);
                        setMyDisplayOrientation(CameraPreview.this.application.rotateCamera * 90);
                    }
                } catch (Exception exception) {
                    // A camera that cannot be opened, or an IOException from setPreviewDisplay,
                    // lands here; an open camera is then released.
                    exception.printStackTrace();
                    synchronized (CameraPreview.this.application) {
                    }
                    if (CameraPreview.this.camera != null) {
                        CameraPreview.this.camera.release();
                        CameraPreview.this.camera = null;
                    }
                    previewing = false;
                }
                opened.countDown();

                Looper.loop();
            }
        }.start();
        try {
            opened.await();
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
    }//end surfaceCreated

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return, so stop the preview
        // and release the camera.
        if (camera != null) {
            synchronized (camera) {
                // The camera is released while the surface still exists. previewing is cleared
                // even when no camera is open.
                if (previewing)
                    camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
        previewing = false;
        if (cameraLooper != null) cameraLooper.quit();
    }//end surfaceDestroyed
}//end class

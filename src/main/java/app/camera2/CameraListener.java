/*
 * Single callback through which preview frames and pictures leave as bitmaps.
 */
package app.camera2;

import android.graphics.Bitmap;

/**
 * Receives each preview frame or picture that CameraPreview has turned into a bitmap.
 */
public interface CameraListener {

    void saveScreenshot(Bitmap bitmap, int w, int h);
}

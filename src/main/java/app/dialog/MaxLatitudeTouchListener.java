/*
 * Re-enables typing in the maximum latitude field when it is touched, undoing the lock set after
 * an edit. Returning false lets the touch go on to normal handling.
 */
package app.dialog;

import android.view.MotionEvent;
import android.view.View;

public final class MaxLatitudeTouchListener implements View.OnTouchListener {

    public final SatelliteSettingsDialog dialog;

    public MaxLatitudeTouchListener(SatelliteSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.dialog.app.setTextInputEnabled(this.dialog.maxLatitudeField, true);
        return false;
    }
}

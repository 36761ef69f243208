package app.dialog;

import android.view.MotionEvent;
import android.view.View;

public final class MaxLatitudeTouchListener implements View.OnTouchListener {

    public final SettingsDialog2 dialog;

    public MaxLatitudeTouchListener(SettingsDialog2 settingsDialog2) {
        this.dialog = settingsDialog2;
    }

    /**
     * A touch turns text input back on. Returning false keeps normal touch handling.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.dialog.app.setTextInputEnabled(this.dialog.maxLatitudeField, true);
        return false;
    }
}

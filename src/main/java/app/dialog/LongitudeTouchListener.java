/*
 * Touch handler that turns text input back on for an EditSatelliteDialog's longitude field each
 * time the field is touched. It does not consume the touch.
 */
package app.dialog;

import android.view.MotionEvent;
import android.view.View;

public final class LongitudeTouchListener implements View.OnTouchListener {

    /**
     * Supplies both the app whose setTextInputEnabled is called and the longitudeField it acts on.
     */
    public final EditSatelliteDialog editor;

    public LongitudeTouchListener(EditSatelliteDialog editor) {
        this.editor = editor;
    }

    /**
     * A touch re-enables input on the longitude field. Returning false keeps default touch
     * handling.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.editor.app.setTextInputEnabled(this.editor.longitudeField, true);
        return false;
    }
}

/*
 * Touch handler that turns text input back on for the begin field, undoing the lock
 * BeginListEditorListener sets after an entry.
 */
package app.dialog;

import android.view.MotionEvent;
import android.view.View;

public final class BeginListTouchListener implements View.OnTouchListener {

	public final SatelliteSettingsDialog panel;

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		// Returning false leaves the touch to the field itself, so focus and the text cursor still
		// work.
		panel.app.setTextInputEnabled(panel.beginListField, true);
        return false;
	}

    public BeginListTouchListener(SatelliteSettingsDialog panel) {
		this.panel = panel;
	}
}

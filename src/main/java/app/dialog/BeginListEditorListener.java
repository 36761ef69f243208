/*
 * Handles the keyboard action on the satellite dialog's begin field: the typed angle is parsed,
 * wrapped by app.wrapDegrees, stored as app.startAngle and written back into the field.
 * BeginListTouchListener turns input on when the field is touched, and this listener turns it off
 * again after a non-empty entry.
 */
package app.dialog;

import android.view.KeyEvent;
import android.widget.TextView;

public final class BeginListEditorListener implements TextView.OnEditorActionListener {

	public final SatelliteSettingsDialog panel;

	@Override
	public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
		// An empty field is reset to 0.0 and app.startAngle is left unchanged. Unparsable text
		// stores 0.
		String newText = "0.0";

		if (panel.beginListField.getText().length() > 0) {
			float startAngle = 0.0f;
			try {
				float parsed = Float.parseFloat(panel.beginListField.getText().toString());
				startAngle = panel.app.wrapDegrees(parsed, true);
			} catch (Exception e) {
			}

			// Input is disabled only on the non-empty path; an empty entry leaves the field
			// editable.
			panel.app.setTextInputEnabled(panel.beginListField, false);

			// A negative wrapped angle is stored plus 360 while the field shows it unshifted: -30
			// is stored as 330 but shown as -30.
			panel.app.startAngle = startAngle < 0.0f ? startAngle + 360.0f : startAngle;
			newText = String.valueOf(startAngle);
		}

		panel.beginListField.setText(newText);

		// Returning false lets the keyboard's default action still run.
		return false;
	}
        public BeginListEditorListener(SatelliteSettingsDialog panel) {
		this.panel = panel;
	}
}

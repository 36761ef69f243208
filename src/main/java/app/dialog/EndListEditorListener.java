/*
 * Handles the keyboard action on the satellite dialog's end field: the typed angle is parsed,
 * wrapped by app.wrapDegrees, stored as app.endAngle and written back into the field.
 * EndListTouchListener turns input on when the field is touched, and this listener turns it off
 * after a non-empty entry.
 */
package app.dialog;

import android.view.KeyEvent;
import android.widget.TextView;

public final class EndListEditorListener implements TextView.OnEditorActionListener {

	public final SatelliteSettingsDialog panel;

	@Override
	public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
		// An empty field is reset to 0.0 and app.endAngle is left unchanged. Unparsable text
		// stores 0.
		String newText = "0.0";

		if (panel.endListField.getText().length() > 0) {
			float endAngle = 0.0f;
			try {
				float parsed = Float.parseFloat(panel.endListField.getText().toString());
				endAngle = panel.app.wrapDegrees(parsed, true);
			} catch (Exception e) {
			}

			// The field is locked only on the non-empty path; an empty entry leaves it editable.
			panel.app.setTextInputEnabled(panel.endListField, false);

			// A negative wrapped angle is stored plus 360 while the field shows it unshifted: -90
			// is stored as 270 but shown as -90.
			panel.app.endAngle = endAngle < 0.0f ? endAngle + 360.0f : endAngle;
			newText = String.valueOf(endAngle);
		}

		panel.endListField.setText(newText);

		// Returning false lets the keyboard's default action still run.
		return false;
	}
        public EndListEditorListener(SatelliteSettingsDialog panel) {
		this.panel = panel;
	}
}

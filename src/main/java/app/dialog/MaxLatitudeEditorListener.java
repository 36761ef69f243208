/*
 * On an editor action, reads the maximum latitude field, stores the value in the application and
 * writes the accepted value back into the field.
 */
package app.dialog;

import android.view.KeyEvent;
import android.widget.TextView;

public final class MaxLatitudeEditorListener implements TextView.OnEditorActionListener {

    public final SatelliteSettingsDialog dialog;

    public MaxLatitudeEditorListener(SatelliteSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // An empty field is reset to "0.0" without touching maxLatitude or disabling input.
        String newText = "0.0";
        if (this.dialog.maxLatitudeField.getText().length() > 0) {
            float f = 0.0f;
            try {
                f = Float.parseFloat(this.dialog.maxLatitudeField.getText().toString());
                // Out-of-range or unparseable input becomes 0: "95" and "abc" both give 0.0, while
                // "45.5" is kept.
                if (f > 90.0f || f < 0.0f) {
                    f = 0.0f;
                }
            } catch (Exception unused) {
            }
            this.dialog.app.setTextInputEnabled(this.dialog.maxLatitudeField, false);
            if (f > 0.0f) {
                this.dialog.app.maxLatitude = Math.min(f, 90.0f);
            } else {
                this.dialog.app.maxLatitude = Math.max(f, 0.0f);
            }
            newText = String.valueOf(f);
        }
        this.dialog.maxLatitudeField.setText(newText);
        return false;
    }
}

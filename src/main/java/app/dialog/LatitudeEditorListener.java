/*
 * Checks the satellite editor's latitude field when the keyboard action fires and colours the
 * field instead of rejecting the text: a valid value gets a white background with black text, an
 * invalid one a red background with white text. Nothing is stored in app here; the field is only
 * marked.
 */
package app.dialog;

import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.TextView;

public final class LatitudeEditorListener implements TextView.OnEditorActionListener {

    public final EditSatelliteDialog editor;

    public LatitudeEditorListener(EditSatelliteDialog editor) {
        this.editor = editor;
    }

    /**
     * The latitude is valid only when it parses to a value from 0 to 90 inclusive. Empty or
     * unparsable text counts as invalid and gets the highlight background with white text.
     */
    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (this.editor.latitudeField.getText().length() > 0) {
            try {
                double parseDouble = Double.parseDouble(this.editor.latitudeField.getText().toString());
                // For example 45.5 and 90 pass, while -1 or 90.1 turn the field red.
                if (parseDouble < 0.0d || parseDouble > 90.0d) {
                    this.editor.latitudeField.setBackgroundColor(Color.RED);
                } else {
                    this.editor.latitudeField.setBackgroundColor(Color.WHITE);
                    this.editor.latitudeField.setTextColor(Color.BLACK);
                    // Valid input returns early, so the shared white-text line below is skipped.
                    return false;
                }
            } catch (Exception e) {
                // Parse failures are printed and then treated like out-of-range values.
                e.printStackTrace();
                this.editor.latitudeField.setBackgroundColor(Color.RED);
            }
        } else {
            this.editor.latitudeField.setBackgroundColor(Color.RED);
        }
        this.editor.latitudeField.setTextColor(Color.WHITE);
        // Returning false leaves the keyboard's default action to run.
        return false;
    }
}

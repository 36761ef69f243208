/*
 * Checks the longitude field whenever an editor action fires, and marks the result with colors
 * rather than changing the text.
 */
package app.dialog;

import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.TextView;

public final class LongitudeEditorListener implements TextView.OnEditorActionListener {

    public final EditSatelliteDialog editor;

    public LongitudeEditorListener(EditSatelliteDialog editor) {
        this.editor = editor;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Valid input is a number from 0 to 180 inclusive and gets a white background with black
        // text. An empty field, "200" or unparseable text like "abc" gets a red background with
        // white text.
        if (this.editor.longitudeField.getText().length() > 0) {
            try {
                double parseDouble = Double.parseDouble(this.editor.longitudeField.getText().toString());
                if (parseDouble < 0.0d || parseDouble > 180.0d) {
                    this.editor.longitudeField.setBackgroundColor(Color.RED);
                } else {
                    this.editor.longitudeField.setBackgroundColor(Color.WHITE);
                    this.editor.longitudeField.setTextColor(Color.BLACK);
                    // Returning false leaves the action unconsumed, so the default handling still
                    // runs.
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.editor.longitudeField.setBackgroundColor(Color.RED);
            }
        } else {
            this.editor.longitudeField.setBackgroundColor(Color.RED);
        }
        this.editor.longitudeField.setTextColor(Color.WHITE);
        return false;
    }
}

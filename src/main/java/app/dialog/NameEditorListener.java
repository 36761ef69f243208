/*
 * Editor-action handler for an EditSatelliteDialog's name field. It recolours the field to flag an
 * empty name each time the keyboard action key is used.
 */
package app.dialog;

import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Marks the name field as valid or invalid on each editor action; any nonempty name counts as
 * valid.
 */
public final class NameEditorListener implements TextView.OnEditorActionListener {

    public final EditSatelliteDialog holder;

    public NameEditorListener(EditSatelliteDialog holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the text length is checked. A name of one space counts as valid and shows black on
        // white, while an empty field turns white on red.
        if (this.holder.nameField.getText().length() > 0) {
            this.holder.nameField.setBackgroundColor(Color.WHITE);
            this.holder.nameField.setTextColor(Color.BLACK);
        } else {
            this.holder.nameField.setBackgroundColor(Color.RED);
            this.holder.nameField.setTextColor(Color.WHITE);
        }
        // Returning false lets the editor's default action still run.
        return false;
    }
}

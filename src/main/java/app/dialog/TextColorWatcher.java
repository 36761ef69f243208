package app.dialog;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.core.internal.view.SupportMenu;

/**
 * Marks the name field as valid or invalid on each editor action; any nonempty name counts as
 * valid.
 */
public final class TextColorWatcher implements TextView.OnEditorActionListener {

    public final EditSatelliteDialog holder;

    public TextColorWatcher(EditSatelliteDialog editSaveSatelliteDialog) {
        this.holder = editSaveSatelliteDialog;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (this.holder.nameField.getText().length() > 0) {
            this.holder.nameField.setBackgroundColor(-1);
            this.holder.nameField.setTextColor(-16777216);
        } else {
            this.holder.nameField.setBackgroundColor(SupportMenu.CATEGORY_MASK);
            this.holder.nameField.setTextColor(-1);
        }
        // Returning false lets the editor's default action still run.
        return false;
    }
}

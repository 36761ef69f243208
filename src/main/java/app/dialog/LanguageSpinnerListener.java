/*
 * Spinner handler on the location dialog that maps the chosen row to a language code, stores it in
 * app.language and offers a restart when the language changes.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;

public final class LanguageSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final LocationSettingsDialog dialog;
    public final Activity activity;

    public LanguageSpinnerListener(LocationSettingsDialog dialog, FullscreenActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    /**
     * The row id indexes languageCodes, so that array must be in the same order as the spinner
     * rows. The restart prompt appears only when the code actually differs from the current
     * language.
     */
    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // A row whose code already matches, such as the one the dialog preselects, stores nothing
        // and opens no prompt.
        if (!this.dialog.languageCodes[(int) id].equals(this.dialog.app.language)) {
            this.dialog.app.language = this.dialog.languageCodes[(int) id];
            // The new code is stored before the restart prompt is built.
            new RestartDialog(this.activity);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}

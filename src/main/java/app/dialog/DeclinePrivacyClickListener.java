/*
 * Click handler for the privacy dialog's decline button; it writes the refusal into the app state
 * and then ends the whole activity.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;

public final class DeclinePrivacyClickListener implements View.OnClickListener {

    public final PrivacyDialog dialog;
    public final Activity activity;

    public DeclinePrivacyClickListener(PrivacyDialog privacyDialog, FullscreenActivity fullscreenActivity) {
        this.dialog = privacyDialog;
        this.activity = fullscreenActivity;
    }

    /**
     * Declining records the rejection, saves with true, closes the dialog and then finishes the
     * activity.
     */
    @Override
    public final void onClick(View view) {
        this.dialog.app.privacyPolicy = false;
        this.dialog.app.saveState(true);
        this.dialog.dialog.dismiss();
        // finish runs after dismiss, so the dialog is closed before the activity that owns it is
        // finished.
        this.activity.finish();
    }
}

/*
 * Cancel handler for PrivacyDialog that stores the app state whenever the dialog is cancelled.
 */
package app.dialog;

import android.content.DialogInterface;

public final class PrivacyCancelListener implements DialogInterface.OnCancelListener {

    /**
     * Only the dialog's app is used, to call saveState.
     */
    public final PrivacyDialog dialog;

    public PrivacyCancelListener(PrivacyDialog privacyDialog) {
        this.dialog = privacyDialog;
    }

    /**
     * Cancelling saves state with false and changes neither the privacy choice nor the dialog.
     */
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.dialog.app.saveState(false);
    }
}

/*
 * Click handler for the privacy dialog's accept button that writes acceptance into the shared app
 * state and closes the dialog.
 */
package app.dialog;

import android.view.View;

public final class AcceptPrivacyClickListener implements View.OnClickListener {

    /**
     * Gives access to both the app state and the inner dialog to dismiss.
     */
    public final PrivacyDialog dialog;

    public AcceptPrivacyClickListener(PrivacyDialog privacyDialog) {
        this.dialog = privacyDialog;
    }

    /**
     * Accepting records agreement to the policy and saves with false before closing the dialog.
     */
    @Override
    public final void onClick(View view) {
        this.dialog.app.privacyPolicy = true;
        this.dialog.app.saveState(false);
        this.dialog.dialog.dismiss();
    }
}

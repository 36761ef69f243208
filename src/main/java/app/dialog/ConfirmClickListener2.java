package app.dialog;

import android.view.View;

public final class ConfirmClickListener2 implements View.OnClickListener {

    public final PrivacyDialog dialog;

    public ConfirmClickListener2(PrivacyDialog privacyDialog) {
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

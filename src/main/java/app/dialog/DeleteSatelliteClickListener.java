/*
 * Click handler on the satellite editor's delete button that builds and shows a yes/no
 * AlertDialog. The deletion itself is left to ConfirmClickListener, which receives the editor so
 * it can act on it once the user agrees.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import mellalor.com.satelliteestimator.R;

public final class DeleteSatelliteClickListener implements View.OnClickListener {

    public final EditSatelliteDialog editor;

    public DeleteSatelliteClickListener(EditSatelliteDialog editor) {
        this.editor = editor;
    }

    /**
     * This only asks for confirmation. ConfirmClickListener runs on "yes", and NoOpClickListener
     * handles "no".
     */
    @Override
    public final void onClick(View view) {
        Context context = this.editor.activity;
        // The editor's activity is the builder's context, so the prompt appears over that
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        context.getResources().getString(R.string.txt_delete);
        builder.setMessage(R.string.txt_delete_list);
        ConfirmClickListener confirmListener = new ConfirmClickListener(this.editor);
        builder.setPositiveButton(R.string.txt_yes, confirmListener);
        NoOpClickListener noOpListener = new NoOpClickListener();
        builder.setNegativeButton(R.string.txt_no, noOpListener);
        builder.create().show();
    }
}

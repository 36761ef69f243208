/*
 * Asks for a folder name in an alert dialog and creates that folder inside the file browser's
 * current path. On success the browser moves into the new folder and reloads its list; otherwise a
 * toast reports the failure. Cancel only closes the dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import mellalor.com.satelliteestimator.R;

public final class NewFolderClickListener implements View.OnClickListener {

    public final FileBrowser browser;

    public NewFolderClickListener(FileBrowser fileBrowser) {
        this.browser = fileBrowser;
    }

    @Override
    public final void onClick(View view) {
        // The text field is final so the OK listener can read what was typed once the button is
        // pressed.
        final EditText editText = new EditText(this.browser.context);
        new AlertDialog.Builder(this.browser.context).setTitle(this.browser.context.getString(R.string.txt_folder) + " " + this.browser.context.getString(R.string.txt_name_folder)).setView(editText).setPositiveButton(this.browser.context.getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                String folderName = editText.getText().toString();
                File file = new File(NewFolderClickListener.this.browser.currentPath+"/"+folderName);
                boolean created = false;
                // mkdir is only tried for a missing path, so an existing name counts as a failure.
                // So does an empty name, which resolves to the current folder.
                if (!file.exists()) {
                    created = file.mkdir();
                }
                if (created) {
                    NewFolderClickListener newFolderClickListener = NewFolderClickListener.this;
                    StringBuilder sb = new StringBuilder();
                    sb.append(newFolderClickListener.browser.currentPath);
                    sb.append("/");
                    sb.append(folderName);
                    // The new path is built the same way as the created file, so the browser lands
                    // exactly in the folder just made.
                    newFolderClickListener.browser.currentPath = sb.toString();
                    FileBrowser.reloadList(NewFolderClickListener.this.browser);
                    return;
                }
                // On failure the path is left unchanged and a short toast shows the name.
                Toast.makeText(NewFolderClickListener.this.browser.context, NewFolderClickListener.this.browser.context.getString(R.string.txt_failed_to_create) + " '" + folderName, Toast.LENGTH_SHORT).show();
            }
        }).setNegativeButton(this.browser.context.getString(R.string.txt_cancel), null).show();
    }
}

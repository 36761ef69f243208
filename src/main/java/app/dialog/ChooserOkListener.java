/*
 * Handles the file browser's OK button by passing a path to the browser's callback. Modes 0 and 1
 * join the typed file name to the current folder, while any other mode passes the current folder
 * itself.
 */
package app.dialog;

import android.content.DialogInterface;

public final class ChooserOkListener implements DialogInterface.OnClickListener {

	public final FileBrowser chooser;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// With no callback set, the click does nothing beyond the dialog's own button handling.
		if (chooser.callback != null) {

			String newPath;

			// mode 0: open file, 1: save file
			if ((chooser.mode == 0)||(chooser.mode == 1)){
				chooser.selectedName = chooser.fileNameField.getText()+"";
				chooser.callback.setStoragePath(chooser.currentPath + "/" + chooser.selectedName);
			}
			else{
				newPath = chooser.currentPath;
				((StoragePathCallback)chooser.callback).setStoragePath(newPath);
			}
		}
	}

	public ChooserOkListener(FileBrowser chooser) {
		this.chooser = chooser;
	}
}

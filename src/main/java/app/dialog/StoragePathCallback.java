/*
 * FileBrowserHost callback for DirectorSettingsDialog. setStoragePath updates the path string, its
 * File and the button label together.
 */
package app.dialog;

import java.io.File;

/**
 * Makes the folder chosen in the browser the one screenshots are saved in.
 */
public final class StoragePathCallback implements FileBrowserHost {

    public final DirectorSettingsDialog dialog;

    public StoragePathCallback(DirectorSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void setStoragePath(String path) {
        // Both fields are set from the same string, so they stay in step. The folder's existence
        // is not checked here.
        this.dialog.app.storagePath = path;
        this.dialog.app.storageDir = new File(path);
        this.dialog.storageButton.setText(path);
    }
}

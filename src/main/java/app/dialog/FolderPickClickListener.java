/*
 * Handles a tap on a file browser row by moving currentPath into a folder or up one level. For a
 * file, it keeps the old path and selects the file's name instead. It then reloads the list.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListAdapter;

import java.io.File;

public final class FolderPickClickListener implements DialogInterface.OnClickListener {

    public final FileBrowser browser;

    public FolderPickClickListener(FileBrowser fileBrowser) {
        this.browser = fileBrowser;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        String previousPath = this.browser.currentPath;
        ListAdapter adapter = ((AlertDialog) dialogInterface).getListView().getAdapter();
        String entry = "" + adapter.getItem(which);
        // Folder rows end in "/", which is dropped before the name is appended to the path.
        if (entry.charAt(entry.length() - 1) == '/') {
            entry = entry.substring(0, entry.length() - 1);
        }
        if (entry.equals("..")) {
            // Going up cuts the path at the last "/": "/storage/emulated" becomes "/storage", and
            // "/storage" becomes "", which is then replaced by "/".
            this.browser.currentPath = this.browser.currentPath.substring(0, this.browser.currentPath.lastIndexOf("/"));
            if ("".equals(this.browser.currentPath)) {
                this.browser.currentPath = "/";
            }
        } else {
            this.browser.currentPath = this.browser.currentPath + "/" + entry;
        }
        this.browser.selectedName = this.browser.defaultFile;
        if (new File(this.browser.currentPath).isFile()) {
            this.browser.currentPath = previousPath;
            this.browser.selectedName = entry;
        }
        FileBrowser.reloadList(this.browser);
    }
}

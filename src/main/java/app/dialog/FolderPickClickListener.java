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
    public final void onClick(DialogInterface dialogInterface, int i) {
        String str = this.browser.currentPath;
        ListAdapter adapter = ((AlertDialog) dialogInterface).getListView().getAdapter();
        String sb = "" + adapter.getItem(i);
        // Folder entries end in '/'. It is stripped here so that it never ends up inside the path.
        if (sb.charAt(sb.length() - 1) == '/') {
            sb = sb.substring(0, sb.length() - 1);
        }
        if (sb.equals("..")) {
            FileBrowser fileBrowser = this.browser;
            // ".." drops the last path segment, so "/sd/a" becomes "/sd". Going up from "/sd"
            // leaves "", which is mapped to "/".
            fileBrowser.currentPath = fileBrowser.currentPath.substring(0, this.browser.currentPath.lastIndexOf("/"));
            if ("".equals(this.browser.currentPath)) {
                this.browser.currentPath = "/";
            }
        } else {
            FileBrowser fileBrowser2 = this.browser;
            fileBrowser2.currentPath = fileBrowser2.currentPath + "/" + sb;
        }
        this.browser.selectedName = this.browser.defaultFile;
        // Picking a file keeps the previous folder and takes only the file's name as the
        // selection.
        if (new File(this.browser.currentPath).isFile()) {
            this.browser.currentPath = str;
            this.browser.selectedName = sb;
        }
        FileBrowser.reloadList(this.browser);
    }
}

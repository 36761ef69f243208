/*
 * Lists the contents of a directory for a file-picking dialog and tracks where the user is.
 * listEntries builds a sorted list of subfolder names ending in "/", plus plain file names in
 * modes 0 and 1. reloadList copies that list into the shared entries list, updates the path label
 * and adapter, and refills the file name field. Listeners change currentPath or selectedName and
 * then call reloadList.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public final class FileBrowser {

    public ArrayList entries = null;
    /**
     * Mode 2, the default, hides plain files so that only folders are listed.
     */
    public int mode = 2;
    public TextView pathView;
    public EditText fileNameField;
    public BrowserCallback callback = null;
    public ListItemAdapter adapter = null;
    public String rootPath = "";
    public final Context context;
    public String defaultFile = "default.txt";
    public String currentPath = "";
    public String selectedName = defaultFile;

    public interface BrowserCallback {
        void setStoragePath(String path);
    }

    /**
     * If getCanonicalPath throws, the root stays the uncanonicalized external storage path.
     */
    public FileBrowser(Activity activity, FileBrowserHost fileBrowserHost) {
        this.context = activity;
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        this.rootPath = absolutePath;
        this.callback = fileBrowserHost;
        try {
            this.rootPath = new File(absolutePath).getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final ArrayList listEntries(String str) {
        ArrayList arrayList = new ArrayList();
        try {
            File file = new File(str);
            // Together these two checks add ".." for every path except "/", including the root
            // itself.
            if (!this.currentPath.equals(this.rootPath) && !"/".equals(this.currentPath)) {
                arrayList.add("..");
            }
            if (!arrayList.contains("..") && !"/".equals(this.currentPath)) {
                arrayList.add("..");
            }
            if (file.exists() && file.isDirectory()) {
                // If listFiles returns null, the exception is caught below and the list keeps only
                // what was added so far.
                for (File file2 : file.listFiles()) {
                    if (file2.isDirectory()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(file2.getName());
                        sb.append("/");
                        arrayList.add(sb.toString());
                    } else {
                        if (this.mode == 1 || this.mode == 0) {
                            arrayList.add(file2.getName());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // String order is case-sensitive, so "Zeta/" sorts before "alpha/".
        Collections.sort(arrayList, new FileNameComparator());
        return arrayList;
    }

    /**
     * entries, adapter, pathView and fileNameField must all be set before this is called, and
     * entries starts out null.
     */
    public static void reloadList(FileBrowser fileBrowser) {
        fileBrowser.entries.clear();
        fileBrowser.entries.addAll(fileBrowser.listEntries(fileBrowser.currentPath));
        fileBrowser.pathView.setText(fileBrowser.currentPath);
        fileBrowser.adapter.notifyDataSetChanged();
        if (fileBrowser.mode == 1 || fileBrowser.mode == 0) {
            fileBrowser.fileNameField.setText(fileBrowser.selectedName);
        }
    }
}

package app.dialog;

/**
 * What FileBrowser hands the chosen path to.
 */
public interface FileBrowserHost extends FileBrowser.BrowserCallback {
}

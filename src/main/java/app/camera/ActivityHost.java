package app.camera;

/**
 * The activity that hosts the director settings dialog.
 */
public interface ActivityHost {
}

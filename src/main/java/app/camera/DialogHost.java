package app.camera;

/**
 * The activity that hosts the satellite and location settings dialogs.
 */
public interface DialogHost {
}

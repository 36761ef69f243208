/*
 * Builds the director settings window: it reads the device camera features and the current
 * MyApplication values, loads them into the views of settings_2 and gives each view its own
 * listener. Every listener receives this instance and writes straight into app; the public fields
 * below exist for listeners that must reach views other than their own, such as the camera toggles
 * switching screenCheck and shutterCheck. Cancelling saves and returns to page 2 through
 * DirectorSettingsCancelListener.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.camera.ActivityHost;
import mellalor.com.satelliteestimator.R;
import mellalor.com.satelliteestimator.activity.FullscreenActivity;
import mellalor.com.satelliteestimator.data.MyApplication;

/**
 * The visible window is a separate Dialog built in the constructor. This instance holds the views
 * and state its listeners reach.
 */
public final class DirectorSettingsDialog extends Dialog {
	
	/**
	 * Shared app state that every listener writes to, taken from the activity's application
	 * context.
	 */
	public final MyApplication app;
	public final Activity activity;
	/**
	 * Typed as ActivityHost; DirectorSettingsCancelListener casts it back to FullscreenActivity.
	 */
	public final ActivityHost host;
	/**
	 * Kept as fields so listeners handed this dialog can reach these buttons.
	 */
	public final Button satButton;
	public final Button solidButton;
	public final Button skyButton;
	/**
	 * Enabled only while a camera flag is set; both camera toggle listeners update them.
	 */
	public final CheckBox screenCheck;
	public final CheckBox shutterCheck;
	public final Button storageButton;

	public DirectorSettingsDialog(final FullscreenActivity activity,  FullscreenActivity host)
	{
		super(activity);

		this.activity = activity;
		this.host = host;
		// The cast assumes the application class is MyApplication.
		this.app = (MyApplication) activity.getApplicationContext();

		// Feature checks are read once here and only decide whether the camera choices are
		// enabled.
		PackageManager pm = activity.getPackageManager();
		boolean hasFront = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
		boolean hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

		// The inner dialog is shown at the end of the constructor; cancelling it goes to
		// DirectorSettingsCancelListener.
		final Dialog dialog = new Dialog(activity, R.style.NoTitleBar);
		// All findViewById calls below search this inner dialog's layout, not this Dialog, which
		// never gets content set.
		dialog.setContentView(R.layout.settings_2);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DirectorSettingsCancelListener(this));

		TextView titleText = (TextView) dialog.findViewById(R.id.titleSettings);
		// The title joins the settings and director strings with a single space.
		titleText.setText(activity.getResources().getString(R.string.txt_settings)+" "+activity.getResources().getString(R.string.txt_director));

		final RadioButton cameraFront = (RadioButton) (dialog.findViewById(R.id.checkBoxCameraFrontSide));
		
		final RadioButton cameraBack = (RadioButton)(dialog.findViewById(R.id.checkBoxCameraBackSide));
        final CheckBox batteryCheck = (CheckBox) (dialog.findViewById(R.id.checkBoxBattery));
        screenCheck = (CheckBox) (dialog.findViewById(R.id.checkBoxScreen));
        shutterCheck = (CheckBox) (dialog.findViewById(R.id.checkBoxShutter));
		storageButton= (Button) (dialog.findViewById(R.id.buttonStorage));

		// Both camera choices require a front camera as well as the camera feature; otherwise
		// neither can be picked.
		cameraFront.setEnabled(hasFront&&hasCamera);
		cameraBack.setEnabled(hasFront&&hasCamera);

		// Views start from the stored values before their listeners are attached, so setting them
		// here does not write anything back to app.
		cameraFront.setChecked(app.frontCamera);
		cameraBack.setChecked(app.backCamera);

		batteryCheck.setChecked(app.keepScreenOn);
		screenCheck.setChecked(app.screenshot);
		shutterCheck.setChecked(app.shutter);

		// Screenshot and shutter options are enabled only while at least one of the two camera
		// flags is set.
		screenCheck.setEnabled(app.backCamera|app.frontCamera);
		shutterCheck.setEnabled(app.backCamera|app.frontCamera);

		cameraFront.setOnCheckedChangeListener(new FrontCameraToggleListener(this));

		cameraBack.setOnCheckedChangeListener(new BackCameraToggleListener(this));

		batteryCheck.setOnCheckedChangeListener(new BatteryToggleListener(this));

		screenCheck.setOnCheckedChangeListener(new ScreenshotToggleListener(this, activity));

		shutterCheck.setOnCheckedChangeListener(new ShutterToggleListener(this));

		// The button text doubles as the current path, and StorageButtonListener reads it back as
		// the browser's starting point.
		storageButton.setText(app.storagePath);
		storageButton.setOnClickListener(new StorageButtonListener(this));

		satButton = (Button) (dialog.findViewById(R.id.buttonSat));
		skyButton = (Button) (dialog.findViewById(R.id.buttonSky));

		satButton.setBackgroundColor(app.satColor);
		
		// Set color on the buttons to contrast with background;
		int red = Color.red(app.satColor);
		int green = Color.green(app.satColor);
		int blue = Color.blue(app.satColor);

         // Same dark-color rule as the color listeners: a channel sum under 384 gets white text.
         if (red + green + blue < 384) {
			 // For example pure red (255, 0, 0) sums to 255 and gets white text, while yellow
			 // (255, 255, 0) sums to 510 and gets black.
			 satButton.setTextColor(Color.WHITE);
		 } else {
			 satButton.setTextColor(Color.BLACK);
		 }
		skyButton.setBackgroundColor(app.skyColor);
		
		// The three channel variables are reused for the sky colour.
		red = Color.red(app.skyColor);
		green = Color.green(app.skyColor);
		blue = Color.blue(app.skyColor);

         if (red + green + blue < 384) {
			skyButton.setTextColor(Color.WHITE);
		} else {
			skyButton.setTextColor(Color.BLACK);
		}

		skyButton.setOnClickListener(new SkyColorClickListener(this, activity));
		satButton.setOnClickListener(new SatColorClickListener(this, activity));
		
		// The spinner position is the stored index; the labels give the rotation in degrees.
		String[] rotateCamera = {"0.0", "90.0", "180.0", "270.0"};

		Spinner dropdown = (Spinner) dialog.findViewById(R.id.rotationSpinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, rotateCamera);
		adapter.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
		dropdown.setAdapter(adapter);
		// For example rotateCamera 3 selects 270.0, and a negative value clamps to the first
		// entry.
		dropdown.setSelection(Math.max(0, Math.min(4, app.rotateCamera)));
		dropdown.setOnItemSelectedListener(new RotationSpinnerListener(this));
		
		String[] minLineWidths = {"1","2","3","4","5","6","7", "8", "9"};
		
		dropdown = (Spinner) dialog.findViewById(R.id.minLineWidthSpinner);
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, minLineWidths);
		adapter.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
		dropdown.setAdapter(adapter);
        // minLineWidth is 1-based while spinner positions are 0-based, so width 3 selects the
        // entry "3" at position 2.
        dropdown.setSelection(Math.max(0, Math.min(9, app.minLineWidth - 1)));
		// LineWidthSpinnerListener applies the reverse shift, id plus one.
		dropdown.setOnItemSelectedListener(new LineWidthSpinnerListener(this));
		
		CheckBox selectionModeCheck = (CheckBox) (dialog.findViewById(R.id.checkBoxPreSelectSatsD));
		// Mirrors app.useSelectionMode; PreselectCheckListener writes later changes back.
		selectionModeCheck.setChecked(app.useSelectionMode);
		selectionModeCheck.setOnCheckedChangeListener(new PreselectCheckListener(this));
		
		solidButton = (Button) (dialog.findViewById(R.id.buttonSolidColor));
		
		CheckBox solidCheck = (CheckBox) (dialog.findViewById(R.id.checkBoxSolid));
		// The solid box reflects app.solarBackground, and its button shows app.solarColor as its
		// background.
		solidCheck.setChecked(app.solarBackground);
		
		solidCheck.setOnCheckedChangeListener(new SolidBackgroundCheckListener(this));		
		solidButton.setBackgroundColor(app.solarColor);
		solidButton.setOnClickListener(new SolidColorClickListener(this, activity));
		// Shows the inner dialog; this Dialog itself is not shown here.
		dialog.show();		
	}
}

/*
 * Opens a color picker seeded with the current sky color. When a color is chosen, it is stored in
 * the app state and the settings button is repainted with readable text.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import mellalor.com.satelliteestimator.R;
import mellalor.com.satelliteestimator.activity.FullscreenActivity;

public final class SkyColorClickListener implements View.OnClickListener {

	public final DirectorSettingsDialog dialog;
	public final Activity activity;

	@Override
	public final void onClick(View view) {
		(new ColorPickerDialog(activity,
				R.string.txt_skycolor,
				dialog.app.skyColor,
				new ColorPickerDialog.OnColorChangedListener() {

					@Override
					public final void onColorChanged(int color) {
						// Cancelling leaves skyColor and the button unchanged, since onCancel is
						// empty.
						dialog.app.skyColor = color;
						dialog.skyButton.setBackgroundColor(dialog.app.skyColor);

						int red = Color.red(color);
						int green = Color.green(color);
						int blue = Color.blue(color);

						// Text turns white when the three channels sum below 384 and black
						// otherwise. For example, 200+100+50 = 350 gives white text, and
						// 150+150+100 = 400 keeps black.
						if (red + green + blue < 384) {
							dialog.skyButton.setTextColor(Color.WHITE);
						} else {
							dialog.skyButton.setTextColor(Color.BLACK);
						}

					}

					@Override
					public final void onCancel() {
						// Do not update color
					}
				})).dialog.show();
	}

	public SkyColorClickListener(DirectorSettingsDialog dialog, FullscreenActivity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}
}

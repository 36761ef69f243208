/*
 * Click handler for DirectorSettingsDialog's solid-colour button. It opens a ColorPickerDialog
 * seeded with app.solarColor; when a colour is confirmed, it stores the colour and paints the
 * button with it.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;

import mellalor.com.satelliteestimator.R;
import mellalor.com.satelliteestimator.activity.FullscreenActivity;

public final class SolidColorClickListener implements View.OnClickListener
{
  public final Activity         activity;
  public final DirectorSettingsDialog owner;

  public SolidColorClickListener (DirectorSettingsDialog owner, FullscreenActivity activity)
  {
    this.owner = owner;
    this.activity = activity;
  }

  @Override
  public final void
  onClick (final View view)
  {
    // The current colour is the picker's starting value.
    int solidColor = owner.app.solarColor;
    // OkClickListener calls onColorChanged with getColorWithAlpha, so the stored colour includes
    // the picked alpha.
    final ColorPickerDialog.OnColorChangedListener colorListener = new ColorPickerDialog.OnColorChangedListener ()
    {
      @Override
      public final void
      onColorChanged (final int color)
      {
        // The choice is saved to the application and shown on the button at once. Cancelling
        // leaves both unchanged.
        owner.app.solarColor = color;
        owner.solidButton.setBackgroundColor (color);
      }

      // Doing nothing here keeps the old colour in app and on the button.
      @Override
      public void
      onCancel ()
      {
      }
    };

    // The string resource id and the starting colour go to the picker together with the listener.
    final ColorPickerDialog colorPicker = new ColorPickerDialog (this.activity, R.string.txt_solidbackground, solidColor, colorListener);
    // Shows the picker's inner dialog field rather than the picker object itself.
    colorPicker.dialog.show ();
  }
}

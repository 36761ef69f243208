/*
 * Checkbox handler in DirectorSettingsDialog that writes its state to app.solarBackground.
 */
package app.dialog;

import android.widget.CompoundButton;

public final class SolidBackgroundCheckListener implements CompoundButton.OnCheckedChangeListener
{
  /**
   * Only the dialog's app is used.
   */
  public final DirectorSettingsDialog owner;

  public SolidBackgroundCheckListener (DirectorSettingsDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public final void
  onCheckedChanged (final CompoundButton buttonView, final boolean isChecked)
  {
    // The checked state becomes solarBackground as soon as it changes.
    owner.app.solarBackground = isChecked;
  }
}

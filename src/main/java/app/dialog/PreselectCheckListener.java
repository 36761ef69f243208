/*
 * Checkbox handler in DirectorSettingsDialog that writes the checked state to
 * app.useSelectionMode.
 */
package app.dialog;

import android.widget.CompoundButton;

public final class PreselectCheckListener implements CompoundButton.OnCheckedChangeListener
{
  /**
   * FullscreenActivity shows its preselected-satellites menu item only while the flag written here
   * is true.
   */
  public final DirectorSettingsDialog owner;

  public PreselectCheckListener (DirectorSettingsDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public final void
  onCheckedChanged (final CompoundButton buttonView, final boolean isChecked)
  {
    // Mirrors the checkbox into useSelectionMode directly. ModeRadioListener also sets this flag.
    owner.app.useSelectionMode = isChecked;
  }
}

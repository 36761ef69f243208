/*
 * Maps the settings dialog's mode radio buttons onto three MyApplication flags, so each of the
 * four choices leaves at most one flag true.
 */
package app.dialog;

import android.widget.RadioGroup;

import mellalor.com.satelliteestimator.R;
import mellalor.com.satelliteestimator.data.MyApplication;

public final class ModeRadioListener implements RadioGroup.OnCheckedChangeListener
{
  public final SatelliteSettingsDialog owner;

  public ModeRadioListener (SatelliteSettingsDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public final void
  onCheckedChanged (final RadioGroup group, final int checkedId)
  {
    final MyApplication mApp = owner.app;
    // One-satellite mode is all three flags false; a checked ID outside these four cases leaves
    // the flags as they were.
    switch (checkedId)
    {
      case R.id.radioPreselectSats:
        mApp.useSelectionMode = true;
        mApp.antennaSelected = false;
        mApp.editMode = false;
        break;
      case R.id.radioOneSat:
        mApp.useSelectionMode = false;
        mApp.antennaSelected = false;
        mApp.editMode = false;
        break;
      case R.id.radioAntenne:
        mApp.useSelectionMode = false;
        mApp.antennaSelected = true;
        mApp.editMode = false;
        break;
      case R.id.radioEditMode:
        mApp.useSelectionMode = false;
        mApp.antennaSelected = false;
        mApp.editMode = true;
        break;
    }
  }
}

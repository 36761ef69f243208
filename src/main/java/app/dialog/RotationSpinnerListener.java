/*
 * Spinner handler in DirectorSettingsDialog that stores the chosen row as app.rotateCamera.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

public final class RotationSpinnerListener implements AdapterView.OnItemSelectedListener
{
  public final DirectorSettingsDialog owner;

  public RotationSpinnerListener (DirectorSettingsDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public final void
  onItemSelected (final AdapterView<?> parent, final View view, final int position, final long id)
  {
    // Stores the row id, not the position. With an array-backed adapter the two are equal.
    owner.app.rotateCamera = (int) id;
  }

  /**
   * An empty selection leaves rotateCamera at its last value.
   */
  @Override
  public final void
  onNothingSelected (final AdapterView<?> parent)
  {
  }
}

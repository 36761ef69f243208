/*
 * Spinner handler on the director dialog that writes the chosen width to app.minLineWidth; it
 * undoes the minus-one shift the dialog uses when it preselects the row.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

public final class LineWidthSpinnerListener implements AdapterView.OnItemSelectedListener
{
  public final DirectorSettingsDialog owner;

  public LineWidthSpinnerListener (DirectorSettingsDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public final void
  onItemSelected (final AdapterView<?> parent, final View view, final int position, final long id)
  {
    // Shifts the zero-based id by one, so the first entry gives 1 and id 2 gives 3.
    owner.app.minLineWidth = (int) id + 1;
  }

  @Override
  public final void
  onNothingSelected (final AdapterView<?> parent)
  {
  }
}

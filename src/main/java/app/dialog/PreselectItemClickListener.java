/*
 * Records the tapped row of the preselected-satellites list as the app's selected satellite.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

import mellalor.com.satelliteestimator.data.MyApplication;

public final class PreselectItemClickListener implements AdapterView.OnItemClickListener
{
  public final PreselectedSatsDialog owner;

  public PreselectItemClickListener (PreselectedSatsDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public final void
  onItemClick (final AdapterView<?> parent, final View view, final int position, final long id)
  {
    final MyApplication mApp = owner.app;
    final String mutex = "No satellite selected.";
    synchronized (mutex)
    {
      // Row positions are translated through selectedIndexArray into satellite indices; the
      // interned lock text is shared with the other selection readers.
      mApp.selectedIndex = mApp.selectedIndexArray[position];
      mApp.selectedInList = true;
    }
  }
}

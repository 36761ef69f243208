/*
 * Shows a single-choice list of the preselected satellites from app.getListItems(false) and
 * re-checks the previous list selection, while PreselectItemClickListener records new taps in the
 * shared app state.
 */
package app.dialog;

import android.app.Dialog;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import mellalor.com.satelliteestimator.R;
import mellalor.com.satelliteestimator.activity.FullscreenActivity;
import mellalor.com.satelliteestimator.data.MyApplication;

public final class PreselectedSatsDialog extends Dialog
{
  public final MyApplication app;

  public
  PreselectedSatsDialog (final FullscreenActivity activity)
  {
    super (activity);

    app = (MyApplication) activity.getApplicationContext ();
    final Dialog dialog = new Dialog (activity, R.style.NoTitleBar);
    dialog.setContentView (R.layout.preselectedsats_tab);
    dialog.setCancelable (true);

    final ListView parameterList = (ListView) dialog.findViewById (R.id.listPreSelectSats);
    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<> (activity, R.layout.simple_choise, android.R.id.text1, app.getListItems (false));
    parameterList.setAdapter (arrayAdapter);
    parameterList.clearChoices ();
    parameterList.setChoiceMode (AbsListView.CHOICE_MODE_SINGLE);
    parameterList.setOnItemClickListener (new PreselectItemClickListener (this));

    boolean selectedSatellite;
    final String mutex = "No satellite selected.";
    // Same interned lock text as the click listener, so the flag is not read midway through a
    // click's update.
    synchronized (mutex)
    {
      selectedSatellite = app.selectedInList;
    }
    if (selectedSatellite)
    {
      // indexOfSelectedIndex gives the row to check; it is called outside the lock.
      parameterList.setItemChecked (app.indexOfSelectedIndex (), true);
    }

    dialog.show ();
  }
}

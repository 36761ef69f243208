/*
 * Shows the restart layout in an inner dialog that its only button closes through
 * DismissClickListener.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;

import mellalor.com.satelliteestimator.R;

public final class RestartDialog extends Dialog
{
  public final Dialog dialog;

  public
  RestartDialog (final Activity activity)
  {
    super (activity);

    // dialog must be assigned before any click, since the listener reads owner.dialog when it
    // runs.
    dialog = new Dialog (activity, R.style.NoTitleBar);
    dialog.setContentView (R.layout.restart);
    dialog.setCancelable (true);

    final Button dismiss = (Button) dialog.findViewById (R.id.ButtonRestart);
    dismiss.setOnClickListener (new DismissClickListener (this));

    dialog.show ();
  }
}

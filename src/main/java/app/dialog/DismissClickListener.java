/*
 * Closes the owning RestartDialog's visible inner dialog when its button is clicked, read from the
 * owner at click time.
 */
package app.dialog;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener
{
  public final RestartDialog owner;

  public DismissClickListener (RestartDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public final void
  onClick (final View view)
  {
    owner.dialog.dismiss ();
  }
}

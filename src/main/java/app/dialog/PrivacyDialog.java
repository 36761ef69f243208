/*
 * Asks the user to agree or decline, using the privacy policy layout when setPrivacy is true and
 * the location layout otherwise.
 */
package app.dialog;

import android.app.Dialog;

import mellalor.com.satelliteestimator.R;
import mellalor.com.satelliteestimator.activity.FullscreenActivity;
import mellalor.com.satelliteestimator.data.MyApplication;

public final class PrivacyDialog extends Dialog
{
  public final Dialog         dialog;
  public final MyApplication  app;

  /**
   * Confirm Privacy Policy or Confirm Location
   */
  public
  PrivacyDialog (final FullscreenActivity context, final boolean setPrivacy)
  {
    super (context);

    app = (MyApplication) context.getApplicationContext ();
    dialog = new Dialog (context, R.style.NoTitleBar);
    dialog.setContentView (setPrivacy ? R.layout.privacypolicy : R.layout.yourlocation);
    // Back key and outside taps cannot close it, so the user must use one of the two buttons; both
    // layouts need buttonAgreePp and buttonNotAgreedPp.
    dialog.setCancelable (false);
    dialog.setOnCancelListener (new PrivacyCancelListener (this));

    dialog.findViewById (R.id.buttonAgreePp).setOnClickListener (new AcceptPrivacyClickListener (this));
    dialog.findViewById (R.id.buttonNotAgreedPp).setOnClickListener (new DeclinePrivacyClickListener (this, context));

    dialog.show ();
  }
}

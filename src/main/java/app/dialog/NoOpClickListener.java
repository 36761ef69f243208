/*
 * Dialog click listener that does nothing when a button needs a listener.
 */
package app.dialog;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Do nothing.
	}
}

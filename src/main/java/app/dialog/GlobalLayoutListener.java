/*
 * One-shot layout callback for ColorPickerDialog: cursor positions depend on measured view sizes,
 * which are known only after layout has run.
 */
package app.dialog;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Places the cursors once the picker has its size, then stops listening.
 */
public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	public final ColorPickerDialog picker;
	public final View view;

	public GlobalLayoutListener(ColorPickerDialog picker, View view) {
		this.picker = picker;
		this.view = view;
	}

	@Override
	public final void onGlobalLayout() {
		picker.positionHueCursor();
		picker.positionSatBriCursor();
		picker.positionAlphaCursor();
		ColorPickerDialog.updateAlphaGradient(picker);
		// Removing itself stops the cursors from being reset on every later layout pass.
		view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}
}

/*
 * Touch handler for a ColorPickerDialog's saturation-brightness square. Every touch event rewrites
 * two hsv entries and then refreshes the cursor, the square, the new-colour preview and the alpha
 * strip.
 */
package app.dialog;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the square picks saturation (left to right) and brightness (top to bottom).
 */
public final class SatBriTouchListener implements View.OnTouchListener {

	public final ColorPickerDialog picker;

	public SatBriTouchListener(ColorPickerDialog picker) {
		this.picker = picker;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Clamping keeps drags outside the square in range. On a 200 px wide view, x = 50 gives
		// saturation 0.25 and x = 260 gives 1.
		float x = Math.max(0f, Math.min(event.getX(), view.getMeasuredWidth()));
		float y = Math.max(0f, Math.min(event.getY(), view.getMeasuredHeight()));
		picker.hsv[1] = x / view.getMeasuredWidth();
		picker.hsv[2] = 1f - y / view.getMeasuredHeight();
		picker.positionSatBriCursor();
		picker.satBriView.invalidate();
		picker.newColorView.setBackgroundColor(ColorPickerDialog.getColorWithAlpha(picker));
		ColorPickerDialog.updateAlphaGradient(picker);
		// Returning true consumes the down event, so move events keep arriving during a drag.
		return true;
	}
}

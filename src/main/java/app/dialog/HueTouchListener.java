/*
 * Turns touches on the hue strip into the picker's hue and refreshes every view that depends on
 * it.
 */
package app.dialog;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the hue strip picks the hue: 360 at the top down to 0 at the bottom.
 */
public final class HueTouchListener implements View.OnTouchListener {

	public final ColorPickerDialog picker;

	public HueTouchListener(ColorPickerDialog picker) {
		this.picker = picker;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		float height = view.getMeasuredHeight();
		float y = Math.max(0f, Math.min(event.getY(), height - 0.001f));
		float hue = 360f - 360f / height * y;
		// On a 200-pixel strip, y = 50 gives 360 − 1.8 × 50 = 270; y = 0 gives 360, which is
		// stored as 0.
		picker.hsv[0] = hue == 360f ? 0f : hue;
		picker.satBriView.setHue(picker.hsv[0]);
		picker.positionHueCursor();
		picker.newColorView.setBackgroundColor(ColorPickerDialog.getColorWithAlpha(picker));
		ColorPickerDialog.updateAlphaGradient(picker);
		return true;
	}
}

/*
 * Builds an HSV color picker inside an AlertDialog, with a hue strip, a saturation/brightness
 * square and an alpha strip whose cursors are placed by layout margins. The constructor inflates
 * the layout, stores the starting color in hsv and alpha, and attaches touch, button and
 * global-layout listeners. Each listener receives this object and works on its public fields. The
 * position methods turn hsv and alpha into cursor margins from measured view sizes, so they give
 * useful results only after layout has run.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mellalor.com.satelliteestimator.R;
import mellalor.com.satelliteestimator.fragment.AmbilWarnaSquare;

/**
 * AmbilWarna's Dialog. */
public final class ColorPickerDialog {
	
	/** Interface to handle events from ColorPickerDialog. */
	public interface OnColorChangedListener {
		/** Occurs when user pick a color from the dialog. */
		void onColorChanged(int color);
		
		/** Occurs when user dismiss the dialog without choosing any color. */
		void onCancel();
	}

	public boolean changed = false;
	public OnColorChangedListener listener;
	public AlertDialog dialog = null;
	/**
	 * Index 0 holds hue in degrees from 0 to 360, and indices 1 and 2 hold saturation and value
	 * from 0 to 1, as Color.colorToHSV fills them.
	 */
	public final float[] hsv = new float[3];
	public View hueView = null;
	public AmbilWarnaSquare satBriView = null;
	public ImageView cursor = null;	
	public ImageView alphaCursor = null;
	public View newColorView = null;
	public View overlayView = null;
	public ImageView targetView = null;
	public ImageView alphaCheckeredView = null;
	public ViewGroup container = null;
	/**
	 * Alpha from 0 to 255 is kept apart from hsv because HSV carries no alpha channel.
	 */
	public int alpha;
	
	/**
	 * Replaces the top byte of the opaque HSV color with alpha. For example, alpha 128 gives 0x80
	 * followed by the color's RGB bytes.
	 */
	public static int getColorWithAlpha(ColorPickerDialog d) {
		return (Color.HSVToColor(d.hsv) & 0x00ffffff) | (d.alpha << 24);
	}

	public static void updateAlphaGradient(ColorPickerDialog d) {
		// update alpha gradient
		final int[] alphaGradientColors = new int[] {
				Color.HSVToColor(d.hsv),// Color of hue, sat bri
				0
		};
		// The gradient runs from the current opaque color at the top to 0, fully transparent, at
		// the bottom. This matches positionAlphaCursor, which puts alpha 255 at the top.
		GradientDrawable alphaGradient = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, alphaGradientColors);
		d.overlayView.setBackgroundDrawable(alphaGradient);
	}
	
	/** Call this to change the alpha slider's location according to the alpha variable. */
	public final void positionAlphaCursor() {
		float alphaCheckboardHeight = alphaCheckeredView.getMeasuredHeight();
		float cursorHeight = alphaCursor.getMeasuredHeight();
		// Alpha is scaled to the strip and then flipped so that 255 sits at the top. On a
		// 200-pixel strip, alpha 51 gives 40, which becomes 160 from the top.
		float cursorOffset = alpha * alphaCheckboardHeight / 255f;
		cursorOffset = alphaCheckboardHeight - cursorOffset;
		
		// params
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) alphaCursor.getLayoutParams();
		// Margins are measured from the container's content area, so its padding is subtracted,
		// and half the cursor size is taken off to centre it on the point.
		param.leftMargin = (int) (alphaCheckeredView.getLeft()
				- Math.floor(alphaCursor.getMeasuredWidth() / 2)
				- container.getPaddingLeft());
		param.topMargin = (int) (alphaCheckeredView.getTop() + cursorOffset
				- Math.floor(cursorHeight / 2)
				- container.getPaddingTop());		
		alphaCursor.setLayoutParams(param);
	}
	
	/** Call this to change the hue slider's location according to the hue variable. */
	public final void positionHueCursor() {
		float hueViewHeight = hueView.getMeasuredHeight();
		float cursorHeight = cursor.getMeasuredHeight();
		// Hue is scaled and then flipped so that 360 sits at the top. On a 300-pixel strip, hue 90
		// gives 75, which becomes 225.
		float cursorOffset = hsv[0] * hueViewHeight / 360f;
		cursorOffset = hueViewHeight - cursorOffset;
				
		// cap.
		if (cursorOffset == hueViewHeight)
			cursorOffset = 0f;
		// params
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
		param.leftMargin = (int) (hueView.getLeft()
				- Math.floor(cursor.getMeasuredWidth() / 2)
				- container.getPaddingLeft());
		param.topMargin = (int) (hueView.getTop() + cursorOffset
				- Math.floor(cursorHeight / 2)
				- container.getPaddingTop());		
		cursor.setLayoutParams(param);
	}
	
	/** Call this to change the target's location according to the saturation and brightness variables. */
	public final void positionSatBriCursor() {
		float satBriViewWidth = satBriView.getMeasuredWidth();
		float satBriViewHeight = satBriView.getMeasuredHeight();		
		float sat = hsv[1];
		// Value is inverted so that full brightness sits at the top of the square.
		float bri = 1f - hsv[2];		
		// On a 200 by 200 square, saturation 0.5 and value 0.25 give x = 100 and y = 150.
		float xx = sat * satBriViewWidth;
		float yy = bri * satBriViewHeight;
		// params
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
		param.leftMargin = (int) (satBriView.getLeft() + xx
				- Math.floor(targetView.getMeasuredWidth() / 2)
				- container.getPaddingLeft());
		param.topMargin = (int) (satBriView.getTop() + yy
				- Math.floor(targetView.getMeasuredHeight() / 2)
				- container.getPaddingTop());
		targetView.setLayoutParams(param);
	}
	
	/** Constructor. */
	public ColorPickerDialog(Activity activity, int messageId, int defaultColor, OnColorChangedListener listener) {
		this.listener = listener;
		// Forcing the top byte to 0xff makes the picker start opaque, so alpha below comes out as
		// 255 for any defaultColor.
		int initialColor = defaultColor | 0xff000000;
		Color.colorToHSV(initialColor, hsv);
		alpha = Color.alpha(initialColor);
		final View view = LayoutInflater.from(activity).inflate(R.layout.ambilwarna_dialog, null);
		hueView = view.findViewById(R.id.ambilwarna_viewHue);
		satBriView = (AmbilWarnaSquare) view.findViewById(R.id.ambilwarna_viewSatBri);
		cursor = (ImageView) view.findViewById(R.id.ambilwarna_cursor);
		View oldColorView = view.findViewById(R.id.ambilwarna_oldColor);
		newColorView = view.findViewById(R.id.ambilwarna_newColor);
		targetView = (ImageView) view.findViewById(R.id.ambilwarna_target);
		container = (ViewGroup) view.findViewById(R.id.ambilwarna_viewContainer);
		overlayView = view.findViewById(R.id.ambilwarna_overlay);
		alphaCursor = (ImageView) view.findViewById(R.id.ambilwarna_alphaCursor);
		alphaCheckeredView = (ImageView) view.findViewById(R.id.ambilwarna_alphaCheckered);
		
		// alpha view (initialy hidden)
		overlayView.setVisibility(View.GONE);
		alphaCursor.setVisibility(View.GONE);
		alphaCheckeredView.setVisibility(View.GONE);

		// hue view
		hueView.setOnTouchListener(new HueTouchListener(this));

		// colors
		satBriView.setHue(hsv[0]);
		// The old and new color swatches both start with the same opaque color.
		oldColorView.setBackgroundColor(initialColor);
		newColorView.setBackgroundColor(initialColor);
				
		satBriView.setOnTouchListener(new SatBriTouchListener(this));
		
		// The dialog message comes from the string resource messageId.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
		.setPositiveButton(android.R.string.ok, new OkClickListener(this))
		.setNegativeButton(android.R.string.cancel, new CancelClickListener(this))
		.setOnCancelListener(new CancelListener(this))
		.setMessage(messageId);
		
		dialog = builder.create();
		// Zero spacing on every side lets the inflated layout fill the dialog body below the
		// message.
		dialog.setView(view, 0, 0, 0, 0);

		// draw colors and position cursors after layout built
		ViewTreeObserver observer = view.getViewTreeObserver();
		
		// Cursor placement needs measured sizes, which exist only after layout. It is therefore
		// deferred to a listener that gets this dialog and its root view.
		final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener
		= new GlobalLayoutListener(this, view);
		
		observer.addOnGlobalLayoutListener(globalLayoutListener);		
	}
}

/*
 * Custom Android view that paints a satellite-pointing compass: a circle with crosshair axes, a
 * fixed target arrow at the top and, when the application reports a selected satellite, a second
 * arrow and line rotated about the centre by trueNorth. Below it, three text rows show skew,
 * elevation and azimuth on the left and the location's latitude, longitude and true north on the
 * right. onDraw passes the measured size to drawCompass, which refreshes paint colours from the
 * shared application object, lets drawSatellite draw the shapes, then writes the labels. The
 * public angle fields are set from outside and only read here.
 */
package mellalor.com.satelliteestimator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

import data.location.model.GeoLocation;

public class TheCompassView extends View implements
		MediaPlayer.OnErrorListener {
	/**
	 * Replaced by app.getLocation() in initPaints; its latitude, longitude and trueNorth fill the
	 * right-hand text column.
	 */
	public GeoLocation satellitePosition = new GeoLocation();
	/**
	 * elevation, skew and azimuth are printed as degrees, while trueNorth is treated as radians
	 * and converted with Math.toDegrees before rotating the canvas.
	 */
	public double elevation = 0, trueNorth = 0, latitude = 0,
			longitude = 0, skew = 0, azimuth = 0;
	public Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint satellitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * When true, drawCompass paints only a rectangle outline over the whole area instead of the
	 * compass.
	 */
	public boolean drawn = false;
	public MyApplication app;
	/**
	 * 4 * atan(1) equals pi, so this is 180 / pi, about 57.2958.
	 */
	public final double radToDeg = (180 / (4 * Math.atan(1)));
	public final double degToRad = ((4 * Math.atan(1)) / 180);

	public TheCompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Math.toRadians(2.9);
		app = (MyApplication) context.getApplicationContext();
		this.initPaints();
	}

	/**
	 * Sizes scale with the view, for example w=480, h=800: fontSize = max(12, 24) = 24, scale =
	 * min(480/240, 800/400) = 2 by integer division, cRadius = 0.95 * 240 = 228.
	 */
	public Canvas drawCompass(Canvas canvas, int w, int h, boolean hideGuiWhenDrawn,
			boolean isDrawnOnCanvas) {
		synchronized (this) {
			final int fontSize = Math.max(12, 12 * h / 400);
			final int height = fontSize + 1, textWidth = fontSize * 6;
			// With fontSize 24 the three bottom rows sit at baselines h-49, h-25 and h-1.
			final int  satNoteY = height + 3 ,qualityY = satNoteY + fontSize + 3;
			final float scale = (float) Math.max(1, Math.min(w / 240, h / 400));
			final int halfW = w / 2, halfH = h / 2;
			final double cRadius = 0.95 * (halfW > halfH ? halfH : halfW);
			Canvas canvas1 = canvas;
			textPaint.setTextSize(fontSize);
			linePaint.setTextSize(fontSize);
			satellitePaint.setTextSize(fontSize);
			satellitePaint.setTypeface(Typeface.create(Typeface.DEFAULT,
					Typeface.BOLD));

			// Must run before drawing, because it restores the colours and the stroke widths that
			// drawSatellite overrides with scaled values.
			getColors();
			if (drawn) {
				canvas1.drawRect(0, 0, w, h, targetPaint);
			} else {
				canvas1 = drawSatellite(canvas, scale, w, h, halfW, halfH,cRadius);

				if (!app.isSatSelected()) {
					textPaint.setColor(Color.RED);
					canvas1.drawText(getResources().getString(
							R.string.txt_no_sat_sel), 0, fontSize + 3, textPaint);
				} else {
					// The bottom labels are coloured with compassColor from here on; the satellite
					// label uses linePaint, briefly switched to FILL so the text is solid.
					textPaint.setColor(app.compassColor);
					linePaint.setStyle(Style.FILL);
					canvas1.drawText(app.getSatelliteLabel(), 0, fontSize + 3,
							linePaint);
					linePaint.setStyle(Style.STROKE);
				}

				canvas1.drawText(getResources().getString(R.string.txt_skew),
						0, h - qualityY, textPaint);
				canvas1.drawText(getResources().getString(R.string.txt_elv), 0,
						h - satNoteY, textPaint);
				canvas1.drawText(getResources().getString(R.string.txt_azimuth),
						0, h - 1, textPaint);
				canvas1.drawText(String.valueOf(roundToTenth(skew)), textWidth,
						h - qualityY, textPaint);
				canvas1.drawText(String.valueOf(roundToTenth(elevation)),
						textWidth, h - satNoteY, textPaint);
				// Negative azimuths wrap into 0..360, for example -30 becomes 330.
				canvas1.drawText(azimuth < 0 ? String
						.valueOf(roundToTenth(azimuth + 360))
						: String.valueOf(roundToTenth(azimuth)), textWidth, h - 1,
						textPaint);
				canvas1.drawText(
						getResources().getString(R.string.txt_latitude),
						halfW + 2, h - qualityY, textPaint);
				canvas1.drawText(
						getResources().getString(R.string.txt_longitude), halfW + 2, h
								- satNoteY, textPaint);
				canvas1.drawText(
						getResources().getString(R.string.txt_true_north), halfW + 2,
						h - 1, textPaint);
				// Multiplying by 1e6 and casting to int truncates to six decimals toward zero, for
				// example 12.3456789 shows as 12.345678.
				canvas1.drawText(
						String.valueOf(((double) ((int) (satellitePosition.latitude * 1e6))) / 1e6),
						textWidth + halfW, h - qualityY, textPaint);
				canvas1.drawText(
						String.valueOf(((double) ((int) (satellitePosition.longitude * 1e6))) / 1e6),
						textWidth + halfW, h - satNoteY, textPaint);
				canvas1.drawText(satellitePosition.trueNorth < 0 ? String
						.valueOf(roundToTenth(satellitePosition.trueNorth + 360))
						: String.valueOf(roundToTenth(satellitePosition.trueNorth)),
						textWidth + halfW, h - 1, textPaint);
			}
			// Set after drawing, so a call with hideGuiWhenDrawn true draws the full compass once
			// and the rectangle on later calls, until a call passes false; onDraw always passes
			// false.
			drawn = hideGuiWhenDrawn;
			return canvas1;
		}
	}
	
	public void getColors() {
		// app.satelliteColor is shared by linePaint and textPaint, so the label colour resets each
		// frame.
		axisPaint.setColor(app.compassColor);
		linePaint.setColor(app.satelliteColor);
		satellitePaint.setColor(app.skyColor);
		targetPaint.setColor(app.compassColor);
		textPaint.setColor(app.satelliteColor);
		axisPaint.setStrokeWidth(scaleStroke(1));
		textPaint.setStrokeWidth(scaleStroke(2));
		linePaint.setStrokeWidth(scaleStroke(1));
		satellitePaint.setStrokeWidth(scaleStroke(2));
		targetPaint.setStrokeWidth(scaleStroke(2));
	}
	
	public TheCompassView(Context context, AttributeSet attrs,
			int defaultStyle) {
		super(context, attrs, defaultStyle);
		Math.toRadians(2.9);
		app = (MyApplication) context.getApplicationContext();
		this.initPaints();
	}

	/**
	 * Runs from both constructors, after app is set, because the stroke widths and the location
	 * read from it.
	 */
	public final void initPaints() {
		axisPaint.setStyle(Style.STROKE);
		axisPaint.setStrokeWidth(scaleStroke(1));
		textPaint.setStyle(Style.FILL);
		textPaint.setStrokeWidth(scaleStroke(2));
		linePaint.setStyle(Style.STROKE);
		linePaint.setStrokeWidth(scaleStroke(2));
		satellitePaint.setStyle(Style.FILL);
		satellitePaint.setStrokeWidth(scaleStroke(2));
		targetPaint.setStyle(Style.STROKE);
		targetPaint.setStrokeWidth(scaleStroke(2));
		// Anything drawn with clearPaint is erased to transparent instead of painted.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		clearPaint.setStyle(Style.FILL);
		satellitePosition = app.getLocation();
	}

	public Canvas drawSatellite(Canvas canvas1, float scale, int w, int h, 
			int halfW, int halfH, double cRadius) {
		int halfHeight = h / 2, halfWidth = w / 2,
				fontSize = Math.max(12, 12 * h / 400);

		final Path slop = new Path();
		slop.moveTo(0, -50 * scale);
		slop.lineTo(15 * scale, 0);
		slop.lineTo(-15 * scale, 0);
		slop.close();

		targetPaint.setStrokeWidth(scaleStroke(1 * scale));
		targetPaint.setStyle(Style.STROKE);
		linePaint.setStrokeWidth(scaleStroke(2 * scale));
		canvas1.drawCircle(halfW, halfH, (float) cRadius, targetPaint);
		canvas1.drawLine(halfW, 0, halfW, h, linePaint);
		canvas1.drawLine(0, halfH, w, halfH, axisPaint);
		linePaint.setStyle(Style.FILL);
		slop.offset(halfW, 50 * scale);
		canvas1.drawPath(slop, linePaint);
		textPaint.setTextSize(fontSize);
		canvas1.drawText(getResources().getString(R.string.txt_target), halfW
				- (75 * scale), 50 * scale, textPaint);
		linePaint.setStrokeWidth(scaleStroke(1 * scale));
		satellitePaint.setStrokeWidth(scaleStroke(1 * scale));
		satellitePaint.setStyle(Style.STROKE);

		if (app.isSatSelected()) {
			// draw the satellite arrow and line rotated around the centre
			satellitePaint.setTextSize(fontSize);
			satellitePaint.setStyle(Style.FILL);
			canvas1.save();
			// save and restore keep this rotation to the satellite arrow, line and label only.
			canvas1.rotate((float) Math.toDegrees(trueNorth), halfW,
					halfH);

			// The offset adds to the earlier one, so the tip lands at halfH - cRadius, the top of
			// the circle; with h=800 and w=480 that is 400 - 228 = 172.
			double translate = halfHeight - cRadius;
			slop.offset(0, (float) translate);
			canvas1.drawPath(slop, satellitePaint);
			canvas1.drawLine(halfW, (float) (halfHeight - cRadius), halfW,
					(float) (halfHeight + cRadius), satellitePaint);
			// The label starts at a quarter of the width, level with the top of the circle, before
			// rotation.
			canvas1.drawText(
					getResources().getString(R.string.txt_sat),
					(float) halfWidth / (float) 2,
					(float) (halfHeight - cRadius), satellitePaint);
			canvas1.restore();
		}
		return canvas1;
	}

	/**
	 * app.lineWidth acts as a floor: a multiplier of 2 with lineWidth 3 gives 3.
	 */
	public float scaleStroke(float multiplier) {
		return (Math.max(multiplier, app.lineWidth));
	}

	/**
	 * The int cast truncates toward zero, so 12.37 gives 12.3 and -12.37 gives -12.3.
	 */
	public final double roundToTenth(double number) {
		return ((double) ((int) (number * 10))) / 10.0;
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas = this.drawCompass(canvas, getMeasuredWidth(), getMeasuredHeight(),false, 
					true);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the size from each spec whatever its mode, so the view fills whatever space its
		// parent offers.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		// Returning false reports the error as unhandled, so MediaPlayer goes on to call its
		// completion listener if one is set.
		player.reset();
		return false;
	}
}

/*
 * Draws a satellite-pointing compass: a circle with a centre cross and a fixed target arrow at the
 * top edge, an arrow for the selected satellite rotated by heading, and bottom text rows for skew,
 * elevation, azimuth, observer latitude, longitude and heading. The public fields hold the values
 * to show, and every onDraw reads them through drawCompass. drawCompass works out sizes, refreshes
 * the paints from MyApplication through getColors, calls drawCrosshair, then writes the text.
 * Colours and the minimum line width are re-read on every frame, so a change in settings appears
 * at the next redraw. The view also resets a MediaPlayer that reports an error.
 */
package mellalor.com.satelliteestimator.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

import satellites.LocationSettings;

import mellalor.com.satelliteestimator.R;
import mellalor.com.satelliteestimator.data.MyApplication;

@SuppressWarnings("WeakerAccess")
public class TheCompassView extends View implements MediaPlayer.OnErrorListener {
    /**
     * The observer whose latitude, longitude and heading fill the right text column. initPaints
     * replaces this default with app.getAntenna().
     */
    public LocationSettings observer = new LocationSettings();
    public double elevation;
    public double lastElevation;
    public double azimuth;
    public double lastAzimuth;
    public double skew;
    /**
     * Satellite direction in radians. drawCrosshair converts it with Math.toDegrees before
     * rotating the canvas.
     */
    public double heading;

    public final double radiansPerDegree;    //for converting between degrees and radians
    public final double degreesPerRadian;
    public final MyApplication app;

    /**
     * Truncates toward zero instead of rounding. For example, 12.37 becomes 123 and then 12.3, and
     * -12.37 becomes -12.3.
     */
    public static double roundToTenth(double n) { return ((int) (n * 10)) / 10d; }

    // colors
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint satellitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // variant of compass
    public final Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * When true, the next drawCompass only outlines the view with targetPaint, then takes its
     * skipDraw argument as the new value.
     */
    public boolean skipDraw = false;   //if onDraw should draw or not
    /**
     * Never returns less than app.minLineWidth. With a minLineWidth of 3, a request for 1 gives 3.
     */
    public final float minStrokeWidth(float strokeWidth) { return Math.max(
            strokeWidth,
            app.minLineWidth
    ); }
    public final void initPaints() {
        // for the compass ring
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(minStrokeWidth(1f));
        // for the text
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(minStrokeWidth(2f));
        // for the needle
        needlePaint.setStyle(Paint.Style.STROKE);
        needlePaint.setStrokeWidth(minStrokeWidth(2f));
        // for satellite indicator
        satellitePaint.setStyle(Paint.Style.FILL);
        satellitePaint.setStrokeWidth(minStrokeWidth(2f));
        // for target frame
        targetPaint.setStyle(Paint.Style.STROKE);
        targetPaint.setStrokeWidth(minStrokeWidth(2f));
        // CLEAR mode erases whatever it paints over instead of adding colour.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setStyle(Paint.Style.FILL);
        observer = app.getAntenna();
    }
    /**
     * Called at the start of every drawCompass. This also undoes the red colour that a frame with
     * no selected satellite leaves on textPaint.
     */
    public void getColors() {
        // redo colors to any change
        ringPaint.setColor(app.compassColor);
        needlePaint.setColor(app.satColor);
        satellitePaint.setColor(app.skyColor);
        targetPaint.setColor(app.compassColor);
        textPaint.setColor(app.satColor);
        // redo widths to any change
        ringPaint.setStrokeWidth(minStrokeWidth(1f));
        textPaint.setStrokeWidth(minStrokeWidth(2f));
        needlePaint.setStrokeWidth(minStrokeWidth(1f));
        satellitePaint.setStrokeWidth(minStrokeWidth(2f));
        targetPaint.setStrokeWidth(minStrokeWidth(2f));
    }
    /**
     * Construct the view; note that onDraw is often called before the component is "shown"
     */
    public TheCompassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        radiansPerDegree = Math.PI / 180d;
        degreesPerRadian = 180d/Math.PI;
        // The cast requires the application object to be a MyApplication; any other class throws
        // ClassCastException here.
        app = (MyApplication) getContext().getApplicationContext();
        initPaints();
    }
    public TheCompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radiansPerDegree = Math.PI / 180d;
        degreesPerRadian = 180d/Math.PI;
        app = (MyApplication) getContext().getApplicationContext();
        initPaints();
    }
    /**
     * Determine the dimensions of the view so we can properly center items
     *
     * @param widthMeasureSpec  width info
     * @param heightMeasureSpec height info
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered sizes whatever the spec mode, so the view fills all the space its
        // parent allows.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public final void drawCrosshair(
            Canvas canvas,
            float strokeFactor,
            int measuredWidth,
            int measuredHeight,
            int centerX,
            int centerY,
            double radius
    ) {
        // The integer division happens before the conversion to float, so halfHeight equals the
        // centerY that drawCompass passes in.
        float halfHeight = measuredHeight / 2;
        float halfWidth = measuredWidth / 2;
        // Text size scales with the view height
        int cellNumber = Math.max(12, measuredHeight * 12 / 400);
        // Crosshair
        float crosshairSize = 15F;
        float arrowHead = 50F;
        // Paths for the crosshair/compass pointer
        Path pointer = new Path();
        pointer.moveTo(0, -arrowHead*strokeFactor);
        pointer.lineTo(crosshairSize*strokeFactor, 0);
        pointer.lineTo(-crosshairSize*strokeFactor, 0);
        pointer.close();
        // get a crosshair for guidance on where to point
        // for target satellite
        float lineWidth = strokeFactor * 1f;
        targetPaint.setStrokeWidth(minStrokeWidth(lineWidth));
        targetPaint.setStyle(Paint.Style.STROKE);
        float needleWidth = strokeFactor * 2f;
        needlePaint.setStrokeWidth(minStrokeWidth(needleWidth));
        canvas.drawCircle(
                centerX,
                centerY,
                (float) radius,
                targetPaint
        );
        // draw center cross
        canvas.drawLine(centerX, 0, centerX, measuredHeight, needlePaint);
        canvas.drawLine(0, centerY, measuredWidth, centerY, ringPaint);
        // draw pointer
        needlePaint.setStyle(Paint.Style.FILL);
        // Puts the tip on the top edge at y 0 and the base at y 50*strokeFactor, centred
        // horizontally.
        pointer.offset(centerX, arrowHead*strokeFactor);
        canvas.drawPath(pointer, needlePaint);
        float fontSize = cellNumber;
        textPaint.setTextSize(fontSize);
        // The label starts 75*strokeFactor left of centre, with its baseline level with the arrow
        // base.
        canvas.drawText(
                getResources().getString(R.string.txt_target),
                centerX - 5*crosshairSize*strokeFactor,
                arrowHead*strokeFactor,
                textPaint
        );

        lineWidth = strokeFactor * 1f;
        needlePaint.setStrokeWidth(minStrokeWidth(lineWidth));

        lineWidth = strokeFactor * 1f;
        satellitePaint.setStrokeWidth(minStrokeWidth(lineWidth));
        satellitePaint.setStyle(Paint.Style.STROKE);
        if (app.isSatSelected()) {
            satellitePaint.setTextSize(fontSize);
            satellitePaint.setStyle(Paint.Style.FILL);
            // save and restore limit the rotation to the satellite marker, so the text drawn
            // afterwards stays upright.
            canvas.save();
            canvas.rotate((float) Math.toDegrees(this.heading), centerX, centerY);
            // The offsets add up: after this second shift the tip lies at halfHeight - radius, the
            // top of the circle. For a 480x800 view with strokeFactor 2 and radius 228, the tip
            // moves from y 0 to 172 and the base to 272, and the whole marker is then turned about
            // the centre.
            pointer.offset(0, (float) (halfHeight - radius));
            canvas.drawPath(pointer, satellitePaint);
            canvas.drawLine(
                    centerX,
                    (float) (halfHeight - radius),
                    centerX, (float) (halfHeight + radius),
                    satellitePaint
            );
            canvas.drawText(
                    getResources().getString(R.string.txt_sat),
                    halfWidth / 2f,
                    (float) (halfHeight - radius),
                    satellitePaint
            );
            canvas.restore();
        }
    }
    public final void drawCompass(
            Canvas canvas,
            int measuredWidth,
            int measuredHeight,
            boolean skipDraw,
            boolean keepSkip
    ) {
        // Holds the view's lock for the whole frame, because the method changes shared Paint
        // settings and the skipDraw field.
        synchronized(this) {
            // Text size scales with the view height
            int cellNumber = Math.max(12, measuredHeight * 12 / 400);
            // Distances of the bottom text lines from the bottom edge
            int lineHeight = cellNumber + 1 + 3;
            int skewLineHeight = lineHeight + cellNumber + 3;
            // Uses integer divisions. A 480x800 view gives 2; 300x500 gives min(1,1), which is 1;
            // anything smaller is clamped to 1.
            float strokeFactor = Math.max(
                    1,
                    Math.min(
                        measuredWidth / 240,
                        measuredHeight / 400
                    )
            );
            int centerX = measuredWidth / 2;
            int centerY = measuredHeight / 2;
            double r;
            if (centerX > centerY) {
                r = centerY;
            } else {
                r = centerX;
            }
            // The radius is 95% of the smaller half-size. For a 480x800 view, min(240,400)*0.95
            // gives 228.
            r = r * 0.95d;
            float fontSize = cellNumber;
            textPaint.setTextSize(fontSize);
            needlePaint.setTextSize(fontSize);
            satellitePaint.setTextSize(fontSize);
            satellitePaint.setTypeface(Typeface.create(
                    Typeface.DEFAULT,
                    Typeface.BOLD
            ));
            getColors();
            // Tests the field, not the argument, so whether this frame is skipped depends on the
            // previous call.
            if (this.skipDraw) {
                canvas.drawRect(
                        0, 0,
                        measuredWidth, measuredHeight,
                        targetPaint
                );
                // The field must be updated before the early return, or a true value would skip
                // every later frame. onDraw passes false, so only one frame is skipped.
                this.skipDraw = skipDraw;
                return;
            }
            drawCrosshair(
                    canvas,
                    strokeFactor,
                    measuredWidth,
                    measuredHeight,
                    centerX,
                    centerY,
                    r
            );
            // draw information
            if (!app.isSatSelected()) {
                // red alert
                textPaint.setColor(Color.RED);
                canvas.drawText(
                        getResources().getString(R.string.txt_no_sat_sel),
                        0,
                        cellNumber + 3,
                        textPaint
                );
            } else {
                textPaint.setColor(app.compassColor);
                needlePaint.setStyle(Paint.Style.FILL);
                // The label is drawn with needlePaint set to FILL so it shows in the satellite
                // colour. The style then goes back to STROKE.
                canvas.drawText(
                        app.getSelectionLabel(),
                        0,
                        cellNumber + 3,
                        needlePaint
                );
                needlePaint.setStyle(Paint.Style.STROKE);
            }
            // grid and text line
            canvas.drawText(
                    getResources().getString(R.string.txt_skew),
                    0,
                    measuredHeight - skewLineHeight,
                    textPaint
            );
            canvas.drawText(
                    getResources().getString(R.string.txt_elv),
                    0,
                    measuredHeight - lineHeight,
                    textPaint
            );
            canvas.drawText(
                    getResources().getString(R.string.txt_azimuth),
                    0,
                    measuredHeight - 1,
                    textPaint
            );
            // The value column starts at cellNumber*6, for example 144 px when cellNumber is 24.
            canvas.drawText(
                    String.valueOf(roundToTenth(skew)),
                    cellNumber * 6,
                    measuredHeight - skewLineHeight,
                    textPaint
            );
            canvas.drawText(
                    String.valueOf(roundToTenth(elevation)),
                    cellNumber * 6,
                    measuredHeight - lineHeight,
                    textPaint
            );
            // Negative azimuths are shown in the 0 to 360 range, so -30 shows as 330.0.
            canvas.drawText(
                    azimuth < 0 ? String.valueOf(roundToTenth(azimuth + 360d)) : String.valueOf(roundToTenth(azimuth)),
                    cellNumber * 6,
                    measuredHeight - 1,
                    textPaint
            );
            // my latitude/longitude
            canvas.drawText(
                    getResources().getString(R.string.txt_latitude),
                    centerX + 2,
                    measuredHeight - skewLineHeight,
                    textPaint
            );
            canvas.drawText(
                    getResources().getString(R.string.txt_longitude),
                    centerX + 2,
                    measuredHeight - lineHeight,
                    textPaint
            );
            canvas.drawText(
                    getResources().getString(R.string.txt_true_north),
                    centerX + 2,
                    measuredHeight - 1,
                    textPaint
            );
            // Truncates to six decimals through an int cast, so 48.8566139 shows as 48.856613.
            canvas.drawText(
                    String.valueOf(((int)(observer.latitude*1000000d)/1000000d)),
                    centerX + cellNumber * 6,
                    measuredHeight - skewLineHeight,
                    textPaint
            );
            canvas.drawText(
                    String.valueOf(((int)(observer.longitude*1000000d)/1000000d)),
                    centerX + cellNumber * 6,
                    measuredHeight - lineHeight,
                    textPaint
            );
            // Same 0 to 360 normalisation as the azimuth.
            canvas.drawText(
                    observer.heading < 0 ?
                            String.valueOf(roundToTenth(observer.heading + 360d)) :
                            String.valueOf(roundToTenth(observer.heading)),
                    centerX + cellNumber * 6,
                    measuredHeight - 1,
                    textPaint
            );
            // Stores the argument for the next call to test.
            this.skipDraw = skipDraw;
        }
    }
    /**
     * Draw the view; this is called often and will do all of the real work
     *
     * @param canvas the canvas
     */
    @Override
    public final void onDraw(Canvas canvas) {
        int measuredWidth = this.getMeasuredWidth();
        int measuredHeight = this.getMeasuredHeight();
        // Passes false, so any skipped frame is always followed by a full one.
        drawCompass(canvas, measuredWidth, measuredHeight, false, true);
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        // Puts the player back in its idle state. Returning false tells MediaPlayer the error was
        // not handled, so it goes on to call its completion listener.
        mp.reset();
        return false;
    }
}

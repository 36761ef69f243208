/*
 * Paints a saturation-value picker square for one hue. A horizontal white-to-hue gradient is
 * multiplied by a vertical white-to-black gradient, and the result fills the whole view. setHue
 * stores a new hue and asks for a redraw.
 */
package mellalor.com.satelliteestimator.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class AmbilWarnaSquare extends View {

    public Paint squarePaint;
    public LinearGradient shadeGradient;
    /**
     * Hue, saturation and value. Saturation and value stay at 1, so the right edge always shows
     * the pure hue.
     */
    public final float[] hsv = {1f, 1f, 1f};

    @SuppressLint("DrawAllocation")
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (squarePaint == null) {
            squarePaint = new Paint();
            // This gradient is built only on the first draw, from the height measured at that
            // moment. It runs from white at the top to black at the bottom.
            shadeGradient = new LinearGradient(
                0, 0, 0,
                this.getMeasuredHeight(),
                0xffffffff, 0xff000000,
                Shader.TileMode.CLAMP);
        }
        int rgb = Color.HSVToColor(hsv);
        LinearGradient hueGradient = new LinearGradient(
            0, 0,
            this.getMeasuredWidth(), 0,
            0xffffffff, rgb,
            Shader.TileMode.CLAMP);
        // MULTIPLY makes the top-left corner white, the top-right corner the hue and the whole
        // bottom row black. For hue 120 the top-right corner is 0xff00ff00.
        ComposeShader shader = new ComposeShader(
            shadeGradient,
            hueGradient,
            PorterDuff.Mode.MULTIPLY
        );
        squarePaint.setShader(shader);
        canvas.drawRect(0f, 0f, this.getMeasuredWidth(), this.getMeasuredHeight(), squarePaint);
    }

    public void setHue(float hue) {
        hsv[0] = hue;
        invalidate();
    }

    public AmbilWarnaSquare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AmbilWarnaSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

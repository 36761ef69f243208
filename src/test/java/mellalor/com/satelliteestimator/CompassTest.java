/*
 * Checks the page-2 compass view against an independent textbook computation of geostationary look
 * angles. pointing computes the expected azimuth, elevation and skew, and turn wraps a difference
 * into -180..180. compassOnceSet waits until the view's elevation matches the expected value,
 * because the view is updated asynchronously. assertPointing then compares all four values, where
 * heading is the satellite's azimuth relative to the device bearing. Inputs reach the app either
 * through its UI or directly through MyApplication setters.
 */
package mellalor.com.satelliteestimator;

import static mellalor.com.satelliteestimator.AppHarness.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;
import mellalor.com.satelliteestimator.layout.TheCompassView;

/** The compass on page 2. */
@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    /**
     * Earth's equatorial radius divided by the geostationary orbit radius, both in km: about
     * 0.1513.
     */
    static final double GEO_RATIO = 6378.137 / 42164.0;

    /** Azimuth (0..360), elevation and skew of a geostationary satellite, the textbook way. */
    static double[] pointing(double lat, double lon, double satLon) {
        // d is the satellite longitude minus the site longitude, in radians; it is positive when
        // the satellite lies east.
        double phi = Math.toRadians(lat), d = Math.toRadians(satLon - lon);
        // For 52N 5E looking at 19.2E: d = 14.2°, atan2(0.2453, -0.764) gives 162.2°. atan2
        // returns -180..180, which the return line maps into 0..360.
        double azimuth = Math.toDegrees(Math.atan2(Math.sin(d), -Math.sin(phi) * Math.cos(d)));
        // c is the cosine of the central angle between the site and the sub-satellite point.
        double c = Math.cos(phi) * Math.cos(d);
        // For the same example, c = 0.5968 and (0.5968 - 0.1513) / 0.8024 = 0.555, so the
        // elevation is about 29.0°. A negative result means the satellite is below the horizon.
        double elevation = Math.toDegrees(Math.atan((c - GEO_RATIO) / Math.sqrt(1 - c * c)));
        // For the same example, atan(sin(-14.2°) / tan 52°) = atan(-0.1917) = -10.85°.
        double skew = Math.toDegrees(Math.atan(Math.sin(-d) / Math.tan(phi)));
        return new double[]{(azimuth + 360) % 360, elevation, skew};
    }

    static double turn(double degrees) {
        // Java's % keeps the dividend's sign, so adding 540 makes the value positive for inputs
        // above -540. Example: -107.8 becomes 432.2, then 72.2 after % 360, then -107.8 after
        // subtracting 180. Another: 350 becomes 890, then 170, then -10.
        return ((degrees % 360) + 540) % 360 - 180;
    }

    static TheCompassView compassOnceSet(FullscreenActivity activity, double elevation) throws Exception {
        TheCompassView view = activity.findViewById(R.id.the_compassview);
        // Polls for up to 10 s until the elevation is within 0.1° of the expected value; only then
        // are the other values checked.
        AppHarness.waitFor(() -> Math.abs(view.elevation - elevation) < 0.1);
        return view;
    }

    static void assertPointing(double[] expected, double bearing, TheCompassView view) {
        // The view's azimuth is normalised the same way as pointing's, so the -180..180 and 0..360
        // forms compare equal.
        assertEquals(expected[0], (view.azimuth + 360) % 360, 0.1);
        assertEquals(expected[1], view.elevation, 0.1);
        assertEquals(expected[2], view.skew, 0.1);
        // The view keeps heading in radians; it is compared in degrees with the wrapped difference
        // between azimuth and bearing.
        assertEquals(turn(expected[0] - bearing), Math.toDegrees(view.heading), 0.1);
    }

    static void type(FullscreenActivity activity, int id, String value) {
        EditText field = activity.findViewById(id);
        field.setText(value);
        // IME_ACTION_DONE fires the editor action a keyboard's done key would, so the app's
        // handler for that field runs.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHarness.idle();
    }

    @Test
    public void compassPointsFromTheTypedDishAtTheTappedSatellite() throws Exception {
        FullscreenActivity activity = AppHarness.start();
        ListView list = activity.pages[0].getView().findViewById(R.id.listView);
        int row = 0;
        while (!list.getItemAtPosition(row).toString().contains("Astra 1KR")) row++;
        list.performItemClick(null, row, row);
        activity.showPage(1);
        AppHarness.idle();
        // The dish and target fields on page 1 define both the site and the bearing; 0.01° of
        // longitude is enough to give the direction.
        type(activity, R.id.editLatitudeDish, "52");
        type(activity, R.id.editLongitudeDish, "5");
        type(activity, R.id.editLatitudeTgt, "52");
        type(activity, R.id.editLongitudeTgt, "4.99");
        activity.showPage(2);
        AppHarness.idle();

        // 19.2E is Astra's longitude, as the asserted label below shows.
        double[] expected = pointing(52, 5, 19.2);
        // Pins the reference formula to known numbers, so a change to pointing cannot move both
        // sides of the comparison together.
        assertEquals(162.2, expected[0], 0.05);
        assertEquals(-10.85, expected[2], 0.05);
        TheCompassView view = compassOnceSet(activity, expected[1]);
        // the target lies due west, so the satellite is drawn at 162.2 - 270 = -107.8 degrees
        assertPointing(expected, 270, view);

        // ShadowCanvas records every drawText call, so the strings the compass drew can be read
        // back.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) texts.add(drawn.getDrawnTextEvent(i).text);
        assertEquals("19.20E Astra 1KR/1L/1M/1N", app().getSelectionLabel());
        assertTrue(texts.toString(), texts.contains(app().getSelectionLabel()));
    }

    @Test
    public void southernDishLooksNorthAndTheDrawnBearingWrapsRound() throws Exception {
        FullscreenActivity activity = AppHarness.start();
        // The index is looked up by label, so the test does not depend on where that satellite
        // sits in the list.
        int satellite = app().satNames.indexOf("7.00E Eutelsat 7B/7C");
        app().setSatelliteSelected(satellite, true);
        // Sets a southern-hemisphere site directly, bypassing the page-1 fields.
        app().setLocation(-34.0, 18.4, 0);
        app().setHeading(170);
        // From 34S 18.4E, 7E lies north-west: atan2 gives -19.8°, stored as 340.2°. With bearing
        // 170, the raw difference -189.8 wraps to 170.2, the same value turn(340.2 - 170) gives.
        double[] expected = pointing(-34.0, 18.4, 7.0);
        assertTrue(expected[0] > 270);
        assertPointing(expected, 170, compassOnceSet(activity, expected[1]));
    }

    @Test
    public void solidBackgroundOptionShowsItsColourBehindTheCompass() throws Exception {
        FullscreenActivity activity = AppHarness.start();
        View background = activity.findViewById(R.id.theTestBackground);
        // The solid background starts hidden.
        assertEquals(View.GONE, background.getVisibility());
        // Each pass opens fresh settings and clicks the same checkbox, switching the option on and
        // then off again.
        for (boolean on : new boolean[]{true, false}) {
            activity.showPage(2);
            AppHarness.idle();
            shadowOf(activity).clickMenuItem(R.id.action_settings);
            Dialog settings = AppHarness.latestDialog();
            AppHarness.click(settings, R.id.checkBoxSolid);
            // Cancelling closes the dialog as the back key would; the assertions run only after
            // it.
            settings.cancel();
            AppHarness.idle();
            assertEquals(on, app().solarBackground);
            assertEquals(on ? View.VISIBLE : View.GONE, background.getVisibility());
            // The cast assumes the background is a plain colour drawable while the option is on.
            if (on) assertEquals(app().solarColor, ((ColorDrawable) background.getBackground()).getColor());
        }
    }
}

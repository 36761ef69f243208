/*
 * Drives page 1 of FullscreenActivity, where dish and target latitude and longitude are filled in
 * from simulated GPS fixes, typed input or address lookups. Each fixed position field is graded by
 * colour as fixes pile up. The test also checks the distance and heading from dish to target and
 * the antenna values the app keeps. The Gps shadow records extra provider commands, and
 * AppHarness.Places supplies and records geocoder queries. Both hold static lists that clear()
 * empties before each test.
 */
package mellalor.com.satelliteestimator;

import static mellalor.com.satelliteestimator.AppHarness.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;

/** Dish and target positions on page 1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHarness.Places.class, PositionsTest.Gps.class})
public class PositionsTest {

    /** Robolectric's LocationManager, also keeping the extra commands sent to a provider. */
    @Implements(LocationManager.class)
    public static class Gps extends ShadowLocationManager {
        /**
         * The list is static because Robolectric creates the shadow instance, which leaves the
         * test no other handle on it. It is cleared in clear() so that commands from one test do
         * not leak into the next.
         */
        static final List<String> commands = new ArrayList<>();

        @Implementation
        protected boolean sendExtraCommand(String provider, String command, Bundle extras) {
            // Each entry is "provider command", for example "gps delete_aiding_data". Returning
            // true reports the command as accepted.
            commands.add(provider + " " + command);
            return true;
        }
    }

    FullscreenActivity activity;

    @Before
    public void clear() {
        AppHarness.Places.answers.clear();
        AppHarness.Places.asked.clear();
        Gps.commands.clear();
    }

    FullscreenActivity startOnPage1(boolean gps) throws Exception {
        if (gps) {
            // Permissions are granted only when requested, so tests started with false run with no
            // location updates reaching the page.
            shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        activity = AppHarness.start();
        activity.showPage(1);
        AppHarness.idle();
        return activity;
    }

    void fix(double lat, double lon, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // With an accuracy of 0, the Location has no accuracy at all rather than an accuracy of
        // zero metres.
        if (accuracy > 0) location.setAccuracy(accuracy);
        // The clock moves 1000 ms before stamping the fix, so every fix carries a later time than
        // the one before.
        AppHarness.advance(1000);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        AppHarness.idle();
    }

    EditText field(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return field(id).getText().toString();
    }

    int background(int id) {
        return ((ColorDrawable) field(id).getBackground()).getColor();
    }

    void type(int id, String value) {
        field(id).setText(value);
        // IME_ACTION_DONE is what commits a typed value. setText alone would not trigger the
        // editor-action handling.
        field(id).onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHarness.idle();
    }

    void lock(int id) {
        activity.findViewById(id).performClick();
        AppHarness.idle();
    }

    void assertGrade(int colour, int... ids) {
        // Colours are compared as hex strings, so a failure prints readable ARGB values.
        for (int id : ids) assertEquals(Integer.toHexString(colour), Integer.toHexString(background(id)));
    }

    @Test
    public void gpsFixesFillUnlockedPositionsGradedByCountAndLockedTargetGivesDistanceAndBearing() throws Exception {
        startOnPage1(true);
        int[] positions = {R.id.editLatitudeDish, R.id.editLongitudeDish, R.id.editLatitudeTgt, R.id.editLongitudeTgt};
        // The displayed value "52.123456" shows the coordinate is truncated to six decimals, not
        // rounded; rounding would give 52.123457.
        fix(52.1234567, 5.1234567, 0);
        assertEquals("52.123456", text(R.id.editLatitudeDish));
        assertEquals("5.123456", text(R.id.editLongitudeDish));
        assertEquals("52.123456", text(R.id.editLatitudeTgt));
        assertEquals("5.123456", text(R.id.editLongitudeTgt));
        // After one fix, all four unlocked fields are red. After 1+3=4 fixes they turn yellow, and
        // after 4+5=9 fixes they turn green.
        assertGrade(Color.RED, positions);
        for (int i = 0; i < 3; i++) fix(52.1234567, 5.1234567, 0);
        assertGrade(Color.YELLOW, positions);
        for (int i = 0; i < 5; i++) fix(52.1234567, 5.1234567, 0);
        assertGrade(Color.GREEN, positions);

        // Once the target is locked, later fixes update only the dish. The typed target latitude
        // survives the next fix.
        lock(R.id.buttonLockTarget);
        type(R.id.editLatitudeTgt, "52.124456");
        fix(52.1234567, 5.1234567, 0);
        assertEquals("52.124456", text(R.id.editLatitudeTgt));
        // The target lies 0.001 degree north of the dish at 52.123456, which gives 111.31 m at
        // heading 0.0. The antenna keeps the dish latitude.
        assertEquals("111.31", text(R.id.editDistance));
        assertEquals("0.0", text(R.id.editHeading));
        assertEquals(0.0, app().getAntenna().heading, 1e-9);
        assertEquals(52.123456, app().getAntenna().latitude, 1e-9);
    }

    @Test
    public void typedPositionsGiveDistanceAndBearingAllRoundTheCompass() throws Exception {
        startOnPage1(false);
        type(R.id.editLatitudeDish, "0");
        type(R.id.editLongitudeDish, "0");
        type(R.id.editLatitudeTgt, "0");
        // With no GPS, only typed values drive the result. 0.001 degree east at the equator gives
        // the same 111.31 m at heading 90.
        type(R.id.editLongitudeTgt, "0.001");
        assertEquals("111.31", text(R.id.editDistance));
        assertEquals("90.0", text(R.id.editHeading));
        assertEquals(90.0, app().getAntenna().heading, 1e-9);
        type(R.id.editLongitudeTgt, "-0.001");
        assertEquals("270.0", text(R.id.editHeading));
        assertEquals(270.0, app().getAntenna().heading, 1e-9);
        type(R.id.editLongitudeTgt, "0");
        type(R.id.editLatitudeTgt, "0.001");
        assertEquals("0.0", text(R.id.editHeading));
        assertEquals("111.31", text(R.id.editDistance));
        type(R.id.editLatitudeTgt, "-0.001");
        assertEquals("180.0", text(R.id.editHeading));
        // Latitudes outside ±90, such as -95 and 91, are shown as 0.0. With both positions then at
        // 0,0, the distance is 0.0.
        type(R.id.editLatitudeTgt, "-95");
        type(R.id.editLatitudeDish, "91");
        assertEquals("0.0 0.0 0.0", text(R.id.editLatitudeTgt) + " " + text(R.id.editLatitudeDish) + " " + text(R.id.editDistance));
    }

    @Test
    public void lockedDishKeepsItsTypedValueWhileTheTargetFollowsPreciseFixes() throws Exception {
        startOnPage1(true);
        lock(R.id.buttonLockDish);
        type(R.id.editLatitudeDish, "48.5");
        type(R.id.editLongitudeDish, "2.25");
        // a fix better than 10 m counts twice
        fix(48.5009, 2.25, 5f);
        // Two fixes at 5 m count twice each, which makes four counts and turns the target yellow,
        // as four plain fixes do in the first test.
        fix(48.5009, 2.25, 5f);
        assertEquals("48.5", text(R.id.editLatitudeDish));
        assertEquals("2.25", text(R.id.editLongitudeDish));
        // The locked dish keeps the value typed into it, and its fields show white instead of a
        // grade.
        assertGrade(Color.WHITE, R.id.editLatitudeDish, R.id.editLongitudeDish);
        assertEquals("48.5009", text(R.id.editLatitudeTgt));
        assertGrade(Color.YELLOW, R.id.editLatitudeTgt, R.id.editLongitudeTgt);
        // A target 0.0009 degree north of the dish gives 0.9 × 111.31 ≈ 100.18 m, due north.
        assertEquals("100.18", text(R.id.editDistance));
        assertEquals("0.0", text(R.id.editHeading));
        assertEquals(48.5, app().getAntenna().latitude, 1e-9);
    }

    @Test
    public void addressLookupsGoBothWaysAndAMissMarksTheField() throws Exception {
        // showStreetCity must be set before the page starts, so that the street and city fields
        // are shown.
        app().showStreetCity = true;
        startOnPage1(false);
        assertEquals(View.VISIBLE, field(R.id.editStreetCityDish).getVisibility());
        Address dam = new Address(Locale.getDefault());
        dam.setAddressLine(0, "Dam 1");
        dam.setAddressLine(1, "Amsterdam");
        dam.setLatitude(52.3731);
        dam.setLongitude(4.8922);
        AppHarness.Places.answers.add(dam);

        // The longitude is typed first so that the latitude entry completes the pair. The reverse
        // query is recorded as "52.37,5.0".
        type(R.id.editLongitudeDish, "5");
        type(R.id.editLatitudeDish, "52.37");
        AppHarness.waitFor(() -> AppHarness.Places.asked.contains("52.37,5.0"));
        // The address lines of the answer are joined with a comma and no space.
        AppHarness.waitFor(() -> text(R.id.editStreetCityDish).equals("Dam 1,Amsterdam"));

        // Typing an address into the target street field runs a forward lookup, which fills the
        // target latitude and longitude. The antenna still carries the dish latitude, 52.37.
        type(R.id.editStreetCityTgt, "Dam, Amsterdam");
        AppHarness.waitFor(() -> text(R.id.editLatitudeTgt).equals("52.3731"));
        assertTrue(AppHarness.Places.asked.contains("Dam, Amsterdam"));
        assertEquals("4.8922", text(R.id.editLongitudeTgt));
        assertEquals(52.37, app().getAntenna().latitude, 1e-9);

        AppHarness.Places.answers.clear();
        type(R.id.editLatitudeTgt, "52.4");
        // With no answers queued, the reverse lookup for the new target finds nothing, and the
        // target street field turns red.
        AppHarness.waitFor(() -> background(R.id.editStreetCityTgt) == Color.RED);

        // a place found after the page has been taken away still fills its fields
        AppHarness.Places.answers.add(dam);
        EditText street = field(R.id.editStreetCityTgt), latitude = field(R.id.editLatitudeTgt);
        street.setText("Dam");
        street.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The page fragment is removed right after the lookup starts. The field references
        // captured beforehand are then checked to confirm they still get filled.
        activity.pages[1].getParentFragmentManager().beginTransaction().remove(activity.pages[1]).commitNow();
        AppHarness.waitFor(() -> latitude.getText().toString().equals("52.3731"));
    }

    @Test
    public void gpsResetDeletesAidingDataAndRestartsTheGrade() throws Exception {
        startOnPage1(true);
        for (int i = 0; i < 9; i++) fix(51.5, -0.12, 0);
        assertGrade(Color.GREEN, R.id.editLatitudeDish, R.id.editLatitudeTgt);
        // The GPS reset sends exactly one delete_aiding_data command to the gps provider. It also
        // restarts the grade, so the next single fix shows red again.
        activity.findViewById(R.id.buttonGpsFix).performClick();
        assertEquals("[gps delete_aiding_data]", Gps.commands.toString());
        fix(51.5, -0.12, 0);
        assertGrade(Color.RED, R.id.editLatitudeDish, R.id.editLatitudeTgt);
    }
}

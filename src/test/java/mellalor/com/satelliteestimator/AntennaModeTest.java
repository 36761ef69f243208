/*
 * Robolectric tests for antenna mode on page 0. They cover typing the dish latitude and longitude,
 * the range rules for both, address lookups in both directions through a stubbed geocoder, and
 * behaviour without a network. Each test starts FullscreenActivity through AppHarness and picks
 * antenna mode either through the settings radio group or by setting app().antennaSelected before
 * start. It then drives the page's fields with editor actions. The helper answer prepares the
 * geocoder's replies, enter commits a field value and background reads a field's colour.
 */
package mellalor.com.satelliteestimator;

import static mellalor.com.satelliteestimator.AppHarness.app;
import static mellalor.com.satelliteestimator.AppHarness.idle;
import static mellalor.com.satelliteestimator.AppHarness.waitFor;
import static mellalor.com.satelliteestimator.EditListTest.chooseMode;
import static mellalor.com.satelliteestimator.EditListTest.page0;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.List;
import java.util.Locale;

import app.camera.SatelliteSearchFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;

/** Antenna mode on page 0. */
@RunWith(RobolectricTestRunner.class)
public class AntennaModeTest {

    /**
     * Both lists of AppHarness.Places are cleared before queuing, so replies and recorded queries
     * from an earlier step never carry over. Called with no arguments, it leaves the next lookup
     * with nothing to find.
     */
    static void answer(Address... found) {
        AppHarness.Places.answers.clear();
        AppHarness.Places.asked.clear();
        AppHarness.Places.answers.addAll(List.of(found));
    }

    /**
     * Builds an English-locale Address whose address lines are the given strings, at indices 0, 1,
     * 2 and so on.
     */
    static Address address(double lat, double lng, String... lines) {
        Address a = new Address(Locale.ENGLISH);
        a.setLatitude(lat);
        a.setLongitude(lng);
        for (int i = 0; i < lines.length; i++) a.setAddressLine(i, lines[i]);
        return a;
    }

    /**
     * Sets the text and fires the Done action as the keyboard would, then calls idle() before
     * returning.
     */
    static void enter(EditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /**
     * The cast holds when the background was set with setBackgroundColor.
     */
    static int background(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void antennaModeStoresTypedCoordinates() throws Exception {
        FullscreenActivity a = AppHarness.start();
        // Antenna mode is chosen through the settings radio group rather than by setting the flag.
        chooseMode(a, R.id.radioAntenne);
        SatelliteSearchFragment p = page0(a);
        assertTrue(app().antennaSelected);
        assertEquals(View.VISIBLE, p.rootView.findViewById(R.id.RowAntLatitude).getVisibility());
        // In antenna mode the coordinate row is shown and the satellite list is hidden.
        assertEquals(View.GONE, p.satelliteList.getVisibility());
        enter(p.latitudeField, "52.3676");
        enter(p.longitudeField, "-4.9041");
        assertEquals(52.3676, app().antennaLat, 1e-5);
        assertEquals(-4.9041, app().antennaLng, 1e-5);
        // 95 is out of range, so the stored latitude becomes 0 instead of keeping 52.3676.
        enter(p.latitudeField, "95");
        assertEquals(0.0, app().antennaLat, 0.0);
    }

    @Test
    public void latitudeOutsideNinetyBecomesZeroAndLongitudeWraps() throws Exception {
        app().antennaSelected = true;
        SatelliteSearchFragment p = page0(AppHarness.start());
        // The bounds -90 and 90 are accepted as they are.
        enter(p.latitudeField, "-90");
        assertEquals(-90.0, app().antennaLat, 1e-6);
        enter(p.latitudeField, "90");
        assertEquals(90.0, app().antennaLat, 1e-6);
        // A value just past the bound falls to 0.
        enter(p.latitudeField, "-90.5");
        assertEquals(0.0, app().antennaLat, 0.0);
        enter(p.latitudeField, "12");
        // Text that is not a number also gives 0, replacing the 12 just entered.
        enter(p.latitudeField, "abc");
        assertEquals(0.0, app().antennaLat, 0.0);
        // Longitude wraps into range: 190 - 360 = -170.
        enter(p.longitudeField, "190");
        assertEquals(-170.0, app().antennaLng, 1e-6);
    }

    /**
     * Places shadows the geocoder, so the test decides each lookup's result and sees each query.
     */
    @Test
    @Config(shadows = AppHarness.Places.class)
    public void streetCityFindsTheCoordinatesAndCoordinatesFindTheAddress() throws Exception {
        answer();
        app().antennaSelected = true;
        SatelliteSearchFragment p = page0(AppHarness.start());
        // Preconditions for lookups: the street/city option is on and the app sees a network.
        assertTrue(app().showStreetCity && app().isNetworkConnected());
        answer(address(48.8584, 2.2945, "Champ de Mars", "Paris"));
        enter(p.streetCityField, "Eiffel Tower, Paris");
        // The lookup finishes off the test thread, so the test polls instead of asserting at once.
        waitFor(() -> Math.abs(app().antennaLat - 48.8584) < 1e-5);
        assertTrue(AppHarness.Places.asked.contains("Eiffel Tower, Paris"));
        assertEquals(2.2945, app().antennaLng, 1e-5);
        // The found coordinates are written back into both coordinate fields.
        assertEquals(48.8584, Double.parseDouble(p.latitudeField.getText().toString()), 1e-5);
        assertEquals(2.2945, Double.parseDouble(p.longitudeField.getText().toString()), 1e-5);

        answer(address(52.37, 4.89, "Dam 1", "1012 JS Amsterdam", "Netherlands"));
        enter(p.latitudeField, "52.37");
        // Entering a latitude starts a reverse lookup. The address lines are joined with commas
        // and no spaces.
        waitFor(() -> p.streetCityField.getText().toString().equals("Dam 1,1012 JS Amsterdam,Netherlands"));
        // The last recorded query begins with the latitude, before its first comma.
        assertEquals(52.37, Double.parseDouble(AppHarness.Places.asked.get(AppHarness.Places.asked.size() - 1).split(",")[0]), 1e-5);

        answer();
        enter(p.streetCityField, "Nowhere");
        // No match turns the field red and leaves the stored latitude at 52.37.
        waitFor(() -> background(p.streetCityField) == Color.RED);
        assertEquals(52.37, app().antennaLat, 1e-5);

        // a place found after the page has been taken away still counts
        answer(address(40.4168, -3.7038, "Madrid"));
        p.streetCityField.setText("Madrid");
        p.streetCityField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The fragment is removed right after the Done action, while the lookup may still be
        // running.
        p.getParentFragmentManager().beginTransaction().remove(p).commitNow();
        waitFor(() -> Math.abs(app().antennaLat - 40.4168) < 1e-5);
    }

    @Test
    @Config(shadows = AppHarness.Places.class)
    public void offlineTheStreetFieldSaysNoInternetOnRed() throws Exception {
        answer(address(48.8584, 2.2945, "Paris"));
        app().antennaSelected = true;
        FullscreenActivity a = AppHarness.start();
        SatelliteSearchFragment p = page0(a);
        // With no active network the app is offline. The broadcast reaches FullscreenActivity's
        // connectivity receiver, which tells page 0.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(a.getString(R.string.txt_no_internet), p.streetCityField.getText().toString());
        assertEquals(Color.RED, background(p.streetCityField));
        enter(p.streetCityField, "Paris");
        // The pause gives any background lookup time to reach the shadow before the test asserts
        // that none was made.
        Thread.sleep(200);
        idle();
        assertTrue(!AppHarness.Places.asked.contains("Paris"));
        // Because no lookup ran, the latitude keeps its starting value of 0.
        assertEquals(0.0, app().antennaLat, 0.0);
    }
}

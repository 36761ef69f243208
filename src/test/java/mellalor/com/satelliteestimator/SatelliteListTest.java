/*
 * Tests how SatelliteListLoader builds the app's satellite lists and how MyApplication sorts,
 * filters and labels them. A list written as satellite_list.xml in the external files directory
 * replaces the bundled one. load() empties the app lists and runs the loader thread to completion,
 * as a reload does. The tests then read satNames, satLongitudes, satLatitudes and satFlags, or the
 * rows shown on page 0. Filtering is driven by the app's reduced, maxLatitude, startAngle and
 * endAngle fields, and ordering by sortMode.
 */
package mellalor.com.satelliteestimator;

import static mellalor.com.satelliteestimator.AppHarness.app;
import static mellalor.com.satelliteestimator.AppHarness.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.camera.SatelliteSearchFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mellalor.com.satelliteestimator.data.MyApplication;
import satellites.SatelliteListLoader;

/** The satellite list. */
@RunWith(RobolectricTestRunner.class)
public class SatelliteListTest {

    /**
     * The file goes where the loader looks for a saved copy, wrapped in the list_satellites root
     * element. Entries are passed in as raw XML lines.
     */
    static void saveList(String entries) throws Exception {
        File file = new File(app().getExternalFilesDir(null), "satellite_list.xml");
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<list_satellites>\n"
                + entries + "</list_satellites>\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Loads the saved copy (or the bundled list) into the emptied app lists, as a reload does. */
    static List<String> load() throws Exception {
        // The lists are emptied first, because the loader adds to whatever is already there.
        app().clearAll();
        // The loader works on its own thread. Joining it ensures the lists are complete before
        // they are read.
        new SatelliteListLoader(app(), app()).loaderThread.join();
        return new ArrayList<>(app().satNames);
    }

    static ListView page0(mellalor.com.satelliteestimator.activity.FullscreenActivity activity) {
        return ((SatelliteSearchFragment) activity.pages[0]).satelliteList;
    }

    @Test
    public void bundledListShowsOnPage0ByLongitudeDescending() throws Exception {
        ListView list = page0(AppHarness.start());
        // The bundled list has 17 entries, ordered by longitude from east to west. East is
        // positive, so "0.80W" comes after "4.80E".
        assertEquals(Arrays.asList("42.00E Turksat 3A/4A", "28.20E Astra 2E/2F/2G", "26.00E Badr 7/8",
                "23.50E Astra 3B/3C", "19.20E Astra 1KR/1L/1M/1N", "16.00E Eutelsat 16A",
                "13.00E Hot Bird 13F/13G", "9.00E Eutelsat 9B", "7.00E Eutelsat 7B/7C", "4.90E Amsterdam",
                "4.80E Astra 4A", "0.80W Thor 5/6/7", "5.00W Eutelsat 5 West B", "7.00W Nilesat 201",
                "30.00W Hispasat 30W-5/30W-6", "61.00W Amazonas Nexus", "97.00W Galaxy 19"), rows(list));
    }

    @Test
    public void savedCopyInExternalFilesWinsOverBundledList() throws Exception {
        saveList("<satellite name=\"Own One\" longitude=\"10.0E\" latitude=\"0.0N\" />\n"
                + "<satellite name=\"Own Two\" longitude=\"20.0W\" latitude=\"0.0N\" />\n");
        assertEquals(Arrays.asList("10.00E Own One", "20.00W Own Two"), rows(page0(AppHarness.start())));
    }

    @Test
    public void reducedListKeepsLongitudeRangeAndSatelliteLatitudeLimit() throws Exception {
        saveList("<satellite name=\"In\" longitude=\"20.0E\" latitude=\"0.0N\" />\n"
                + "<satellite name=\"High\" longitude=\"20.0E\" latitude=\"40.0N\" />\n"
                + "<satellite name=\"South\" longitude=\"15.0E\" latitude=\"35.0S\" />\n"
                + "<antenna name=\"Oslo\" longitude=\"15.0E\" latitude=\"60.0N\" />\n"
                + "<satellite name=\"East\" longitude=\"40.0E\" latitude=\"0.0N\" />\n"
                + "<satellite name=\"West\" longitude=\"5.0W\" latitude=\"0.0N\" />\n"
                + "<satellite name=\"FarWest\" longitude=\"15.0W\" latitude=\"0.0N\" />\n");
        MyApplication app = app();
        app.reduced = true;
        // maxLatitude 30 drops High at 40N and South at 35S. Oslo at 60N stays, so the latitude
        // limit applies only to satellite entries and not to antenna entries.
        app.maxLatitude = 30;
        app.startAngle = 10;
        app.endAngle = 30;
        // The range 10 to 30 keeps 20E and 15E and drops 40E and everything west.
        assertEquals(Arrays.asList("20.00E In", "15.00E Oslo"), load());
        app.startAngle = 350;
        app.endAngle = 20;
        // A start of 350 and an end of 20 wrap through 0. 5W is 355 and is kept, while 15W is 345
        // and is dropped.
        assertEquals(Arrays.asList("20.00E In", "15.00E Oslo", "5.00W West"), load());
        app.startAngle = 100;
        app.endAngle = 120;
        // When nothing falls within 100 to 120, the list holds a placeholder row and the
        // reduce-list hint instead of being empty.
        assertEquals(Arrays.asList("? ? ? ? ? ?", app.getString(R.string.txt_reducelist)), load());
        app.reduced = false;
        // With reduced off, all 7 entries load, whatever their range or latitude.
        assertEquals(7, load().size());
    }

    @Test
    public void loaderReadsHemispheresCommasAndClampsLatitude() throws Exception {
        saveList("<satellite name=\"Alpha\" longitude=\"12,5W\" latitude=\"5,25S\" />\n"
                + "<satellite name=\"Beta\" longitude=\"30.0E\" latitude=\"95N\" />\n"
                + "<antenna name=\"Gamma\" longitude=\"100.0W\" latitude=\"100.5S\" />\n"
                + "<satellite name=\"Delta\" longitude=\"7W\" latitude=\"3N\" />\n");
        MyApplication app = app();
        // "12,5W" is read with the comma as a decimal point. West and south become negative, and
        // latitudes beyond ±90 are clamped: 95N becomes 90 and 100.5S becomes -90.
        assertEquals(Arrays.asList("30.00E Beta", "7.00W Delta", "12.50W Alpha", "100.00W Gamma"), load());
        assertEquals(Arrays.asList(30f, -7f, -12.5f, -100f), app.satLongitudes);
        assertEquals(Arrays.asList(90f, 3f, -5.25f, -90f), app.satLatitudes);
        // satFlags is true for satellite entries and false for antenna entries.
        assertEquals(Arrays.asList(true, true, true, false), app.satFlags);
        app.showSatLabel = true;
        // With showSatLabel on, each row gets its latitude in brackets, with N or S and no sign.
        assertEquals(Arrays.asList("30.00E Beta [90N]", "7.00W Delta [3N]", "12.50W Alpha [5.25S]", "100.00W Gamma [90S]"),
                app.getListItems(true));
    }

    @Test
    public void fourSortOrdersKeepTheSelectedSatellite() throws Exception {
        MyApplication app = app();
        app.sortMode = 2;
        load();
        assertSorted(2);
        String chosen = "19.20E Astra 1KR/1L/1M/1N";
        app.setSatelliteSelected(app.satNames.indexOf(chosen), true);
        // The modes are: 0 longitude descending, 1 ascending, 2 name ascending, 3 name descending.
        // This is the same mapping assertSorted checks.
        for (int mode : new int[] {1, 3, 0, 2}) {
            app.setSortMode(mode);
            assertSorted(mode);
            // After every re-sort, selectedSat must point to the same name again, not to the old
            // index.
            assertEquals("mode " + mode, chosen, app.satNames.get(app.selectedSat));
        }
        // a checked satellite stays checked in every order, also where it sorts last
        app.useSelectionMode = true;
        app.setSatelliteSelected(app.satNames.indexOf("42.00E Turksat 3A/4A"), true);
        for (int mode : new int[] {1, 3, 0, 2}) {
            app.setSortMode(mode);
            // In selection mode, getListItems(false) returns only Turksat, whether it sorts first
            // or last.
            assertEquals("mode " + mode, List.of("42.00E Turksat 3A/4A"), app.getListItems(false));
        }
    }

    static void assertSorted(int mode) {
        MyApplication app = app();
        assertEquals(17, app.satNames.size());
        for (int i = 0; i < app.satNames.size(); i++) {
            float lon = app.satLongitudes.get(i);
            // The name must start with its own longitude. For example, -0.8 gives the prefix
            // "0.80W " and 42 gives "42.00E ".
            String prefix = String.format(Locale.ENGLISH, "%.2f", Math.abs(lon)) + (lon >= 0 ? "E " : "W ");
            assertTrue(app.satNames.get(i) + " at " + lon, app.satNames.get(i).startsWith(prefix));
            if (i == 0) continue;
            float previous = app.satLongitudes.get(i - 1);
            String a = app.satNames.get(i - 1), b = app.satNames.get(i);
            // The name order compares the text from the first space on, which skips the longitude
            // prefix.
            int byName = a.substring(a.indexOf(' ')).compareTo(b.substring(b.indexOf(' ')));
            boolean ordered = mode == 0 ? previous >= lon : mode == 1 ? previous <= lon : mode == 2 ? byName <= 0 : byName >= 0;
            assertTrue("mode " + mode + ": " + a + " before " + b, ordered);
        }
    }
}

/*
 * Checks the XML list file in the app's external files directory. A background writer produces it
 * after a save, SatelliteListLoader reads it back, and a confirmed delete removes it. written
 * polls until the closing root tag appears, so a half-written file is never asserted on. The tests
 * cover the settings and edit-dialog buttons, west and south coordinates, names with XML special
 * characters, six-decimal antenna coordinates, and the fallback to the 17-entry default list once
 * the file is gone.
 */
package mellalor.com.satelliteestimator;

import static mellalor.com.satelliteestimator.AppHarness.app;
import static mellalor.com.satelliteestimator.AppHarness.openSettings;
import static mellalor.com.satelliteestimator.AppHarness.rows;
import static mellalor.com.satelliteestimator.AppHarness.tap;
import static mellalor.com.satelliteestimator.AppHarness.click;
import static mellalor.com.satelliteestimator.AppHarness.waitFor;
import static mellalor.com.satelliteestimator.EditListTest.answer;
import static mellalor.com.satelliteestimator.EditListTest.chooseMode;
import static mellalor.com.satelliteestimator.EditListTest.page0;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import satellites.SatelliteListLoader;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;
import mellalor.com.satelliteestimator.data.MyApplication;

/** Save, delete and reload the list file. */
@RunWith(RobolectricTestRunner.class)
public class ListFileTest {

    static File listFile() {
        // getExternalFilesDir(null) is the root of the app's own external storage; the name must
        // match the one the writer uses.
        return new File(app().getExternalFilesDir(null), "satellite_list.xml");
    }

    /** Waits for the background writer to finish the file, then returns its text. */
    static String written() throws Exception {
        // A one-element array lets the lambda keep the last text it read.
        String[] text = {""};
        waitFor(() -> {
            try {
                // A missing file counts as empty, and a read that throws keeps the wait polling.
                text[0] = listFile().exists() ? Files.readString(listFile().toPath(), StandardCharsets.UTF_8) : "";
            } catch (Exception e) {
                return false;
            }
            // The closing root tag marks a finished write.
            return text[0].contains("</list_satellites>");
        });
        return text[0];
    }

    static void reload(FullscreenActivity a, Dialog settings) throws Exception {
        ListView list = page0(a).satelliteList;
        ListAdapter old = list.getAdapter();
        click(settings, R.id.buttonLoadList);
        // Load gives the list a new adapter; the wait compares identity with the one captured
        // before the click.
        waitFor(() -> list.getAdapter() != old);
    }

    /**
     * Appends straight to all five parallel lists, bypassing sorting, with the entry unchecked;
     * the last flag goes into satFlags.
     */
    static void add(MyApplication app, String name, float lng, float lat, boolean satellite) {
        app.satNames.add(name);
        app.satLongitudes.add(lng);
        app.satState.add(false);
        app.satLatitudes.add(lat);
        app.satFlags.add(satellite);
    }

    @Test
    public void settingsSaveWritesTheFileLoadReadsItBackAndDeleteRemovesItAfterYes() throws Exception {
        FullscreenActivity a = AppHarness.start();
        // Turksat is removed before saving, so a reload from the file is told apart from the
        // defaults by its 16 rows.
        app().removeSatellite(app().satNames.indexOf("42.00E Turksat 3A/4A"));
        Dialog settings = openSettings(a, 0);
        click(settings, R.id.buttonSaveList);
        String xml = written();
        assertFalse(xml.contains("Turksat"));
        // Coordinates are written as a two-decimal magnitude with a hemisphere letter.
        assertTrue(xml.contains("<satellite name=\"Galaxy 19\" longitude=\"97.00W\" latitude=\"0.00N\" />"));
        assertTrue(xml.contains("<antenna name=\"Amsterdam\" longitude=\"4.904100E\""));

        reload(a, settings);
        assertEquals(16, rows(page0(a).satelliteList).size());
        assertFalse(app().satNames.contains("42.00E Turksat 3A/4A"));

        click(settings, R.id.buttonDeleteList);
        // The negative answer keeps the file.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(listFile().exists());
        click(settings, R.id.buttonDeleteList);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(listFile().exists());

        // With no file, load falls back to the default list, so Turksat returns and there are 17
        // rows.
        reload(a, settings);
        assertEquals(17, rows(page0(a).satelliteList).size());
        assertTrue(rows(page0(a).satelliteList).contains("42.00E Turksat 3A/4A"));
    }

    @Test
    public void writtenFileLoadsBackWithWestSouthAmpersandAndSixDecimalAntenna() throws Exception {
        FullscreenActivity a = AppHarness.start();
        MyApplication app = app();
        // The lists are emptied first, so only the three added entries are written.
        app.clearAll();
        add(app, "151.22E Sydney", 151.215297f, -33.856784f, false);
        add(app, "19.20E Astra 1", 19.2f, 0f, true);
        // The name holds &, quotes, an already-escaped entity and angle brackets. It must come
        // back unchanged, so the writer escapes exactly once and the reader unescapes exactly
        // once.
        add(app, "12.50W Sat & Co \"A&amp;B\" <1>", -12.5f, -5.25f, true);
        List<String> names = new ArrayList<>(app.satNames);
        List<Float> longitudes = new ArrayList<>(app.satLongitudes);
        List<Float> latitudes = new ArrayList<>(app.satLatitudes);
        List<Boolean> flags = new ArrayList<>(app.satFlags);
        MyApplication.showSaveListDialog(a);
        String xml = written();
        // -12.5 and -5.25 are written as 12.50W and 5.25S.
        assertTrue(xml.contains("longitude=\"12.50W\" latitude=\"5.25S\""));

        app.clearAll();
        // The loader reads on its own thread; join waits for it, so the lists are filled before
        // they are compared.
        new SatelliteListLoader(a, app).loaderThread.join();
        // The comparisons are exact, so a float such as 151.215297 must survive the text round
        // trip unchanged.
        assertEquals(names, app.satNames);
        assertEquals(longitudes, app.satLongitudes);
        assertEquals(latitudes, app.satLatitudes);
        assertEquals(flags, app.satFlags);
    }

    @Test
    public void editDialogButtonsSaveAndDeleteTheFile() throws Exception {
        FullscreenActivity a = AppHarness.start();
        Dialog edit = tap(chooseMode(a, R.id.radioEditMode), 0);
        click(edit, R.id.buttonSaveList);
        String xml = written();
        // Splitting on either opening tag yields one more piece than there are elements, so 17
        // elements were written.
        assertEquals(17, xml.split("<satellite |<antenna ").length - 1);
        click(edit, R.id.buttonDeleteList);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(listFile().exists());
    }
}

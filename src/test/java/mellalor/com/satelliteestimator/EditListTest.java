/*
 * Exercises page 0's satellite list in edit mode and the EditSatelliteDialog that edits one entry.
 * Its static helpers are shared with other tests. page0 casts the first page. chooseMode changes
 * the list mode through settings and waits for a new adapter, which marks the rebuilt list. answer
 * presses a button on the latest AppCompat alert, and fill, valid and colorAfter drive the
 * dialog's fields. The tests check that adding or removing entries keeps MyApplication's parallel
 * lists the same length, and that selected and checked satellites follow their names rather than
 * their old indices. They also check that new entries sort by longitude and that input is
 * validated by range.
 */
package mellalor.com.satelliteestimator;

import static mellalor.com.satelliteestimator.AppHarness.app;
import static mellalor.com.satelliteestimator.AppHarness.openSettings;
import static mellalor.com.satelliteestimator.AppHarness.rows;
import static mellalor.com.satelliteestimator.AppHarness.tap;
import static mellalor.com.satelliteestimator.AppHarness.click;
import static mellalor.com.satelliteestimator.AppHarness.idle;
import static mellalor.com.satelliteestimator.AppHarness.latestDialog;
import static mellalor.com.satelliteestimator.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.camera.SatelliteSearchFragment;
import app.dialog.EditSatelliteDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;

/** Edit the list. Also holds the page-0 helpers the antenna and list-file tests share. */
@RunWith(RobolectricTestRunner.class)
public class EditListTest {

    /**
     * Opaque ARGB colours that the edit fields take as their background when input is invalid or
     * valid.
     */
    static final int RED = 0xffff0000;
    static final int WHITE = 0xffffffff;

    static SatelliteSearchFragment page0(FullscreenActivity a) {
        return (SatelliteSearchFragment) a.pages[0];
    }

    /** Picks a mode radio in the satellite settings, closes them and waits for page 0's new list. */
    static ListView chooseMode(FullscreenActivity a, int radio) throws Exception {
        Dialog settings = openSettings(a, 0);
        click(settings, radio);
        ListView list = page0(a).satelliteList;
        // The adapter is captured before cancelling; the list gets a new adapter once the settings
        // close, and identity tells the two apart.
        ListAdapter old = list.getAdapter();
        settings.cancel();
        waitFor(() -> list.getAdapter() != old);
        return list;
    }

    static void answer(int button) {
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(button).performClick();
        idle();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static int checked(Dialog d, int group) {
        return ((RadioGroup) d.findViewById(group)).getCheckedRadioButtonId();
    }

    /**
     * Sets all five inputs at once; the radio groups are checked by button id.
     */
    static void fill(Dialog d, String name, String lng, int eastWest, String lat, int northSouth) {
        ((EditText) d.findViewById(R.id.editSatName)).setText(name);
        ((EditText) d.findViewById(R.id.editSatLongitude)).setText(lng);
        ((RadioGroup) d.findViewById(R.id.radioEastWest)).check(eastWest);
        ((EditText) d.findViewById(R.id.editSatLatitude)).setText(lat);
        ((RadioGroup) d.findViewById(R.id.radioNorthSouth)).check(northSouth);
    }

    /**
     * Fills the fields, then runs the dialog's validation. On success, as the tests show, it
     * stores the built label and signed coordinates in e.name, e.longitude and e.latitude.
     */
    static boolean valid(EditSatelliteDialog e, String name, String lng, int eastWest, String lat, int northSouth) {
        fill(e.dialog, name, lng, eastWest, lat, northSouth);
        return EditSatelliteDialog.validateInput(e);
    }

    static int colorAfter(EditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Reads the background after the done action, which is where the field's colour is set.
        return ((ColorDrawable) field.getBackground()).getColor();
    }

    @Test
    public void editModeTapOpensTheRowAndUpdateAddDeleteShowOnPageZero() throws Exception {
        FullscreenActivity a = AppHarness.start();
        // In edit mode, a tap opens the edit dialog for that row instead of selecting it.
        ListView list = chooseMode(a, R.id.radioEditMode);
        assertTrue(app().editMode);
        Dialog d = tap(list, rows(list).indexOf("97.00W Galaxy 19"));
        assertEquals("Galaxy 19", text(d, R.id.editSatName));
        // The stored value for 97W is shown as the magnitude 97.0, with the West radio carrying
        // the sign.
        assertEquals("97.0", text(d, R.id.editSatLongitude));
        assertEquals(R.id.radioWest, checked(d, R.id.radioEastWest));

        fill(d, "Galaxy 20", "97", R.id.radioWest, "0", R.id.radioNorth);
        // Update replaces the row in place, and its label is rebuilt from the new name, so the old
        // label disappears.
        click(d, R.id.buttonUpdateSat);
        assertFalse(d.isShowing());
        assertTrue(rows(list).contains("97.00W Galaxy 20"));
        assertFalse(rows(list).contains("97.00W Galaxy 19"));

        // Any row opens the dialog; the new entry is built from the fields, not from the tapped
        // row.
        d = tap(list, 0);
        fill(d, "New Sat", "10.5", R.id.radioEast, "1.5", R.id.radioNorth);
        click(d, R.id.buttonNewSat);
        List<String> rows = rows(list);
        // The 17 default rows plus the added one.
        assertEquals(18, rows.size());
        // Rows are ordered by signed longitude, descending from the east, so 10.5E lands right
        // after 13E.
        assertEquals(rows.indexOf("13.00E Hot Bird 13F/13G") + 1, rows.indexOf("10.50E New Sat"));
        // All five lists are indexed by the same position; a length mismatch would mean an
        // insertion missed one of them.
        for (List<?> parallel : List.of(app().satLongitudes, app().satState, app().satLatitudes, app().satFlags)) {
            assertEquals(app().satNames.size(), parallel.size());
        }

        d = tap(list, rows.indexOf("10.50E New Sat"));
        click(d, R.id.buttonDeleteSat);
        // Delete first asks for confirmation; the positive button confirms it.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(d.isShowing());
        assertEquals(17, rows(list).size());
        assertFalse(rows(list).contains("10.50E New Sat"));
        // The entry is removed from the model, not only from the view.
        assertFalse(app().satNames.contains("10.50E New Sat"));
    }

    static List<String> checkedNames() {
        List<String> names = new ArrayList<>();
        // satState holds the checked state for each position, in step with satNames.
        for (int i = 0; i < app().satState.size(); i++) if (app().satState.get(i)) names.add(app().satNames.get(i));
        return names;
    }

    @Test
    public void selectedAndCheckedSatellitesKeepTheirRowsWhenRowsAboveAreDeletedOrAdded() throws Exception {
        FullscreenActivity a = AppHarness.start();
        ListView list = page0(a).satelliteList;
        // Outside edit mode, a tap selects the satellite, which sets selectedSat.
        tap(list, rows(list).indexOf("13.00E Hot Bird 13F/13G"));
        list = chooseMode(a, R.id.radioPreselectSats);
        // In preselect mode, a tap checks the satellite, putting its index into selectedSet.
        tap(list, rows(list).indexOf("9.00E Eutelsat 9B"));
        list = chooseMode(a, R.id.radioEditMode);
        // Row 0 is 42E Turksat, the most easterly entry; deleting it shifts every later index down
        // by one.
        tap(list, 0);
        click(latestDialog(), R.id.buttonDeleteSat);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(rows(list).contains("42.00E Turksat 3A/4A"));
        // selectedSat still names Hot Bird, so the stored index moved with the deletion.
        assertEquals("13.00E Hot Bird 13F/13G", app().satNames.get(app().selectedSat));
        assertEquals(List.of("9.00E Eutelsat 9B"), checkedNames());
        // selectedSet holds indices, so it must now equal 9B's shifted index.
        assertEquals(List.of(app().satNames.indexOf("9.00E Eutelsat 9B")), new ArrayList<>(app().selectedSet));

        Dialog d = tap(list, 0);
        // 20.5E sorts above both 13E and 9E, shifting their indices up by one; one delete plus one
        // add leaves 17 rows.
        fill(d, "New Sat", "20.5", R.id.radioEast, "0", R.id.radioNorth);
        click(d, R.id.buttonNewSat);
        assertEquals(17, rows(list).size());
        assertEquals(List.of("9.00E Eutelsat 9B"), checkedNames());
        assertEquals(List.of(app().satNames.indexOf("9.00E Eutelsat 9B")), new ArrayList<>(app().selectedSet));
    }

    @Test
    public void addedWestSatelliteSortsAmongTheWestOnesAndReopensAsWest() throws Exception {
        ListView list = chooseMode(AppHarness.start(), R.id.radioEditMode);
        Dialog d = tap(list, 0);
        // With the West radio the longitude becomes -30.5, which sorts just after -30.
        fill(d, "West Sat", "30.5", R.id.radioWest, "0", R.id.radioNorth);
        click(d, R.id.buttonNewSat);
        List<String> rows = rows(list);
        int added = rows.indexOf("30.50W West Sat");
        assertEquals(rows.indexOf("30.00W Hispasat 30W-5/30W-6") + 1, added);
        d = tap(list, added);
        assertEquals(R.id.radioWest, checked(d, R.id.radioEastWest));
        // The field shows the magnitude, and the direction comes back through the radio.
        assertEquals("30.5", text(d, R.id.editSatLongitude));
    }

    @Test
    public void validateInputChecksNameRangesAndHemispheres() throws Exception {
        // The dialog is built directly on the started activity, without tapping a row.
        EditSatelliteDialog e = new EditSatelliteDialog(AppHarness.start(), 0);
        assertTrue(valid(e, "Astra", "19.2", R.id.radioEast, "0", R.id.radioNorth));
        // The label is the longitude to two decimals with its hemisphere letter, followed by the
        // name.
        assertEquals("19.20E Astra", e.name);
        assertEquals(19.2f, e.longitude, 1e-5f);
        // West and South negate the stored longitude and latitude.
        assertTrue(valid(e, "Astra", "19.2", R.id.radioWest, "5.5", R.id.radioSouth));
        assertEquals("19.20W Astra", e.name);
        assertEquals(-19.2f, e.longitude, 1e-5f);
        assertEquals(-5.5f, e.latitude, 1e-5f);

        assertFalse(valid(e, "", "19.2", R.id.radioEast, "0", R.id.radioNorth));
        // Longitude accepts 0 through 180 inclusive. Negative values are rejected because the
        // radios carry the hemisphere.
        assertTrue(valid(e, "X", "0", R.id.radioEast, "0", R.id.radioNorth));
        assertTrue(valid(e, "X", "180", R.id.radioEast, "0", R.id.radioNorth));
        assertFalse(valid(e, "X", "180.5", R.id.radioEast, "0", R.id.radioNorth));
        assertFalse(valid(e, "X", "-1", R.id.radioEast, "0", R.id.radioNorth));
        assertFalse(valid(e, "X", "abc", R.id.radioEast, "0", R.id.radioNorth));
        assertFalse(valid(e, "X", "", R.id.radioEast, "0", R.id.radioNorth));
        // Latitude accepts 89.9 but not 90, so its upper bound is exclusive while longitude's is
        // inclusive.
        assertTrue(valid(e, "X", "10", R.id.radioEast, "89.9", R.id.radioNorth));
        assertFalse(valid(e, "X", "10", R.id.radioEast, "90", R.id.radioNorth));
        assertFalse(valid(e, "X", "10", R.id.radioEast, "-1", R.id.radioSouth));
        assertFalse(valid(e, "X", "10", R.id.radioEast, "", R.id.radioNorth));
    }

    @Test
    public void badFieldsTurnRedAndGoodOnesWhite() throws Exception {
        EditSatelliteDialog e = new EditSatelliteDialog(AppHarness.start(), 0);
        // The colour follows each done action, so a field turns back to white once its text
        // becomes valid.
        assertEquals(RED, colorAfter(e.nameField, ""));
        assertEquals(WHITE, colorAfter(e.nameField, "Astra"));
        assertEquals(RED, colorAfter(e.longitudeField, "181"));
        assertEquals(WHITE, colorAfter(e.longitudeField, "180"));
        assertEquals(RED, colorAfter(e.longitudeField, "-1"));
        assertEquals(RED, colorAfter(e.longitudeField, "x"));
        assertEquals(RED, colorAfter(e.longitudeField, ""));
        assertEquals(RED, colorAfter(e.latitudeField, "95"));
        assertEquals(WHITE, colorAfter(e.latitudeField, "45"));
        assertEquals(RED, colorAfter(e.latitudeField, "-1"));
        assertEquals(RED, colorAfter(e.latitudeField, "x"));
        assertEquals(RED, colorAfter(e.latitudeField, ""));
    }
}

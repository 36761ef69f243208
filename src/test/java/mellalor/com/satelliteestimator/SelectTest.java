/*
 * Drives the satellite list on page 0 through Robolectric and checks how taps turn into selection
 * state held by the application object. In the default mode a tap makes one row the active
 * satellite for the compass label. In selection mode taps fill a set capped at displayCount, and a
 * dialog from the options menu picks the active one out of that set. The last test shows that
 * closing the page-0 settings keeps the selection, unless the reduced list it is drawn from has
 * changed.
 */
package mellalor.com.satelliteestimator;

import static mellalor.com.satelliteestimator.AppHarness.app;
import static mellalor.com.satelliteestimator.AppHarness.openSettings;
import static mellalor.com.satelliteestimator.AppHarness.rows;
import static mellalor.com.satelliteestimator.AppHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.util.Arrays;
import java.util.HashSet;

import app.camera.SatelliteSearchFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;
import mellalor.com.satelliteestimator.data.MyApplication;

/** Select. */
@RunWith(RobolectricTestRunner.class)
public class SelectTest {

    /**
     * Reports whether the preselect item would be shown, without opening the real options menu. A
     * throwaway menu from a PopupMenu goes through the activity's own create and prepare
     * callbacks, so it reflects the application state at the moment of the call.
     */
    static boolean preselectMenuVisible(FullscreenActivity activity) {
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.pager)).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.action_preselected).isVisible();
    }

    @Test
    public void tapSelectsOneSatelliteForTheCompassLabel() throws Exception {
        FullscreenActivity activity = AppHarness.start();
        ListView list = activity.findViewById(R.id.listView);
        MyApplication app = app();
        assertFalse(app.isSatSelected());
        tap(list, 4);
        assertTrue(app.isSatSelected());
        assertEquals(4, app.getSelectedIndex());
        assertEquals("19.20E Astra 1KR/1L/1M/1N", app.getSelectionLabel());
        // A second tap moves the selection rather than adding to it: the label follows row 0, and
        // only row 0 stays checked.
        tap(list, 0);
        assertEquals("42.00E Turksat 3A/4A", app.getSelectionLabel());
        assertTrue(list.isItemChecked(0));
        assertFalse(list.isItemChecked(4));
    }

    @Test
    public void preselectChecksUpToDisplayCountAndDialogPicksTheActiveOne() throws Exception {
        FullscreenActivity activity = AppHarness.start();
        MyApplication app = app();
        assertFalse(preselectMenuVisible(activity));
        // The flag is set directly, so onDataChanged is called to let the fragment rebuild its
        // list in the new mode before the menu is checked again.
        app.useSelectionMode = true;
        ((SatelliteSearchFragment) activity.pages[0]).onDataChanged();
        assertTrue(preselectMenuVisible(activity));
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, app.displayCount);
        tap(list, 1);
        tap(list, 3);
        // With displayCount 2, rows 1 and 3 fill the set, so the tap on row 4 is refused: the row
        // stays unchecked and the set is unchanged.
        tap(list, 4);
        assertFalse(list.isItemChecked(4));
        assertEquals(new HashSet<>(Arrays.asList(1, 3)), app.selectedSet);
        // Tapping row 1 again removes it and frees a slot, so row 4 is then accepted, giving {3,
        // 4}. Filling the set does not by itself make any satellite active.
        tap(list, 1);
        tap(list, 4);
        assertTrue(list.isItemChecked(4));
        assertEquals(new HashSet<>(Arrays.asList(3, 4)), app.selectedSet);
        assertFalse(app.isSatSelected());

        shadowOf(activity).clickMenuItem(R.id.action_preselected);
        AppHarness.idle();
        Dialog dialog = AppHarness.latestDialog();
        ListView picks = dialog.findViewById(R.id.listPreSelectSats);
        assertEquals(2, picks.getCount());
        // The dialog lists only the set's members, here row 3 first and then row 4, so dialog
        // position 1 maps back to list index 4.
        assertEquals("23.50E Astra 3B/3C", picks.getItemAtPosition(0));
        assertEquals("19.20E Astra 1KR/1L/1M/1N", picks.getItemAtPosition(1));
        tap(picks, 1);
        assertTrue(app.isSatSelected());
        assertEquals(4, app.getSelectedIndex());
        assertEquals("19.20E Astra 1KR/1L/1M/1N", app.getSelectionLabel());
        // reopened, the dialog shows the active one checked
        shadowOf(activity).clickMenuItem(R.id.action_preselected);
        AppHarness.idle();
        assertTrue(((ListView) AppHarness.latestDialog().findViewById(R.id.listPreSelectSats)).isItemChecked(1));
    }

    @Test
    public void closingSettingsKeepsSelectionAndEditsUnlessTheReducedListChanged() throws Exception {
        FullscreenActivity activity = AppHarness.start();
        ListView list = activity.findViewById(R.id.listView);
        // The row is found by its text rather than by a fixed position. Cancelling the settings
        // without any change keeps both the selection and the check mark.
        int hotBird = rows(list).indexOf("13.00E Hot Bird 13F/13G");
        tap(list, hotBird);
        openSettings(activity, 0).cancel();
        AppHarness.idle();
        assertTrue(app().isSatSelected() && list.isItemChecked(hotBird));
        Dialog edit = tap(EditListTest.chooseMode(activity, R.id.radioEditMode), 0);
        EditListTest.fill(edit, "New Sat", "10.5", R.id.radioEast, "1.5", R.id.radioNorth);
        AppHarness.click(edit, R.id.buttonNewSat);
        // After a satellite is added in edit mode the one-sat list has 18 rows, and the selection
        // still names Hot Bird.
        assertEquals(18, rows(EditListTest.chooseMode(activity, R.id.radioOneSat)).size());
        assertEquals("13.00E Hot Bird 13F/13G", app().getSelectionLabel());

        Dialog settings = openSettings(activity, 0);
        ((CheckBox) settings.findViewById(R.id.checkBoxReducedList)).setChecked(true);
        settings.cancel();
        // Turning on the reduced list changes which rows exist. The wait ends once the reload has
        // dropped the new satellite, and by then the selection has been cleared.
        AppHarness.waitFor(() -> !rows(list).contains("10.50E New Sat"));
        assertFalse(app().isSatSelected());
    }
}

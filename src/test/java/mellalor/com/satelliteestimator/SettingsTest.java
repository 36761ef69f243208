/*
 * Opens the settings dialog of each of the three pages and checks that every control writes its
 * value into the application object at once. Closing the dialog then saves to shared preferences
 * and shows that dialog's page again. The helpers type and select drive a field or a spinner the
 * way a user would, and find searches a dialog's view tree for views that have no id to look up.
 * Page 0 changes reload the list. Page 1 language and fullscreen changes prompt for a restart and
 * only apply at the next start. Page 2 covers the camera options, the storage browser and the
 * colour picker.
 */
package mellalor.com.satelliteestimator;

import static mellalor.com.satelliteestimator.AppHarness.app;
import static mellalor.com.satelliteestimator.AppHarness.openSettings;
import static mellalor.com.satelliteestimator.AppHarness.prefs;
import static mellalor.com.satelliteestimator.AppHarness.click;
import static mellalor.com.satelliteestimator.AppHarness.idle;
import static mellalor.com.satelliteestimator.AppHarness.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;

/** The settings of each page, opened from the options menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Sets the text and then fires the Done editor action, as a keyboard Done would, so the
     * dialog's editor-action handling sees the new value.
     */
    static void type(Dialog dialog, int id, String text) {
        EditText field = dialog.findViewById(id);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Spinner item-selected callbacks are posted rather than called directly, so idle runs the
     * looper before the caller checks the result.
     */
    static void select(Dialog dialog, int id, int position) {
        ((Spinner) dialog.findViewById(id)).setSelection(position);
        idle();
    }

    @Test
    public void satelliteSettingsApplyAndClosingSavesAndReloadsPage0() throws Exception {
        FullscreenActivity activity = AppHarness.start();
        Dialog dialog = openSettings(activity, 0);
        EditText begin = dialog.findViewById(R.id.editBeginList);
        // The begin and end fields stay disabled until the reduced list is switched on.
        assertFalse(begin.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.checkBoxReducedList)).setChecked(true);
        assertTrue(begin.isEnabled());
        type(dialog, R.id.editBeginList, "-10");
        type(dialog, R.id.editEndList, "20");
        type(dialog, R.id.editMaxLatitude, "95");
        // A begin of -10 is stored in startAngle as 350 (-10 + 360), while getStartAngle gives -10
        // back. A maximum latitude of 95 leaves maxLatitude at 0.
        assertEquals(350f, app().startAngle, 0f);
        assertEquals(-10f, app().getStartAngle(), 0f);
        assertEquals(0f, app().maxLatitude, 0f);
        type(dialog, R.id.editMaxLatitude, "5");
        select(dialog, R.id.sortSatsSpinner, 2);
        // Spinner positions are not the values themselves: sort position 2 gives sortMode 2, but
        // count position 3 gives displayCount 5.
        assertEquals(2, app().sortMode);
        select(dialog, R.id.numberSatsDisplayedSpinner, 3);
        assertEquals(5, app().displayCount);
        ((RadioButton) dialog.findViewById(R.id.radioAntenne)).setChecked(true);
        assertTrue(app().antennaSelected);
        ((RadioButton) dialog.findViewById(R.id.radioPreselectSats)).setChecked(true);
        assertTrue(app().useSelectionMode);
        assertFalse(app().antennaSelected);
        ((RadioButton) dialog.findViewById(R.id.radioEditMode)).setChecked(true);
        assertTrue(app().editMode);
        assertFalse(app().useSelectionMode);
        ((RadioButton) dialog.findViewById(R.id.radioOneSat)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.checkBoxDisplaySatLat)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.checkboxStreetCity)).setChecked(true);
        assertTrue(app().showSatLabel && app().showStreetCity);

        // Page 1 is shown first, so the check that closing returns to page 0 proves something. The
        // wait is for the reload to reach 10 rows.
        activity.showPage(1);
        dialog.cancel();
        AppHarness.waitFor(() -> ((ListView) activity.findViewById(R.id.listView)).getCount() == 10);
        assertEquals(0, activity.pager.getCurrentItem());
        assertTrue(prefs().getBoolean("Reducd", false));
        assertEquals(2, prefs().getInt("srtSts", -1));
        // names sorted A-Z, only longitudes 10W..20E with the satellite label
        ListView list = activity.findViewById(R.id.listView);
        // The regex allows any digits after 52.367, so the check does not depend on how many
        // places the latitude is printed with.
        assertTrue(((String) list.getItemAtPosition(0)).matches("4\\.90E Amsterdam \\[52\\.367\\d*N]"));
        assertEquals("19.20E Astra 1KR/1L/1M/1N [0N]", list.getItemAtPosition(1));
    }

    @Test
    public void locationSettingsAskForRestartAndTakeEffectAtTheNextStart() throws Exception {
        FullscreenActivity activity = AppHarness.start();
        Dialog dialog = openSettings(activity, 1);
        assertEquals("فارسي", ((Spinner) dialog.findViewById(R.id.idiomaSpinner)).getItemAtPosition(14));
        // Position 3 sets language to "de" at once and shows a second dialog, the restart prompt,
        // which its button then dismisses.
        select(dialog, R.id.idiomaSpinner, 3);
        assertEquals("de", app().language);
        Dialog restart = latestDialog();
        assertNotSame(dialog, restart);
        click(restart, R.id.ButtonRestart);
        assertFalse(restart.isShowing());
        ((CheckBox) dialog.findViewById(R.id.checkboxFullscreen)).setChecked(true);
        assertTrue(app().fullScreen);
        // Toggling fullscreen shows yet another new dialog, separate from the dismissed prompt.
        assertNotSame(restart, latestDialog());
        ((CheckBox) dialog.findViewById(R.id.checkboxStreetCity)).setChecked(false);
        assertFalse(app().showStreetCity);
        activity.showPage(0);
        dialog.cancel();
        idle();
        // Closing shows page 1 again, even though page 0 was shown just before. The choices are
        // saved, but the running window still has no fullscreen flag.
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals("de", prefs().getString("idioma", ""));
        assertTrue(prefs().getBoolean("FllScn", false));
        assertEquals((0), activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A second start reads the saved values, so the default locale, the resource configuration
        // and the window flags all change.
        FullscreenActivity next = AppHarness.start();
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals("de", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue((next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The start changed the JVM default locale, so it is set back to US to keep it from
        // leaking into later tests.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void directorSettingsApplyAndClosingSavesAndShowsPage2() throws Exception {
        FullscreenActivity activity = AppHarness.start();
        Dialog dialog = openSettings(activity, 2);
        CheckBox screen = dialog.findViewById(R.id.checkBoxScreen);
        CheckBox shutter = dialog.findViewById(R.id.checkBoxShutter);
        ((RadioButton) dialog.findViewById(R.id.checkBoxCameraFrontSide)).setChecked(true);
        assertTrue(app().frontCamera);
        ((CheckBox) dialog.findViewById(R.id.checkBoxBattery)).setChecked(false);
        assertFalse(app().keepScreenOn);
        screen.setChecked(true);
        shutter.setChecked(true);
        assertTrue(app().screenshot && app().shutter);
        select(dialog, R.id.rotationSpinner, 2);
        assertEquals(2, app().rotateCamera);
        // Position 3 of the line-width spinner gives minLineWidth 4, while the rotation spinner's
        // position equals its value.
        select(dialog, R.id.minLineWidthSpinner, 3);
        assertEquals(4, app().minLineWidth);
        ((CheckBox) dialog.findViewById(R.id.checkBoxPreSelectSatsD)).setChecked(true);
        assertTrue(app().useSelectionMode);
        ((CheckBox) dialog.findViewById(R.id.checkBoxSolid)).setChecked(true);
        assertTrue(app().solarBackground);

        activity.showPage(0);
        dialog.cancel();
        idle();
        assertEquals(2, activity.pager.getCurrentItem());
        // Closing shows page 2 again and makes the background view visible, which is how
        // solarBackground takes effect.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.theTestBackground).getVisibility());
        assertTrue(prefs().getBoolean("CmrFrs", false));
        assertEquals(4, prefs().getInt("mnLnWdth", 0));
    }

    @Test
    public void screenshotAndShutterNeedACamera() throws Exception {
        // The flags are set before the start, so the dialog opens with only the front camera on.
        app().frontCamera = true;
        app().backCamera = false;
        Dialog dialog = openSettings(AppHarness.start(), 2);
        // the two camera radios are one group: choosing one turns the other off
        ((RadioButton) dialog.findViewById(R.id.checkBoxCameraBackSide)).setChecked(true);
        assertTrue(app().backCamera);
        assertFalse(app().frontCamera);
        assertTrue(dialog.findViewById(R.id.checkBoxScreen).isEnabled());
        ((RadioButton) dialog.findViewById(R.id.checkBoxCameraBackSide)).setChecked(false);
        assertFalse(dialog.findViewById(R.id.checkBoxScreen).isEnabled());
        assertFalse(dialog.findViewById(R.id.checkBoxShutter).isEnabled());
    }

    @Test
    public void storageFolderIsChosenInTheBrowserWithANewFolder() throws Exception {
        Dialog dialog = openSettings(AppHarness.start(), 2);
        Button storage = dialog.findViewById(R.id.buttonStorage);
        assertEquals(app().storagePath, storage.getText().toString());
        storage.performClick();
        idle();
        android.app.AlertDialog browser = (android.app.AlertDialog) latestDialog();
        // the custom title holds the new-folder button
        String label = app().getString(R.string.txt_new_folder);
        find(browser.getWindow().getDecorView(), v -> v instanceof Button && label.equals(((Button) v).getText().toString())).performClick();
        idle();
        // The name prompt is a dialog of its own: its OK creates the folder, and the browser's OK
        // then chooses that folder for storage.
        android.app.AlertDialog ask = (android.app.AlertDialog) latestDialog();
        ((EditText) find(ask.getWindow().getDecorView(), v -> v instanceof EditText)).setText("shots");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        browser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // One choice updates the path, the directory object and the button text together, and the
        // folder exists on disk.
        File chosen = new File(app().storagePath);
        assertEquals("shots", chosen.getName());
        assertTrue(chosen.isDirectory());
        assertEquals(chosen, app().storageDir);
        assertEquals(app().storagePath, storage.getText().toString());
    }

    @Test
    public void colourPickerOkSetsTheColourAndCancelKeepsIt() throws Exception {
        Dialog dialog = openSettings(AppHarness.start(), 2);
        int before = app().satColor;
        dialog.findViewById(R.id.buttonSat).performClick();
        idle();
        android.app.AlertDialog picker = (android.app.AlertDialog) latestDialog();
        // Cancel closes the picker without touching satColor.
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(before, app().satColor);
        dialog.findViewById(R.id.buttonSky).performClick();
        idle();
        picker = (android.app.AlertDialog) latestDialog();
        View hue = picker.findViewById(R.id.ambilwarna_viewHue);
        // a touch at the bottom of the hue strip picks hue 0, red
        hue.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, hue.getHeight(), 0));
        // OK stores the picked colour in skyColor and paints the sky button's background with it.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0xffff0000, app().skyColor);
        assertEquals(0xffff0000, ((android.graphics.drawable.ColorDrawable) dialog.findViewById(R.id.buttonSky).getBackground()).getColor());
    }

    /** The first view under root that matches. */
    static View find(View root, java.util.function.Predicate<View> match) {
        // Searches depth-first in child order, testing the root itself first, and returns null
        // when nothing in the tree matches.
        if (match.test(root)) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }
}

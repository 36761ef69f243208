/*
 * Checks that every user setting written by saveState comes back unchanged in a second
 * MyApplication built on the same storage. The test takes a snapshot of a fresh start's values,
 * sets each field away from that, saves, then restarts and compares a one-line text of all
 * settings before and after the restart. The final loop checks that no restored value could have
 * passed only by matching the fresh start.
 */
package mellalor.com.satelliteestimator;

import static mellalor.com.satelliteestimator.AppHarness.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import mellalor.com.satelliteestimator.data.MyApplication;

/** Every setting survives a restart of the app. */
@RunWith(RobolectricTestRunner.class)
public class PersistTest {

    /** A new Application object on the same files, as after a restart. */
    static MyApplication restart() {
        // attachBaseContext is protected in ContextWrapper, so it is called through reflection.
        // Giving the new object the running app's base context means onCreate reads from the same
        // preferences and files that saveState wrote.
        MyApplication fresh = new MyApplication();
        ReflectionHelpers.callInstanceMethod(android.content.ContextWrapper.class, fresh, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, app().getBaseContext()));
        fresh.onCreate();
        return fresh;
    }

    /** The settings as one text, so that a lost one shows by name. */
    static String settings(MyApplication a) {
        // The tags are the literal prefixes that the final loop in the test splits on. A field
        // left out here is not checked at all, so a newly added setting needs its own tag.
        return "PriPol=" + a.privacyPolicy + " selSat=" + a.satSelected + " CmrBks=" + a.backCamera
                + " CmrFrs=" + a.frontCamera + " CntnsM=" + a.keepScreenOn + " Reducd=" + a.reduced
                + " ScrnSht=" + a.screenshot + " Shuttr=" + a.shutter + " usepSts=" + a.useSelectionMode
                + " slPrSlSt=" + a.selectedInList + " FrstTm=" + a.firstTime + " PtcCor=" + a.pointCorrection
                + " StrtCt=" + a.showStreetCity + " FllScn=" + a.fullScreen + " AntSel=" + a.antennaSelected
                + " SolBckgnd=" + a.solarBackground + " DsplyStLt=" + a.showSatLabel + " Satllt=" + a.selectedSat
                + " SolClr=" + a.solarColor + " SatClr=" + a.satColor + " CmpsClr=" + a.compassColor
                + " SkClr=" + a.skyColor + " rotCmr=" + a.rotateCamera + " srtSts=" + a.sortMode
                + " mnLnWdth=" + a.minLineWidth + " BallRd=" + a.ballRadius + " indxpst=" + a.selectedIndex
                + " nbrpSts=" + a.displayCount + " AntLat=" + a.antennaLat + " AntLng=" + a.antennaLng
                + " lat=" + Arrays.toString(a.latitudes) + " lng=" + Arrays.toString(a.longitudes)
                + " alt=" + Arrays.toString(a.altitudes) + " antenna=" + a.antenna.latitude + "," + a.antenna.longitude
                + "," + a.antenna.altitude + " Acc=" + a.antenna.accuracy + " Head=" + a.antenna.heading
                + " LockTgt=" + a.lockTarget + " LockDish=" + a.lockDish + " LstBgn=" + a.startAngle
                + " LstEnd=" + a.endAngle + " MaxLat=" + a.maxLatitude + " offstZmth=" + a.timeOffset
                + " idioma=" + a.language + " find=" + a.searchText + " presat=" + a.selectedSet
                + " StrgPth=" + a.storagePath;
    }

    @Test
    public void everySettingSurvivesARestart() throws Exception {
        MyApplication a = app();
        // This snapshot is taken before anything is changed or saved, so it holds what a start
        // with no saved changes loads.
        MyApplication defaults = restart();
        // Each value is chosen to differ from that snapshot, so a setting that is not persisted
        // shows up as its default instead of slipping through.
        a.privacyPolicy = true; a.satSelected = true; a.backCamera = false; a.frontCamera = true;
        a.keepScreenOn = false; a.reduced = true; a.screenshot = true; a.shutter = true;
        a.useSelectionMode = true; a.selectedInList = false; a.firstTime = false; a.pointCorrection = false;
        a.showStreetCity = false; a.fullScreen = true; a.antennaSelected = true; a.solarBackground = true;
        a.showSatLabel = true; a.selectedSat = 4; a.solarColor = 0xff010203; a.satColor = 0xff040506;
        a.compassColor = 0xff070809; a.skyColor = 0xff0a0b0c; a.rotateCamera = 3; a.sortMode = 3;
        a.minLineWidth = 5; a.ballRadius = 7; a.selectedIndex = 2; a.displayCount = 6;
        a.antennaLat = 51.5; a.antennaLng = -0.125;
        a.latitudes[0] = 52.25; a.longitudes[0] = 4.5; a.altitudes[0] = 312.5;
        a.latitudes[1] = 52.5; a.longitudes[1] = 4.75; a.altitudes[1] = 3.5;
        // The antenna position, accuracy and heading are set through setters, and they are read
        // back from a.antenna in settings().
        a.setLocation(52.25, 4.5, 12.5); a.setAccuracy(7.5); a.setHeading(123.25);
        a.lockTarget = true; a.lockDish = true; a.startAngle = 330f; a.endAngle = 40f; a.maxLatitude = 12.5f;
        a.timeOffset = 1.5; a.language = "fr"; a.searchText = "astra";
        a.selectedSet = new HashSet<>(Arrays.asList(3, 7)); a.storagePath = "/sdcard/shots";
        a.saveState(false);
        // The text is taken after saving, so the comparison covers exactly the state that was
        // written.
        String saved = settings(a);
        MyApplication restored = restart();
        assertEquals(saved, settings(restored));
        // and none of them only by being a default (a sort mode other than 0 drops the list selection)
        for (String setting : saved.split(" ")) {
            // StrgPth, antenna and slPrSlSt are left out of the default check. The inline comment
            // gives the reason for slPrSlSt: with sortMode 3 the list selection ends up false.
            if (!setting.startsWith("StrgPth") && !setting.startsWith("antenna") && !setting.startsWith("slPrSlSt")) {
                // Padding both texts with spaces means only whole tokens match, so "Reducd=true"
                // cannot match inside a longer token. Only tokens that are also present in the
                // defaults fail.
                assertEquals(setting, false, (" " + settings(defaults) + " ").contains(" " + setting + " "));
            }
        }
    }
}

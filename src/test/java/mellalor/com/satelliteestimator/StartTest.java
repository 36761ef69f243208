/*
 * Checks the first start and the privacy-policy consent it asks for. The activity builds three
 * pages and shows a location confirmation with the policy dialog on top of it. The policy buttons
 * store the answer under the key PriPol: agreeing keeps the activity running, while declining
 * stores false and finishes it. A stored agreement stops the policy from being shown at a later
 * start.
 */
package mellalor.com.satelliteestimator;

import static mellalor.com.satelliteestimator.AppHarness.app;
import static mellalor.com.satelliteestimator.AppHarness.prefs;
import static mellalor.com.satelliteestimator.AppHarness.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import app.camera.CameraFragment;
import app.camera.SatelliteFragment;
import app.camera.SatelliteSearchFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;

/** Start and consent. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsThreePagesAndThePolicyAndAgreeSavesIt() throws Exception {
        FullscreenActivity activity = AppHarness.launch().get();
        assertEquals(3, activity.pager.getAdapter().getCount());
        assertTrue(activity.pages[0] instanceof SatelliteSearchFragment);
        assertTrue(activity.pages[1] instanceof SatelliteFragment);
        assertTrue(activity.pages[2] instanceof CameraFragment);
        // the policy is shown last, over the location confirmation
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        Dialog policy = AppHarness.latestDialog();
        assertTrue(policy.isShowing());
        click(policy, R.id.buttonAgreePp);
        assertFalse(policy.isShowing());
        assertTrue(prefs().getBoolean("PriPol", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void declineSavesFalseAndClosesTheApp() throws Exception {
        FullscreenActivity activity = AppHarness.launch().get();
        click(AppHarness.latestDialog(), R.id.buttonNotAgreedPp);
        // The key is written as false rather than left absent, so the default of true passed to
        // getBoolean cannot be what comes back.
        assertTrue(prefs().contains("PriPol"));
        assertFalse(prefs().getBoolean("PriPol", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreedPolicyIsNotAskedAgain() throws Exception {
        prefs().edit().putBoolean("PriPol", true).commit();
        // The application's onCreate runs again after the write, so the stored agreement is loaded
        // before the launch.
        app().onCreate();
        AppHarness.launch();
        // only the location confirmation remains, as no location permission is granted yet
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}

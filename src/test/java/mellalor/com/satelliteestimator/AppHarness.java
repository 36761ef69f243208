/*
 * Drives the app under Robolectric from the outside, the way a user does. It resolves and starts
 * the activity the manifest registers for MAIN/LAUNCHER, then pumps the main looper until the
 * first page has a view, and clicks through the consent dialogs. The remaining helpers open menus,
 * tap list rows, click dialog buttons and move the clock, and most end with idle() so posted work
 * has run before the caller asserts. waitFor is the only helper that polls against a real-time
 * limit. Places replaces Geocoder with static lists that every instance shares: tests fill answers
 * and read asked.
 */
package mellalor.com.satelliteestimator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;
import mellalor.com.satelliteestimator.data.MyApplication;

/**
 * Starts the app as its users do: the manifest's launcher activity, then waits for the satellite
 * list and agrees to the consent dialogs. Not a test itself.
 */
public final class AppHarness {

    /** ShadowGeocoder keeps its answers per Geocoder; the app makes a new one per lookup, so all share these. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static, so every Geocoder instance returns the same addresses. It is copy-on-write, so a
         * lookup on a worker thread can read it while a test adds to it.
         */
        static final List<Address> answers = new CopyOnWriteArrayList<>();
        /**
         * Records each query in arrival order. Reverse lookups are stored as "lat,lon" (for
         * example "52.0,5.0") and forward lookups as the raw name.
         */
        static final List<String> asked = new CopyOnWriteArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Always reports a geocoder, whatever the runtime would say.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // max is ignored: every stored answer is returned, however few were asked for.
            asked.add(lat + "," + lon);
            // Returns a fresh copy, so a caller that changes the returned list leaves answers
            // untouched.
            return new ArrayList<>(answers);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            asked.add(name);
            return new ArrayList<>(answers);
        }
    }

    public static MyApplication app() {
        // The cast holds only while the manifest names MyApplication as the application class;
        // otherwise it throws ClassCastException.
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** The launcher activity, started and set up, before any consent is given. */
    @SuppressWarnings("unchecked")
    public static ActivityController<FullscreenActivity> launch() throws Exception {
        // setPackage limits resolution to the app's own activities, so the launcher entry found is
        // this app's.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        // The class is loaded by name, so the harness follows whatever the manifest declares. The
        // cast below assumes that class is a FullscreenActivity.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup() runs the activity through create, start, postCreate, resume and visible.
        ActivityController<FullscreenActivity> controller =
                (ActivityController<FullscreenActivity>) Robolectric.buildActivity(type, intent).setup();
        FullscreenActivity activity = controller.get();
        // The pager adapter and the first page's view appear only after setup returns. Waiting for
        // both lets callers use pages[0] at once.
        waitFor(() -> activity.pager.getAdapter() != null && activity.pages[0].getView() != null);
        return controller;
    }

    /** The launcher activity with the privacy policy and the location confirmation agreed to. */
    public static FullscreenActivity start() throws Exception {
        FullscreenActivity activity = launch().get();
        // getShownDialogs also lists dialogs that have since been dismissed, so only those still
        // showing and carrying the agree button are clicked.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.buttonAgreePp) != null) {
                dialog.findViewById(R.id.buttonAgreePp).performClick();
            }
        }
        // Runs whatever the agree clicks posted to the main looper.
        idle();
        return activity;
    }

    public static void idle() {
        // Runs the tasks already due on the paused main looper; the fake clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; work on other threads goes on meanwhile. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is 10 s of wall-clock time, not looper time, because background threads need
        // real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check, so results that background threads posted to the main
            // looper are delivered before the condition reads them.
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    public static SharedPreferences prefs() {
        // The file name must match the one the app writes its preferences to; mode 0 is
        // MODE_PRIVATE.
        return app().getSharedPreferences("SatDirPrefsFile", 0);
    }

    /** The settings of a page, opened from the options menu as a user does. */
    public static Dialog openSettings(FullscreenActivity activity, int page) {
        // The page is shown first, so the settings that open belong to that page.
        activity.showPage(page);
        idle();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        // Assumes the menu click opened a dialog. If it did not, an earlier dialog comes back.
        return latestDialog();
    }

    /** Taps a list row; returns the last dialog shown, which the tap may have opened. */
    public static Dialog tap(ListView list, int position) {
        // Passes a null view, so the app's item listener must not depend on the row view. The id
        // comes from the adapter, as a real tap would supply it.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        idle();
        return latestDialog();
    }

    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The cast assumes every adapter item is a String; any other item type throws
        // ClassCastException.
        for (int i = 0; i < list.getCount(); i++) rows.add((String) list.getItemAtPosition(i));
        return rows;
    }

    /** The last dialog shown, a plain or an AppCompat one. */
    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void click(Dialog dialog, int id) {
        // findViewById returns null for an id the dialog lacks, and the click then throws
        // NullPointerException.
        View view = dialog.findViewById(id);
        view.performClick();
        idle();
    }

    public static void advance(long millis) {
        // With Robolectric's paused looper, SystemClock.sleep moves the fake clock instead of
        // waiting. idle() then runs the work that became due; for example, advance(1500) runs
        // tasks posted with delays up to 1.5 s.
        SystemClock.sleep(millis);
        idle();
    }
}

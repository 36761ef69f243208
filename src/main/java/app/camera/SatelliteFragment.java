/*
 * Shows a dish position and a target position, each fed by GPS fixes, typed coordinates or a typed
 * place name, and derives the distance and heading from dish to target. The positions live in
 * three two-element arrays (index 0 dish, index 1 target). updateResults copies them into
 * MyApplication, repaints every field and may start a reverse address lookup. GpsLocationListener
 * writes each fix only into unlocked positions and keeps running fix counters that drive the field
 * colours. onCreateView must run first because it binds the views, creates the listeners and picks
 * the status-listener style by API level; onResume registers location updates, and onPause and
 * onStop remove them. Two AsyncTasks geocode on a background thread, one from coordinates to an
 * address line and one from a typed place to coordinates, and apply the result to the fields in
 * onPostExecute.
 */
package app.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.core.content.ContextCompat;
import satellites.LocationSettings;

import java.util.List;
import java.util.Locale;

import mellalor.com.satelliteestimator.R;
import mellalor.com.satelliteestimator.data.MyApplication;

/**
 * State is kept in public fields that the inner listener and task classes read and write directly,
 * so every view field must be bound in onCreateView before any listener or task can run.
 */
public class SatelliteFragment extends Fragment implements DishLifecycle
{
    /**
     * Set in onCreateView by casting the activity's application context; it holds the stored
     * positions, lock flags and display options.
     */
    public MyApplication app;

    public Context context;
    public FragmentActivity activity;

    public TextView dateTimeView;
    public EditText editDishLat, editDishLon, editTgtLat, editTgtLon, editDistance, editHeading;
    public EditText dishAddressEdit, tgtAddressEdit, accuracyEdit;
    /**
     * Stays null until onCreateView asks for the location service, which is why the stop, pause
     * and reset code checks it first.
     */
    public LocationManager locationManager;
    public CheckBox lockTarget, lockDish;
    /**
     * Minimum interval in milliseconds passed to requestLocationUpdates in onResume.
     */
    public final long minTimeMs = 1000;
    /**
     * online is re-read from app.isNetworkConnected at most entry points and gates every address
     * lookup. gpsAvailable becomes true only when the provider list contains the GPS provider.
     */
    public boolean online = false, gpsAvailable = false;
    public long lastGnssTime = 0, lastFixTime = 0;
    public GpsLocationListener gpsLocationListener;
    public GpsStatusListener gpsStatusListener;

    /**
     * Index 0 is the dish and index 1 the target in all three arrays; updateResults, applyLocation
     * and the tasks all rely on this layout.
     */
    public final double[] latitudes = new double[]{0.0, 0.0}, longitudes = new double[]{0.0, 0.0}, altitudes = new double[]{0.0, 0.0};
    /**
     * Starts at 10000, is replaced in onCreateView by the stored preference, then by each fix's
     * reported accuracy. It sets the distance colour thresholds in updateResults.
     */
    public double accuracyLimit = 10000;

    /**
     * Shown in the status line on each fix; the reset button sets both to 0.
     */
    public int gpsSatsInView = 0, gpsSatsTotal = 0;

    /**
     * The counters are reset to 0 on resume and provider enable, and set to -1 when the provider
     * is disabled; a negative dishFixCount makes updateResults paint distance and heading cyan.
     */
    public int fixCount = 0, dishFixCount = 0, tgtFixCount = 0;
    /**
     * gpsActive is true between provider enable and disable and on each fix. It decides whether
     * unlocked fields with no fix count are painted red or in their own colour.
     */
    public boolean hasFix = false, gpsActive = false;

    /**
     * Created only on API N or later, and only when a location permission is granted. Whether it
     * exists selects the newer register and unregister path in start and stop.
     */
    public GnssStatusCallback gnssStatusListener;

    // Backward compatibility
    @SuppressWarnings("deprecation")
    public final void stopGpsListening() {
        // On API N or later with a GNSS callback, unregister it and return so the legacy removal
        // below is skipped; otherwise fall through to the legacy listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (gnssStatusListener != null) {
                if (locationManager != null) {
                    locationManager.unregisterGnssStatusCallback(gnssStatusListener);
                }
                return;
            }
        }
        // Reached below API N or when no GNSS callback was created; either listener can still be
        // null when onCreateView returned early without permission.
        if (locationManager != null) {
            if (gpsStatusListener != null) {
                locationManager.removeGpsStatusListener(gpsStatusListener);
            }
        }
    }
    /**
     * Pushes both positions and the accuracy to MyApplication, repaints the fields, recomputes
     * distance and heading, and may start an address lookup. lookupTag names it ("DSH", "TGT" or
     * "BTH"); an empty string starts none.
     */
    public final void updateResults(int targetFixes, int dishFixes, String lookupTag)  {
        double tx, rx, ty, ry, distance, heading;
        int color;
        // Both positions and the accuracy go to the shared application object before any repaint,
        // so its stored values match the arrays after every call.
        app.setLocation(latitudes[0], longitudes[0], altitudes[0]);
        app.setAccuracy(accuracyLimit);
        app.altitudes[1] = altitudes[1];
        app.latitudes[1] = latitudes[1];
        app.longitudes[1] = longitudes[1];
        app.altitudes[0] = altitudes[0];
        app.latitudes[0] = latitudes[0];
        app.longitudes[0] = longitudes[0];
        // A locked field's text is left as it is, so a typed value is not overwritten by the array
        // value.
        updateTargetFields(targetFixes, app.lockTarget);
        if (!app.lockTarget) {
            editTgtLat.setText(String.valueOf(truncateTo6Decimals(latitudes[1])));
            editTgtLon.setText(String.valueOf(truncateTo6Decimals(longitudes[1])));
        }
        updateDishFields(dishFixes, app.lockDish);
        if (!app.lockDish) {
            editDishLat.setText(String.valueOf(truncateTo6Decimals(latitudes[0])));
            editDishLon.setText(String.valueOf(truncateTo6Decimals(longitudes[0])));
        }
        // The accuracy is shown truncated to an int, e.g. 12.9 shows as 12.
        accuracyEdit.setText(String.valueOf((int) (accuracyLimit)));

        // Distance from dish to target (equirectangular approximation)
        rx = Math.toRadians((latitudes[1] - latitudes[0]));
        // ry is the mean latitude in degrees; its cosine shrinks the longitude difference to match
        // the shorter east-west distance away from the equator.
        ry = (latitudes[1] + latitudes[0]) * 0.5;
        tx = Math.toRadians(((longitudes[1] - longitudes[0])) * Math.cos(Math.toRadians(ry)));
        // The angle in radians times the equatorial radius in metres gives metres. Example: dish
        // (0, 0) and target (0.001, 0) give rx ≈ 1.745e-5 and tx = 0, so distance ≈ 111.3 m.
        distance = Math.sqrt(rx * rx + tx * tx) * 6.378137E06;

        // Initial bearing from dish to target
        tx = Math.toRadians((longitudes[1] - longitudes[0])) ;
        ty = Math.cos(Math.toRadians((latitudes[1]))) * Math.sin(tx);
        rx = Math.cos(Math.toRadians((latitudes[0]))) * Math.sin(Math.toRadians((latitudes[1])));
        ry = Math.sin(Math.toRadians((latitudes[0]))) * Math.cos(Math.toRadians((latitudes[1]))) * Math.cos(tx);
        // atan2 returns -180 to 180 degrees; adding 360 and taking the remainder maps it to 0 up
        // to 360. Examples from dish (0, 0): target (0.001, 0) gives ty = 0 and a positive
        // denominator, so 0 (north); target (0, 0.001) gives rx - ry = 0 and ty > 0, so 90 (east);
        // a raw -90 becomes 270.
        heading = (Math.toDegrees(Math.atan2(ty, rx - ry)) + 360) % 360;
        app.setHeading(heading);
        // Both values are truncated, not rounded, to two decimals: 123.4567 becomes (int) 12345.67
        // = 12345, shown as 123.45.
        editHeading.setText(String.valueOf((int) (heading * 100) / 100.0 ));
        editDistance.setText(String.valueOf((int) (distance * 100) / 100.0 ));
        // Cyan only after the provider was disabled. Otherwise, with accuracyLimit 10: distance 40
        // is above 10 and above 30, so green; 25 fails the 30 test but is above 5 and 20, so
        // yellow; 15 is red.
        if (dishFixCount < 0) {
            color = Color.CYAN;
            editDistance.setBackgroundColor(color);
            editHeading.setBackgroundColor(color);
        }
        else if (distance > 10 && distance > (accuracyLimit * 3) ) {
            color = Color.GREEN;
            editDistance.setBackgroundColor(color);
            editHeading.setBackgroundColor(color);
        }
        else if (distance > 5 && distance > (accuracyLimit * 2) ) {
            color = Color.YELLOW;
            editDistance.setBackgroundColor(color);
            editHeading.setBackgroundColor(color);
        }
        else {
            color = Color.RED;
            editDistance.setBackgroundColor(color);
            editHeading.setBackgroundColor(color);
        }
        // Address visibility follows app.showStreetCity on every call, so a changed setting shows
        // up at the next repaint.
        if (app.showStreetCity) {
            tgtAddressEdit.setVisibility(View.VISIBLE);
            dishAddressEdit.setVisibility(View.VISIBLE);
        }
        else {
            tgtAddressEdit.setVisibility(View.GONE);
            dishAddressEdit.setVisibility(View.GONE);
        }
        // Lookups need a network connection as well as the street and city display; otherwise the
        // address fields keep their text.
        if (online && app.showStreetCity) {
            if (!lookupTag.contentEquals("")) {
                new AddressLookupTask().execute(lookupTag);
            }
        }
    }

    /**
     * Reverse geocodes one position into an address line. Field initialisers run when the task is
     * created, so addr starts as the street and city placeholder string, and tgt records which
     * address field or fields onPostExecute updates.
     */
    public final class AddressLookupTask extends AsyncTask<String, Void, Long>
    {
        public String addr = getResources().getString(R.string.txt_street_city);
        public int tgt = 0;
        public boolean success = false;
        @SuppressLint("DefaultLocale")
        @Override
        public final Long doInBackground(String... passed) {
            // Runs off the UI thread and always returns null; the result travels in addr, tgt and
            // success instead.
            try {
                if (!app.showStreetCity) {
                    return null;
                }
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                // Tag mapping: "BTH" gives -1 (both fields), "DSH" gives 0 (dish), and any other
                // tag, such as "TGT", gives 1 (target).
                boolean both = passed[0].contentEquals("BTH");
                if (both) {
                    tgt = -1;
                }
                else if (passed[0].contentEquals("DSH")) {
                    tgt = 0;
                }
                else {
                    tgt = 1;
                }
                double lon, lat;
                // "BTH" is only requested when neither position is locked, and then the listener
                // has written the same fix to both indexes, so one lookup of the target position
                // serves both fields.
                if (both) {
                    lat = latitudes[1];
                    lon = longitudes[1];
                }
                else  if (passed[0].contentEquals("DSH")) {
                    lat = latitudes[0];
                    lon = longitudes[0];
                }
                else {
                    lat = latitudes[1];
                    lon = longitudes[1];
                }
                // Asks for at most one result; the call blocks this background thread while it
                // works.
                List<Address> addrs = geocoder.getFromLocation(lat, lon, 1);
                if (addrs != null) {
                    if (addrs. size() > 0) {
                        Address address = addrs.get(0);
                        // The address lines are joined with commas and no spaces, e.g. lines "1
                        // Main St" and "Springfield" become "1 Main St,Springfield".
                        int lastLine = address.getMaxAddressLineIndex();
                        addr = address.getAddressLine(0);
                        if (lastLine > 0) {
                            for (int j = 1; j <= lastLine; ++j) {
                                addr = addr.concat("," + address.getAddressLine(j));
                            }
                        }
                       success = true;
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        public final void onPostExecute(Long result) {
            // Runs on the UI thread. Failure paints the chosen fields red and keeps their text;
            // success writes the same addr into each chosen field.
            if (!success) {
                if (tgt == -1) {
                    dishAddressEdit.setBackgroundColor(Color.RED);
                    tgtAddressEdit.setBackgroundColor(Color.RED);
                }
                else if (tgt == 0) {
                    dishAddressEdit.setBackgroundColor(Color.RED);
                }
                else {
                    tgtAddressEdit.setBackgroundColor(Color.RED);
                }
            }
            else {
                if (tgt == 0 || tgt == -1) {
                    dishAddressEdit.setText(addr);
                }
                if (tgt == 1 || tgt == -1) {
                    tgtAddressEdit.setText(addr);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    public final void startGpsListening() {
        // The legacy listener is used below API N, or when no GNSS callback exists. The newer path
        // needs the fine location permission and registers nothing without it; coarse permission
        // alone is not enough here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || gnssStatusListener == null) {
            locationManager.addGpsStatusListener(gpsStatusListener);
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.registerGnssStatusCallback(gnssStatusListener);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void onResume()
    {
        super.onResume();
        try {
            online = app.isNetworkConnected();
            // Counters restart at 0 on each resume, so fix colours build up again from red.
            dishFixCount = tgtFixCount = fixCount = 0;
            // controls whether we see or not
            dishAddressEdit.setVisibility(app.showStreetCity ? View.VISIBLE : View.GONE);
            tgtAddressEdit.setVisibility(app.showStreetCity ? View.VISIBLE : View.GONE);
            if (gpsAvailable) {
                // Returns before registering anything only when both permissions are missing;
                // either one lets registration go ahead.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // A minimum distance of 0 means fixes arrive on the time interval alone, even when
                // the device has not moved.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs, 0, gpsLocationListener);
                startGpsListening();
                // Get last known location if possible
                Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (loc != null) {
                    applyLocation(loc);
                    updateResults(0, 0, "");
                }
                // Two separate lookups are started so that each address field is resolved from its
                // own position.
                if (online && app.showStreetCity) {
                    new AddressLookupTask().execute("DSH");
                    new AddressLookupTask().execute("TGT");
                }
            }
        }
        catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onNetworkChanged() {
        // Refreshes connectivity and address visibility only; it starts no lookups.
        online = app.isNetworkConnected();
        dishAddressEdit.setVisibility(app.showStreetCity ? View.VISIBLE : View.GONE);
        tgtAddressEdit.setVisibility(app.showStreetCity ? View.VISIBLE : View.GONE);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity, context and app must be set first because all later steps use them.
        activity = getActivity();
        context = getContext();
        app = (MyApplication)activity.getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_1, container, false);
        // Keeps the soft keyboard hidden when the screen opens; input is enabled field by field on
        // touch.
        activity.getWindow().setSoftInputMode(WindowManager. LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Preferences are stored in Antenna Location object
        LocationSettings pref = app.getAntenna();
        // Positions come from the application's stored values, so they survive the fragment being
        // recreated.
        latitudes[0] = app.latitudes[0];
        longitudes[0] = app.longitudes[0];
        altitudes[0] = app.altitudes[0];
        latitudes[1] = app.latitudes[1];
        longitudes[1] = app.longitudes[1];
        altitudes[1] = app.altitudes[1];
        accuracyLimit = pref.accuracy;

        online = app.isNetworkConnected();

        dateTimeView = view.findViewById(R.id.txtDateTimeAndProvider);
        editDishLat = view.findViewById(R.id.editLatitudeDish);
        editDishLon = view.findViewById(R.id.editLongitudeDish);
        accuracyEdit = view.findViewById(R.id.editAccuracy);
        editDishLon.setSingleLine();
        editDishLat.setSingleLine();
        accuracyEdit.setSingleLine();
        // The coordinate and accuracy fields start with input disabled; a touch enables input and
        // the editor action disables it again. The input type accepts signed decimals such as
        // -33.5.
        app.setTextInputEnabled(editDishLat, false);
        app.setTextInputEnabled(editDishLon, false);
        app.setTextInputEnabled(accuracyEdit, false);
        editDishLon.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editDishLat.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        accuracyEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editHeading = view.findViewById(R.id.editHeading);
        editDistance = view.findViewById(R.id.editDistance);
        app.setTextInputEnabled(editHeading, false);
        app.setTextInputEnabled(editDistance, false);

        lockTarget = view.findViewById(R.id.buttonLockTarget);
        lockDish = view.findViewById(R.id.buttonLockDish);
        editTgtLat = view.findViewById(R.id.editLatitudeTgt);
        editTgtLon = view.findViewById(R.id.editLongitudeTgt);
        editTgtLon.setSingleLine();
        editTgtLat.setSingleLine();
        editDistance.setSingleLine();
        editHeading.setSingleLine();
        app.setTextInputEnabled(editTgtLat, false);
        app.setTextInputEnabled(editTgtLon, false);
        editTgtLon.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editTgtLat.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // The check boxes are set before their listeners are attached, so restoring the saved
        // flags does not trigger the listeners.
        lockTarget.setChecked(app.lockTarget);
        lockDish.setChecked(app.lockDish);

        editDistance.setTextColor(Color.BLACK);
        editHeading.setTextColor(Color.BLACK);

        lockTarget.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton cb, boolean onOrOff) {
                // The flag is stored in the application first; a fix count of -1 then repaints the
                // fields in their locked (white) or idle colours without a fix colour.
                app.lockTarget = onOrOff;
                updateTargetFields(-1, onOrOff);
            }
        });

        lockDish.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton cb, boolean onOrOff) {
                app.lockDish = onOrOff;
                updateDishFields(-1, onOrOff);
            }
        });

        dishAddressEdit = view.findViewById(R.id.editStreetCityDish);
        // Pressing the editor action forward-geocodes the dish text when it is non-empty, the
        // device is online and addresses are shown. When offline it shows the no-internet message
        // on red. Input is then disabled again; returning false leaves the event to the default
        // handling.
        dishAddressEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                online = app.isNetworkConnected();
                if (dishAddressEdit.getText().length() > 0 && online && app.showStreetCity) {
                    new PlaceSearchTask().execute(dishAddressEdit.getText().toString(), "DSH");
                }
                else if (!online) {
                    dishAddressEdit.setText(R.string.txt_no_internet);
                    dishAddressEdit.setBackgroundColor(Color.RED);
                }
                app.setTextInputEnabled(dishAddressEdit, false);
                return false;
            }
        });
        // Returning false lets the touch reach the EditText as well, so it still takes focus after
        // input is enabled.
        dishAddressEdit.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                app.setTextInputEnabled(dishAddressEdit, true);
                return false;
            }
        });

        dishAddressEdit.setVisibility(app.showStreetCity ? View.VISIBLE : View.GONE);

        tgtAddressEdit = view.findViewById(R.id.editStreetCityTgt);
        tgtAddressEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                online = app.isNetworkConnected();
                if (tgtAddressEdit.getText().length() > 0 && online && app.showStreetCity) {
                    new PlaceSearchTask().execute(tgtAddressEdit.getText().toString(), "TGT");
                }
                else if (!online) {
                    tgtAddressEdit.setText(R.string.txt_no_internet);
                    tgtAddressEdit.setBackgroundColor(Color.RED);
                }
                app.setTextInputEnabled(tgtAddressEdit, false);
                return false;
            }
        });
        tgtAddressEdit.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                app.setTextInputEnabled(tgtAddressEdit, true);
                return false;
            }
        });

        tgtAddressEdit.setVisibility(app.showStreetCity ? View.VISIBLE : View.GONE);

        editDishLat.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Empty text keeps the previous value; text that does not parse, or a latitude beyond ±90, sets 0.
                if (editDishLat.getText().length() > 0) {
                    try {
                        latitudes[0] = (Double.parseDouble(editDishLat.getText().toString()));
                    }
                    catch (Exception ex) {
                        latitudes[0] = 0;
                    }
                    if (latitudes[0] > 90 || latitudes[0] < -90) {
                        latitudes[0] = 0;
                    }
                }
                // The "DSH" tag starts a reverse lookup for the new dish position. When the dish
                // is unlocked, updateResults also rewrites this field with the 6-decimal value.
                updateResults(-1, -1,  "DSH");
                return false;
            }
        });
        editDishLat.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                app.setTextInputEnabled(editDishLat, true);
                return false;
            }
        });

        editDishLon.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Same rule as latitude: empty text keeps the value and unparsable text sets 0.
                // Parsed values go through MyApplication.wrapDegrees before being stored.
                if (editDishLon.getText().length() > 0) {
                    try {
                        longitudes[0] = MyApplication.wrapDegrees(Double.parseDouble(editDishLon.getText().toString()));
                    }
                    catch (Exception ex) {
                        longitudes[0] = 0;
                    }
                }
                // When the dish is unlocked, the field is rewritten with the wrapped, truncated
                // value, so a typed 190 shows as whatever wrapDegrees produced.
                updateResults(-1, -1, "DSH");
                return false;
            }
        });
        editDishLon.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                app.setTextInputEnabled(editDishLon, true);
                return false;
            }
        });

        editTgtLat.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Empty text keeps the target latitude; unparsable text, or a latitude beyond ±90, sets 0.
                if (editTgtLat.getText().length() > 0) {
                    try {
                        latitudes[1] = (Double.parseDouble(editTgtLat.getText().toString()));
                    }
                    catch (Exception ex) {
                        latitudes[1] = 0;
                    }
                    if (latitudes[1] > 90 || latitudes[1] < -90) {
                        latitudes[1] = 0;
                    }
                }
                // The "TGT" tag makes the lookup read index 1, the target position.
                updateResults(-1, -1,  "TGT");
                return false;
            }
        });
        editTgtLat.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                app.setTextInputEnabled(editTgtLat, true);
                return false;
            }
        });

        editTgtLon.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Mirrors the dish longitude handler for index 1: empty text keeps the value,
                // unparsable text sets 0, and parsed values are wrapped.
                if (editTgtLon.getText().length() > 0) {
                    try {
                        longitudes[1] = MyApplication.wrapDegrees(Double.parseDouble(editTgtLon.getText().toString()));
                    }
                    catch (Exception ex) {
                        longitudes[1] = 0;
                    }
                }
                updateResults(-1, -1,  "TGT");
                return false;
            }
        });
        editTgtLon.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                app.setTextInputEnabled(editTgtLon, true);
                return false;
            }
        });
        final Button resetGPS = view.findViewById(R.id.buttonGpsFix);
        // Asks the "gps" provider to drop its aiding data and zeroes the satellite and fix
        // counters, so the fix colours build up again from red. Nothing happens until the location
        // service is known.
        resetGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (locationManager != null) {
                    locationManager.sendExtraCommand("gps", "delete_aiding_data", null);
                    gpsSatsTotal = gpsSatsInView = dishFixCount = tgtFixCount = 0;
                }
            }
        });

        // The fields are filled from the copied positions and repainted with no lookup tag, before
        // the location service is queried.
        editTgtLat.setText(String.valueOf(truncateTo6Decimals(latitudes[1])));
        editTgtLon.setText(String.valueOf(truncateTo6Decimals(longitudes[1])));
        editDishLat.setText(String.valueOf(truncateTo6Decimals(latitudes[0])));
        editDishLon.setText(String.valueOf(truncateTo6Decimals(longitudes[0])));
        updateResults(-1, -1, "");

        // Check there is a GPS Provider
        locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            List<String> providers = locationManager.getAllProviders();
            if (providers != null) {
                gpsAvailable = providers.contains(LocationManager.GPS_PROVIDER);
            }
        }
        if (gpsAvailable)  {
            // Calling onProviderEnabled directly zeroes the counters, sets gpsActive and repaints
            // before any real callback.
            gpsLocationListener = this.new GpsLocationListener();
            gpsLocationListener.onProviderEnabled("");
            // Without a location permission the fields are left for manual entry
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // All coordinate and address fields become editable and the listener is dropped,
                // so the screen works for typed positions only.
                dateTimeView.setText(R.string.txt_no_gps_available);
                editDishLat.setEnabled(true);
                editDishLon.setEnabled(true);
                editTgtLat.setEnabled(true);
                editTgtLon.setEnabled(true);
                dishAddressEdit.setEnabled(true);
                tgtAddressEdit.setEnabled(true);
                gpsLocationListener = null;
                online = app.isNetworkConnected();
                return view;
            }
            // Timestamps are zeroed and one status listener style is created, each constructed
            // with this fragment: a GNSS callback on API N or later, the legacy listener below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                lastGnssTime = 0;
                lastFixTime = 0;
                gnssStatusListener = new GnssStatusCallback(this);
            }
            else {
                lastGnssTime = 0;
                lastFixTime = 0;
                gpsStatusListener = new GpsStatusListener(this);
            }

            // Only status listening starts here; location updates themselves are requested in
            // onResume.
            startGpsListening();

            // Get last known location if possible
            Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc != null) {
                applyLocation(loc);
                updateResults(0, 0, "");
            }
            // Shown until the first fix replaces the status line.
            dateTimeView.setText(R.string.txt_waiting_for_gps);
        }
        else  {
            // No GPS provider: same manual-entry setup as the branch without permission.
            dateTimeView.setText(R.string.txt_no_gps_available);
            editDishLat.setEnabled(true);
            editDishLon.setEnabled(true);
            editTgtLat.setEnabled(true);
            editTgtLon.setEnabled(true);
            dishAddressEdit.setEnabled(true);
            tgtAddressEdit.setEnabled(true);
            gpsLocationListener = null;
            online = app.isNetworkConnected();
            return view;
        }
        // Reached only when a GPS provider exists and a permission is granted.
        online = app.isNetworkConnected();
        return view;
    }

    // Copies the location into unlocked positions, locked ones take the stored values
    public final void applyLocation(Location loc) {
        // The check boxes decide, not the app flags. A locked position reloads the application's
        // stored coordinates with altitude 0. When both are unlocked, both positions take the same
        // fix.
        if (lockTarget.isChecked()) {
            latitudes[1] = app.latitudes[1];
            longitudes[1] = app.longitudes[1];
            altitudes[1] = 0;
        }
        else {
            latitudes[1] = loc.getLatitude();
            longitudes[1] = loc.getLongitude();
            if (loc.hasAltitude()) {
                altitudes[1] = loc.getAltitude();
            }
            else {
                altitudes[1] = 0;
            }
        }
        if (lockDish.isChecked()) {
            latitudes[0] = app.latitudes[0];
            longitudes[0] = app.longitudes[0];
            altitudes[0] = 0;
        }
        else {
            latitudes[0] = loc.getLatitude();
            longitudes[0] = loc.getLongitude();
            if (loc.hasAltitude()) {
                altitudes[0] = loc.getAltitude();
            }
            else {
                altitudes[0] = 0;
            }
        }
    }

    /**
     * The coordinate fields are enabled only while locked, so only a locked position takes typed
     * coordinates. Unlocked with fixes 8 or more gives green, 3 to 7 yellow and 0 to 2 red. Locked
     * gives white with black text. A negative count while unlocked gives red when GPS is active,
     * otherwise the dish colour.
     */
    public final void updateDishFields(int fixes, boolean locked) {
        Log.d("LocAct", "setEditLatLongDish   " + locked + " " + tgtFixCount + " " + fixes);
        editDishLat.setEnabled(locked);
        editDishLon.setEnabled(locked);
        // The dish colour resource backs the address field and the idle, unlocked state.
        final int newColor = editDishLat.getResources().getColor(R.color.colorDish);

        if (!locked && (fixes >= 0)) {
            if (fixes > 7) {
                editDishLat.setBackgroundColor(Color.GREEN);
                editDishLon.setBackgroundColor(Color.GREEN);
                editDishLat.setTextColor(Color.BLACK);
                editDishLon.setTextColor(Color.BLACK);
            } else if (fixes > 2) {
                editDishLat.setBackgroundColor(Color.YELLOW);
                editDishLon.setBackgroundColor(Color.YELLOW);
                editDishLat.setTextColor(Color.BLACK);
                editDishLon.setTextColor(Color.BLACK);
            } else {
                editDishLat.setBackgroundColor(Color.RED);
                editDishLon.setBackgroundColor(Color.RED);
                editDishLat.setTextColor(Color.WHITE);
                editDishLon.setTextColor(Color.WHITE);
            }

            dishAddressEdit.setBackgroundColor(newColor);
            dishAddressEdit.setTextColor(Color.WHITE);
        } else if (locked) {
            editDishLat.setBackgroundColor(Color.WHITE);
            editDishLon.setBackgroundColor(Color.WHITE);
            dishAddressEdit.setBackgroundColor(Color.WHITE);
            editDishLat.setTextColor(Color.BLACK);
            editDishLon.setTextColor(Color.BLACK);
            dishAddressEdit.setTextColor(Color.BLACK);
        }
        else {
            if (gpsActive) {
                editDishLat.setBackgroundColor(Color.RED);
                editDishLon.setBackgroundColor(Color.RED);
            }
            else {
                editDishLat.setBackgroundColor(newColor);
                editDishLon.setBackgroundColor(newColor);
            }
            dishAddressEdit.setBackgroundColor(newColor);
            editDishLat.setTextColor(Color.WHITE);
            editDishLon.setTextColor(Color.WHITE);
            dishAddressEdit.setTextColor(Color.WHITE);
        }
    }

    /**
     * Same colour rules as updateDishFields, for the target fields and the target colour resource.
     */
    public final void updateTargetFields(int fixes, boolean locked) {
        editTgtLat.setEnabled(locked);
        editTgtLon.setEnabled(locked);
        final int newColor = editTgtLat.getResources().getColor(R.color.colorTgt);

        if (!locked && (fixes >= 0)) {
            if (fixes > 7) {
                editTgtLat.setBackgroundColor(Color.GREEN);
                editTgtLon.setBackgroundColor(Color.GREEN);
                editTgtLat.setTextColor(Color.BLACK);
                editTgtLon.setTextColor(Color.BLACK);
            } else if (fixes > 2) {
                editTgtLat.setBackgroundColor(Color.YELLOW);
                editTgtLon.setBackgroundColor(Color.YELLOW);
                editTgtLat.setTextColor(Color.BLACK);
                editTgtLon.setTextColor(Color.BLACK);
            } else {
                editTgtLat.setBackgroundColor(Color.RED);
                editTgtLon.setBackgroundColor(Color.RED);
                editTgtLat.setTextColor(Color.WHITE);
                editTgtLon.setTextColor(Color.WHITE);
            }
            tgtAddressEdit.setBackgroundColor(newColor);
            tgtAddressEdit.setTextColor(Color.WHITE);

        } else if (locked) {
            editTgtLat.setBackgroundColor(Color.WHITE);
            editTgtLon.setBackgroundColor(Color.WHITE);
            tgtAddressEdit.setBackgroundColor(Color.WHITE);
            editTgtLat.setTextColor(Color.BLACK);
            editTgtLon.setTextColor(Color.BLACK);
            tgtAddressEdit.setTextColor(Color.BLACK);
        }
        else {
            if (gpsActive) {
                editTgtLat.setBackgroundColor(Color.RED);
                editTgtLon.setBackgroundColor(Color.RED);
            }
            else {
                editTgtLat.setBackgroundColor(newColor);
                editTgtLon.setBackgroundColor(newColor);
            }
            tgtAddressEdit.setBackgroundColor(newColor);
            editTgtLat.setTextColor(Color.WHITE);
            editTgtLon.setTextColor(Color.WHITE);
            tgtAddressEdit.setTextColor(Color.WHITE);
        }
    }


    /**
     * Truncates toward zero at six decimals: 12.3456789 becomes 12345678 and then 12.345678, and
     * -1.2345678 becomes -1.234567. Any coordinate up to ±180 times 1e6 fits in an int.
     */
    public final double truncateTo6Decimals(double x) {
        int d = (int) (x * 1000000);
        return d / 1000000.0;
    }

    @Override
    public final void onPause()
    {
        // Input is disabled on all six editable fields, and the status and location listeners are
        // removed, so no callback touches the views while paused.
        super.onPause();
        online = app.isNetworkConnected();
        app.setTextInputEnabled(editDishLat, false);
        app.setTextInputEnabled(editDishLon, false);
        app.setTextInputEnabled(editTgtLat, false);
        app.setTextInputEnabled(editTgtLon, false);
        app.setTextInputEnabled(dishAddressEdit, false);
        app.setTextInputEnabled(tgtAddressEdit, false);
        // remove the GPS listeners
        try {
            if (locationManager != null) {
                stopGpsListening();
                locationManager.removeUpdates(gpsLocationListener);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        try {
            // Application state is saved first; the listeners are then removed as in onPause.
            app.saveState(true);
            // remove the GPS listeners
            if (locationManager != null) {
                stopGpsListening();
                locationManager.removeUpdates(gpsLocationListener);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives fixes, writes them into the unlocked positions, updates the counters and repaints.
     */
    public final class GpsLocationListener implements LocationListener {
        public boolean alternate = true;
        @SuppressLint("SetTextI18n")
        @Override
        public final void onLocationChanged(Location loc) {
            if (loc != null) {
                gpsActive = true;
                // alternate starts true and flips on each fix, so lookups run on the 2nd, 4th, 6th
                // fix and so on, halving geocoder calls.
                alternate = !alternate;
                fixCount++;
                dateTimeView.setText("Loc on " + gpsSatsInView + " of " + gpsSatsTotal + " GpsSats, count:" + fixCount);
                // Truncate latitude and longitude to remove jitter
                double lat = truncateTo6Decimals(loc.getLatitude());
                double lon = truncateTo6Decimals(loc.getLongitude());
                if (!lockTarget.isChecked()) {
                    // In the target branch dishFixCount counts steady fixes. Example: the previous
                    // target is 45.123456 and the new one 45.123458, a difference of 0.000002, so
                    // the count goes up; 45.123460 differs by 0.000004, so it drops by one and
                    // never below 0.
                    if (Math.abs(latitudes[1] - lat) < 0.000003 && Math.abs(longitudes[1] - lon) < 0.000003) {
                        ++dishFixCount;
                    } else {
                        dishFixCount -= 1;
                        if (dishFixCount < 0) {
                            dishFixCount = 0;
                        }
                    }
                    latitudes[1] = lat;
                    longitudes[1] = lon;
                    if (loc.hasAltitude()) {
                        altitudes[1] = loc.getAltitude();
                    } else {
                        altitudes[1] = 0;
                    }
                    // If the dish is also unlocked, one "BTH" lookup covers both fields; otherwise
                    // only the target is looked up.
                    if (online && app.showStreetCity && alternate) {
                        if (!lockDish.isChecked()) {
                            new AddressLookupTask().execute("BTH");
                        }
                        else {
                            new AddressLookupTask().execute("TGT");
                        }
                    }
                }
                if (!lockDish.isChecked()) {
                    if (!lockTarget.isChecked()) {
                        // With both unlocked both positions take the same fix, so the counters are
                        // kept equal rather than compared again.
                        tgtFixCount = dishFixCount;
                    } else if (Math.abs(latitudes[0] - lat) < 0.000003 && Math.abs(longitudes[0] - lon) < 0.000003) {
                        ++tgtFixCount;
                    } else {
                        tgtFixCount -= 1;
                        if (tgtFixCount < 0) {
                            tgtFixCount = 0;
                        }
                    }

                    latitudes[0] = lat;
                    longitudes[0] = lon;
                    if (loc.hasAltitude()) {
                        altitudes[0] = loc.getAltitude();
                    } else {
                        altitudes[0] = 0;
                    }
                    // A dish-only lookup is needed only when the target is locked; otherwise the
                    // "BTH" lookup above already covers the dish.
                    if (online && app.showStreetCity && alternate) {
                        if (lockTarget.isChecked()) {
                            new AddressLookupTask().execute("DSH");
                        }
                    }
                }
                // Runs when at least one position is unlocked. An accuracy below 10 adds one to
                // both counters, e.g. a steady fix at 4.5 raises dishFixCount by 2 per fix.
                // dishFixCount, built in the target branch, colours the target fields;
                // tgtFixCount, built in the dish branch, colours the dish fields.
                if (!lockDish.isChecked() || !lockTarget.isChecked()) {
                    if (loc.hasAccuracy()) {
                        accuracyLimit = loc.getAccuracy();
                        if (accuracyLimit < 10.0) {
                            tgtFixCount++;
                            dishFixCount++;
                        }
                    }
                    updateResults(dishFixCount, tgtFixCount, "");
                    hasFix = true;
                }
            }
        }
		@Override
        public final void onProviderDisabled(String provider) {
            // A count of -1 makes distance and heading cyan. With gpsActive already false,
            // unlocked coordinates show their own colour instead of red.
            dishFixCount = tgtFixCount = -1;
            gpsActive = false;
            dateTimeView.setText(R.string.txt_gps_disabled);
            updateResults(dishFixCount, tgtFixCount, "");
		}

		@Override
        public final void onProviderEnabled(String provider) {
            // Counters restart at 0 and gpsActive is set, so unlocked coordinates show red until
            // fixes build up.
            dishFixCount = tgtFixCount = 0;
            gpsActive = true;
            updateResults(0, 0, "");
		}

		@Override
        public final void onStatusChanged(String provider, int status, Bundle extra) {
		}
    }

    /**
     * Forward geocodes a typed place name into coordinates for the dish or the target. params[0]
     * is the query and params[1] the tag.
     */
    public final class PlaceSearchTask extends AsyncTask<String, Void, Long>
    {

        public boolean success = false;
        public int index = 0;
        @Override
        public final Long doInBackground(String... params)
        {
            Address addr;
            try {
                if (!app.showStreetCity) {
                    return null;
                }
                // "DSH" selects index 0; any other tag selects index 1.
                if (params[1].contentEquals("DSH")) {
                    index = 0;
                }
                else {
                    index = 1;
                }
                Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                List<Address> addrs;
                // Asks for at most one match; the call blocks this background thread.
                addrs = geocoder.getFromLocationName(params[0], 1);
                if (addrs.size() > 0) {
                    addr = addrs.get(0);
                } else {
                    // Views may only be changed on the UI thread, so the red tint is posted there.
                    // success stays false, so onPostExecute also sets a red background on the same
                    // field.
                    final EditText field = (index == 0) ? dishAddressEdit : tgtAddressEdit;
                    activity.runOnUiThread(() -> field.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY));
                    return null;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }

            try {
                // Each coordinate is copied only when the address has it; a missing value keeps
                // the previous one.
                if (addr.hasLatitude()) {
                    latitudes[index] = (addr.getLatitude());
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }

            try {
                if (addr.hasLongitude()) {
                    longitudes[index] = (addr.getLongitude());
                }
                // A place search carries no height, so the altitude is reset to 0.
                altitudes[index] = 0;
                app.setLocation(latitudes[index], longitudes[index], 0);
                success = true;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public final void onPostExecute(Long result)
        {
            // Runs on the UI thread; failure paints the chosen address field red.
            if (!success) {
                if (index == 0) {
                    dishAddressEdit.setBackgroundColor(Color.RED);
                }
                else {
                    tgtAddressEdit.setBackgroundColor(Color.RED);
                }
            }
            else {
                if (index == 0) {
                    editDishLat.setText(String.valueOf(MyApplication.truncateTo6Decimals(latitudes[0])));
                    editDishLon.setText(String.valueOf(MyApplication.truncateTo6Decimals(longitudes[0])));
                }
                else {
                    editTgtLat.setText(String.valueOf(MyApplication.truncateTo6Decimals(latitudes[1])));
                    editTgtLon.setText(String.valueOf(MyApplication.truncateTo6Decimals(longitudes[1])));
                }
                // will update with new location and place in text
                updateResults(-1, -1, "");
                // Truncates to an int, e.g. 12.37 becomes (int) 123.7 = 123, then 12.3, and is
                // shown as 12.
                accuracyEdit.setText(String.valueOf((int) ((int) (accuracyLimit * 10) / 10.0)));
            }
        }
    }
}

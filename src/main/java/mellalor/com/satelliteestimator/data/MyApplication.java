package mellalor.com.satelliteestimator.data;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import satellites.LocationSettings;
import satellites.SatelliteListWriter;

import mellalor.com.satelliteestimator.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Fields are public and other code reads and writes them directly, so most methods here only
 * derive values from them or keep related fields consistent. Blocks that lock the string literal
 * "No satellite selected." all share one monitor, because Java interns string literals.
 */
public class MyApplication extends Application {

    // UI state and graphics manipulation

    public static MyApplication instance;

    /**
     * Holds the device's latitude, longitude, altitude, accuracy and heading. setLocation,
     * setAccuracy, setHeading and getAntenna lock on this object while they touch it.
     */
    public final LocationSettings antenna = new LocationSettings();

    /**
     * Active-selection flag for list mode (useSelectionMode true); it pairs with selectedIndex.
     */
    public boolean selectedInList = false;
    /**
     * Active-selection flag for single mode (useSelectionMode false); it pairs with selectedSat.
     */
    public boolean satSelected = false;

    public boolean keepScreenOn = false;
    public boolean backCamera = true;
    /**
     * Chooses the mode that getSelectionLabel, isSatSelected, getSelectedIndex, the antenna
     * coordinate getters and getListItems read from.
     */
    public boolean useSelectionMode = false;

    public boolean fullScreen = false;
    public boolean reduced = false;
    public boolean screenshot = false;
    public boolean shutter = false;
    public boolean solarBackground = false;

    public boolean pointCorrection = true;
    public boolean lockTarget = true;
    public boolean lockDish = true;
    public boolean frontCamera = false;
    public boolean antennaSelected = false;
    public boolean showStreetCity = false;
    public boolean listChanged = false;
    public boolean firstTime = true;
    public boolean showSatLabel = false;
    public boolean initialized = false;
    public boolean privacyPolicy = false;

    /**
     * Integer positions of the checked rows in list mode. saveState stores it as "presat", and the
     * sort methods add the new positions of checked rows back into it.
     */
    public HashSet selectedSet = new HashSet<>();
    /**
     * Snapshot written by getSelectedIndices and searched by indexOfSelectedIndex. It stays null
     * until the first getSelectedIndices call.
     */
    public Integer[] selectedIndexArray;

    public int solarColor = Color.argb(255, 0x6B, 0x8A, 0xAD);
    public int satColor = Color.argb(255, 0, 0xff, 0xff);
    public int compassColor = Color.argb(255, 0xff, 0xff, 0xff);
    public int skyColor = Color.argb(255, 0, 0xff, 0xff);
    public int sortMode = 0;
    /**
     * List-mode position of the selected row; -1 means none.
     */
    public int selectedIndex = -1;
    /**
     * Single-mode position of the selected row; -1 means none.
     */
    public int selectedSat = -1;
    public int rotateCamera = 1;
    public int minLineWidth = 0;
    public int ballRadius = 0;
    public int displayCount = 2;

    public float startAngle = 0;
    public float endAngle = 0;
    /**
     * Held within 0..90 after loading.
     */
    public float maxLatitude = 0;

    public double antennaLat = 0;
    public double antennaLng = 0;
    public double timeOffset = 0.0;

    /**
     * Two coordinate slots. Slot 0 is stored as "0Lat"/"0Long"/"0Alt" and seeds the antenna's
     * position at startup; slot 1 is stored as "1Lat"/"1Long"/"1Alt".
     */
    public final double[] latitudes = {0, 0};
    public final double[] longitudes = {0, 0};
    public final double[] altitudes = {0, 0};

    public final float[] sensorValuesA = new float[3];
    public final float[] sensorValuesB = new float[3];
    public final float[] sensorValuesC = new float[3];
    public final float[] sensorValuesD = {0f, 0f, 0f};
    public final int[] sensorCounters = {0, 0, 0};
    public final boolean[] sensorFlags = {false, false, false};

    // Search

    public String language = "nl";
    /**
     * Last text passed to findSatellite, saved under "find" and searched again at startup.
     */
    public String searchText = "";
    /**
     * Position of the last name-search hit. Starting at -1 makes the first search begin at
     * position 0.
     */
    public int searchCursor = -1;

    // Storage

    public String storagePath = null;
    /**
     * Directory that storagePath names. onCreate creates it when it is missing.
     */
    public File storageDir;

    /**
     * These five lists are parallel, so position i in each one describes the same satellite. Every
     * add, remove or swap must touch all five at the same position. satLatitudes holds the value
     * shown with N/S and returned as the selected latitude.
     */
    public final ArrayList<String> satNames = new ArrayList<String>();
    public final ArrayList<Float> satLongitudes = new ArrayList<Float>();
    public final ArrayList<Boolean> satState = new ArrayList<Boolean>();
    public final ArrayList<Float> satLatitudes = new ArrayList<Float>();
    public final ArrayList<Boolean> satFlags = new ArrayList<Boolean>();

    /**
     * Shows a cancelable splash dialog with the save message, then builds a SatelliteListWriter on
     * a background thread and polls its done flag every 500 ms. The dialog is cancelled once the
     * flag is set.
     */
    public static void showSaveListDialog( Activity host) {

        final Dialog saveListMessage = new Dialog( host,
                R.style.NoTitleBar);
        saveListMessage.setContentView(R.layout.splash);
        saveListMessage.setCancelable(true);
        final TextView message = saveListMessage.findViewById(R.id.firstCalibrate);
        message.setText(R.string.txt_save_list);
        saveListMessage.show();
        // wait in the background until the list has been written, then close the dialog
        Thread thread = new Thread() {
            public void run() {
                // Gives this thread a Looper, so code run on it that needs one, such as creating a
                // Handler, can do so.
                Looper.prepare();
                SatelliteListWriter writer = new SatelliteListWriter( host, MyApplication.instance);
                try {
                    super.run();
                    do {
                        Thread.sleep(500);
                    } while (!writer.done.get());
                    System.gc();
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sits outside the try, so an interrupted sleep still closes the dialog.
                saveListMessage.cancel();
            }
        };
        thread.start();
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        instance = this;

        try {

            SharedPreferences state = getSharedPreferences("SatDirPrefsFile", Context.MODE_PRIVATE);

            privacyPolicy = state.getBoolean("PriPol", false);
            satSelected = state.getBoolean("selSat", false);
            backCamera = state.getBoolean("CmrBks", true);
            frontCamera = state.getBoolean("CmrFrs", false);
            keepScreenOn = state.getBoolean("CntnsM", true);
            reduced = state.getBoolean("Reducd", false);
            screenshot = state.getBoolean("ScrnSht", false);
            shutter = state.getBoolean("Shuttr", false);
            useSelectionMode = state.getBoolean("usepSts", false);
            selectedInList = state.getBoolean("slPrSlSt", false);
            firstTime = state.getBoolean("FrstTm", true);
            pointCorrection = state.getBoolean("PtcCor", true);
            showStreetCity = state.getBoolean("StrtCt", true);
            fullScreen = state.getBoolean("FllScn", false);
            antennaSelected = state.getBoolean("AntSel", false);
            solarBackground = state.getBoolean("SolBckgnd", false);
            showSatLabel = state.getBoolean("DsplyStLt", false);

            // Stays true while loading and is set back to false at the end, whether loading
            // succeeds or throws.
            listChanged = true;

            selectedSat = state.getInt( "Satllt", -1);
            solarColor = state.getInt("SolClr", Color.argb(255, 0x6B, 0x8A, 0xAD));
            satColor = state.getInt("SatClr", Color.argb(255, 0x00, 0xff, 0xff));
            compassColor = state.getInt("CmpsClr", Color.argb(255, 0xff, 0xff, 0xff));
            skyColor = state.getInt("SkClr", Color.argb(255, 0x00, 0xff, 0xff));
            rotateCamera = state.getInt("rotCmr", 1);
            // Goes through setSortMode, which acts only when the stored mode differs from the
            // current 0. In that case it clears selectedInList, which was read above, and
            // selectedSet, which is filled below. selectedIndex keeps its stored value because it
            // is read after this call.
            setSortMode( state.getInt("srtSts", 0));
            minLineWidth = state.getInt("mnLnWdth", 1);
            ballRadius = state.getInt("BallRd", 0);
            selectedIndex = state.getInt( "indxpst", -1);
            displayCount = state.getInt( "nbrpSts", 2);
            // Stored strings are truncated toward zero to 6 decimals, for example "4.12345678"
            // becomes 4.123456.
            antennaLat = truncateTo6Decimals( Double.parseDouble(state.getString("AntLat", "0.0")));
            antennaLng = truncateTo6Decimals( Double.parseDouble(state.getString("AntLng", "0.0")));
            latitudes[1] = Double.parseDouble(state.getString("Lat", "0.0"));
            // Truncates toward zero to 7 decimals through an int. Example: 52.123456789 becomes
            // 521234567, then 52.1234567. The int range limits this to values under about 214.7 in
            // magnitude, which holds for degrees.
            latitudes[1] = ((int) (latitudes[1] * 1e7)) / 1e7;
            longitudes[1] = Double.parseDouble(state.getString("Long", "0.0"));
            longitudes[1] = ((int) (longitudes[1] * 1e7)) / 1e7;
            altitudes[1] = Double.parseDouble(state.getString("Alt", "0.0"));
            // At this point slot 1 holds the "Lat"/"Long"/"Alt" values, which seed the antenna.
            // The steps below overwrite slot 1 from the "1…" keys and replace the antenna's
            // latitude and longitude with slot 0, so the antenna keeps only its altitude from
            // "Alt".
            setLocation(latitudes[1], longitudes[1], altitudes[1]);
            // Defaults to an accuracy of 10000 when nothing was stored; setAccuracy truncates it
            // to one decimal.
            setAccuracy(Double.parseDouble(state.getString("Acc", "10000.0")));
            setHeading(Double.parseDouble(state.getString("Head", "0.0")));
            altitudes[0] = Double.parseDouble(state.getString("0Alt", "0.0"));
            // Altitudes can pass 214.7 m, so they are scaled in a long.
            altitudes[0] = ((long) (altitudes[0] * 1e7)) / 1e7;
            latitudes[0] = Double.parseDouble(state.getString("0Lat", "0.0"));
            latitudes[0] = ((int) (latitudes[0] * 1e7)) / 1e7;
            longitudes[0] = Double.parseDouble(state.getString("0Long", "0.0"));
            longitudes[0] = ((int) (longitudes[0] * 1e7)) / 1e7;
            altitudes[1] = Double.parseDouble(state.getString("1Alt", "0.0"));
            altitudes[1] = ((long) (altitudes[1] * 1e7)) / 1e7;
            latitudes[1] = Double.parseDouble(state.getString("1Lat", "0.0"));
            latitudes[1] = ((int) (latitudes[1] * 1e7)) / 1e7;
            longitudes[1] = Double.parseDouble(state.getString("1Long", "0.0"));
            longitudes[1] = ((int) (longitudes[1] * 1e7)) / 1e7;
            antenna.latitude = latitudes[0];
            antenna.longitude = longitudes[0];
            lockTarget = state.getBoolean("LockTgt", false);
            lockDish = state.getBoolean("LockDish", false);
            // saveState writes these angles in -180..180 form, and negative ones are shifted into
            // 0..360 here. Example: a stored -30 becomes 330, and getStartAngle turns it back into
            // -30.
            startAngle = Float.parseFloat(state.getString("LstBgn", "0.0"));
            if (startAngle < 0.0f) startAngle += 360.0f;
            endAngle = Float.parseFloat(state.getString("LstEnd", "0.0"));
            if (endAngle < 0.0f) endAngle += 360.0f;
            maxLatitude = Float.parseFloat(state.getString("MaxLat", "30.0"));
            // Keeps maxLatitude within 0..90. Example: 120 becomes 90 and -5 becomes 0; the
            // default is 30.
            if (maxLatitude > 0) {
                maxLatitude = Math.min(maxLatitude, 90.0f);
            } else {
                maxLatitude = Math.max(maxLatitude, 0.0f);
            }
            timeOffset = Double.parseDouble(state.getString("offstZmth", "0.0"));

            language = state.getString("idioma", "en");
            // Restores searchText and runs the round-robin name search once. The result is
            // discarded.
            findSatellite( state.getString("find", ""));

            // saveState writes the checked positions separated by single spaces, for example "3 7
            // 12", and an empty set as "".
            String presat = state.getString("presat", "");
            // An empty string leaves the set empty. A single token that fails to parse discards
            // the whole set, and so does an empty token produced by a double space.
            if (presat.length() > 0) {
                try {
                    String[] indexes = presat.split(" ");
                    for (int i = 0; i < indexes.length; i++) {
                        selectedSet.add(Integer.valueOf(indexes[i].trim()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    selectedSet = new HashSet<>();
                }
            }
            else
                selectedSet = new HashSet<>();

            // Uses the app's external files directory unless a non-empty "StrgPth" was stored, in
            // which case that path wins.
            storageDir = getApplicationContext().getExternalFilesDir(null);
            storagePath = storageDir.getAbsolutePath();
            if (state.getString("StrgPth","").equals("")) {
                storageDir = getApplicationContext().getExternalFilesDir(null);
                storagePath = storageDir.getAbsolutePath();
            } else {
                storagePath = state.getString("StrgPth", "");
                storageDir = new File( storagePath);
            }
            // Creates the directory and any missing parents.
            if (!storageDir.exists()) {
                storageDir.mkdirs();
                storageDir.mkdir();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        listChanged = false;
        System.gc();
    }

    /**
     * Asks for confirmation. "Yes" deletes the list file in the app's external files directory,
     * named after the resource entry of R.xml.satellite_list plus ".xml", for example
     * "satellite_list.xml". "No" only closes the dialog.
     */
    public static void showDeleteListDialog(Activity host) {
        AlertDialog.Builder builder = new AlertDialog.Builder( host);
        final Resources resources = host.getResources();

        builder.setMessage(R.string.txt_delete_list)
                .setPositiveButton( R.string.txt_yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            String fileName = "";
                            File listFile;
                            fileName = resources.getResourceEntryName(R.xml.satellite_list) + ".xml";
                            listFile = new File(host.getExternalFilesDir(null), fileName);
                            if (listFile.exists()) listFile.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.txt_no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        ;
                    }
                });
        builder.create().show();
    }

    /**
     * When the antenna is selected, returns the antenna label followed by its two coordinates.
     * Otherwise it uses the active mode's position, or position 0 when that position is unset or
     * out of range, so satNames must hold at least one entry. With showSatLabel set, a latitude of
     * -1.5 gives the name plus " 1.5S", and 2.0 gives " 2.0N".
     */
    public final String getSelectionLabel() {
        synchronized ("No satellite selected.") {

            int index = 0;

            if (antennaSelected) {
                return getString(R.string.txt_antenna) + " " +
                        truncateTo6Decimals( getAntennaLatitude()) + " " +
                        truncateTo6Decimals( getAntennaLongitude());
            }
            if (!useSelectionMode) {
                if (satSelected) {
                    if (0 <= selectedSat && selectedSat < satNames.size() && satNames.size() > 0)
                        index = selectedSat;
                }
            } else {
                if (selectedInList) {
                    if (0 <= selectedIndex && selectedIndex < satNames.size() && satNames.size() > 0)
                        index = selectedIndex;
                }
            }

            // include the N/S value with the label if this option was set by user

            if ( showSatLabel) {
                if (satLatitudes.get(index).floatValue() >= 0) {
                    return satNames.get(index) + " " + String.valueOf( satLatitudes.get(index)) + "N";
                }
                return satNames.get(index) + " " + Math.abs( satLatitudes.get(index).floatValue()) + "S";
            }

            return satNames.get(index);
        }
    }

    /**
     * Truncates toward zero rather than rounding, through an int, so it holds only for magnitudes
     * under about 2147.48. Example: 12.3456789 becomes 12345678, then 12.345678, and -0.0000009
     * becomes 0.
     */
    public static double truncateTo6Decimals(double d) {
        return ((int) (d * 1e6)) / 1e6;
    }

    // wraps an angle into -180..180 degrees, correcting at most two turns
    public static double normalizeDegrees(double angle) {
        // NaN and infinities become 0. Example: 600 becomes 240 and then -120, and -500 becomes
        // -140.
        if (Double.isNaN(angle) || Double.isInfinite(angle))
            angle = 0.0;
        if (angle > 180.0) {
            angle -= 360.0;
            if (angle > 180.0)
                angle -= 360.0;
        } else if (angle < -180.0) {
            angle += 360.0;
            if (angle < -180.0)
                angle += 360.0;
        }
        return angle;
    }

    // wraps an angle into -180..180 degrees, truncated to 6 decimals in float precision
    public static double wrapDegrees(double angle) {
        // Subtracting floor(angle/360) full turns gives 0..360 before it is folded into -180..180.
        // Example: -190 becomes -190 + 360 = 170, and 540 becomes 180, which stays 180.
        double wrapped = angle - Math.floor(angle / 360.0) * 360.0;
        if (wrapped > 180.0)
            wrapped -= 360.0;
        else if (wrapped < -180.0)
            wrapped += 360.0;
        // Dividing by the float 1e6f rounds the result to float precision before it widens to
        // double. Example: 170.1234567 becomes 170123456, then about 170.123456.
        return ((int) (wrapped * 1e6)) / 1e6f;
    }

    // wraps an angle into -180..180 degrees, truncated to 2 or 6 decimals
    public static float wrapDegrees(float angle, boolean coarse) {
        double value = angle;
        // The modulo step runs in double before the result narrows to float.
        float wrapped = (float) (value - Math.floor(value / 360.0) * 360.0);
        if (wrapped > 180.0f)
            wrapped -= 360.0f;
        else if (wrapped < -180.0f)
            wrapped += 360.0f;
        float scale;
        if (coarse)
            scale = 100.0f;
        else
            scale = 1e6f;
        // Coarse keeps 2 decimals, otherwise 6, always truncated toward zero. Example: 359.999
        // wraps to -0.001; coarse gives -0.1, which truncates to 0, so the result is 0.0.
        return ((int) (wrapped * scale)) / scale;
    }

    /**
     * Returns the antenna latitude if the antenna is selected. Otherwise it returns the active
     * selection's satLatitudes entry, or 0 when that selection is unset or out of range.
     */
    public final double getAntennaLatitude() {
        if (antennaSelected)
            return truncateTo6Decimals( antennaLat);
        else if (!useSelectionMode) {
            if (!satSelected)
                return truncateTo6Decimals( 0.0);
            else if (0 > selectedSat || selectedSat >= satNames.size() || satNames.size() <= 0)
                return truncateTo6Decimals( 0.0);
            return truncateTo6Decimals( satLatitudes.get(selectedSat));
        } else {
            if (!selectedInList)
                return truncateTo6Decimals( 0.0);
            else if ( 0 > selectedIndex || selectedIndex >= satNames.size() || satNames.size() <= 0)
                return truncateTo6Decimals( 0.0);
        }
        // Reached only in list mode with a valid selectedIndex, because every single-mode branch
        // returns earlier.
        return truncateTo6Decimals( satLatitudes.get( selectedIndex));
    }

    /**
     * Mirrors getAntennaLatitude using antennaLng and satLongitudes: antenna value first, then the
     * active mode's position, else 0.
     */
    public final double getAntennaLongitude() {
        if (antennaSelected)
            return truncateTo6Decimals( antennaLng);
        else if (!useSelectionMode) {
            if (!satSelected)
                return truncateTo6Decimals( 0.0);
            else if ( 0 > selectedSat || selectedSat >= satNames.size() || satNames.size() <= 0)
                return truncateTo6Decimals( 0.0);
            return truncateTo6Decimals( satLongitudes.get( selectedSat));
        } else {
            if ( !selectedInList)
                return truncateTo6Decimals( 0.0);
            if ( 0 > selectedIndex || selectedIndex >= satNames.size() || satNames.size() <= 0)
                return truncateTo6Decimals( 0.0);
        }
        return truncateTo6Decimals( satLongitudes.get( selectedIndex));
    }

    /**
     * When initialized and clearAll are both set, it drops both modes' selections and the checked
     * set before writing. It writes the keys onCreate reads. commit writes synchronously, and the
     * apply in finally also saves whatever was put before an exception.
     */
    public final void saveState( boolean clearAll) {
        SharedPreferences.Editor editor = getSharedPreferences("SatDirPrefsFile", Context.MODE_PRIVATE).edit();
        try {
            LocationSettings settings = getAntenna();

            if (initialized && clearAll) {
                selectedSet.clear();
                selectedSat = -1;
                satSelected = false;
                selectedIndex = -1;
                selectedInList = false;
            }

            editor.putBoolean("PriPol", privacyPolicy);
            editor.putBoolean("selSat", satSelected);
            editor.putBoolean("CmrBks", backCamera);
            editor.putBoolean("CmrFrs", frontCamera);
            editor.putBoolean("CntnsM", keepScreenOn);
            editor.putBoolean("Reducd", reduced);
            editor.putBoolean("ScrnSht", screenshot);
            editor.putBoolean("Shuttr", shutter);
            editor.putBoolean("usepSts", useSelectionMode);
            editor.putBoolean("slPrSlSt", selectedInList);
            editor.putBoolean("FrstTm", firstTime);
            editor.putString("Lat", String.valueOf(settings.latitude));
            editor.putString("Long", String.valueOf(settings.longitude));
            editor.putString("Alt", String.valueOf(settings.altitude));
            editor.putString("Acc", String.valueOf(settings.accuracy));
            editor.putString("0Alt", String.valueOf(altitudes[0]));
            editor.putString("0Lat", String.valueOf(latitudes[0]));
            editor.putString("0Long", String.valueOf(longitudes[0]));
            editor.putString("1Alt", String.valueOf(altitudes[1]));
            editor.putString("1Lat", String.valueOf(latitudes[1]));
            editor.putString("1Long", String.valueOf(longitudes[1]));
            editor.putString("Head", String.valueOf(settings.heading));
            editor.putBoolean("LockTgt", lockTarget);
            editor.putBoolean("LockDish", lockDish);
            editor.putBoolean("PtcCor", pointCorrection);
            editor.putBoolean("StrtCt", showStreetCity);
            editor.putBoolean("FllScn", fullScreen);
            editor.putBoolean("AntSel", antennaSelected);
            editor.putBoolean("SolBckgnd", solarBackground);
            editor.putBoolean("DsplyStLt", showSatLabel);
            editor.putInt("Satllt", selectedSat);
            editor.putInt("SolClr", solarColor);
            editor.putInt("SatClr", satColor);
            editor.putInt("CmpsClr", compassColor);
            editor.putInt("SkClr", skyColor);
            editor.putInt("rotCmr", rotateCamera);
            editor.putInt("srtSts", sortMode);
            editor.putInt("mnLnWdth", minLineWidth);
            editor.putInt("BallRd", ballRadius);
            editor.putInt("indxpst", selectedIndex);
            editor.putInt("nbrpSts", displayCount);
            // Uses the getters, so when the antenna is not selected the selected satellite's
            // coordinates, or 0, are saved and come back as antennaLat and antennaLng on the next
            // start.
            editor.putString("AntLat", String.valueOf( getAntennaLatitude()));
            editor.putString("AntLng", String.valueOf( getAntennaLongitude()));
            editor.putString("Lat", String.valueOf(settings.latitude));
            editor.putString("Long", String.valueOf(settings.longitude));
            editor.putString("Alt", String.valueOf(settings.altitude));
            editor.putString("Acc", String.valueOf(settings.accuracy));
            // Written in -180..180 form; onCreate adds 360 to negative values.
            editor.putString("LstBgn", String.valueOf(getStartAngle()));
            editor.putString("LstEnd", String.valueOf(getEndAngle()));
            editor.putString("MaxLat", String.valueOf(maxLatitude));
            editor.putString("offstZmth", String.valueOf(timeOffset));
            editor.putString("idioma", language);
            editor.putString("find", searchText);
            String presat = selectedSet.toString();
            // Turns the set's text form into what onCreate splits on spaces. Example: "[3, 7, 12]"
            // becomes "3, 7, 12" and then "3 7 12"; "[]" becomes "".
            editor.putString("presat", presat.substring(1, presat.length() - 1).trim().replace( ",", ""));
            editor.putString("StrgPth", storagePath);
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            editor.apply();
            System.gc();
        }
    }

    /**
     * Enabling shows the cursor, makes the field focusable and requests focus. Disabling removes
     * focusability and hides the soft keyboard for the field's window, printing any failure
     * instead of throwing.
     */
    public final void setTextInputEnabled( EditText field, boolean enabled) {

        field.setCursorVisible( enabled);
        field.setFocusable( enabled);
        field.setFocusableInTouchMode( enabled);
        if ( enabled)
            field.requestFocus();
        else {
            InputMethodManager mgr = (InputMethodManager) getSystemService ( Context.INPUT_METHOD_SERVICE);
            try {
                IBinder winToken = field.getWindowToken();
                mgr.hideSoftInputFromWindow ( winToken, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void setAccuracy(double accuracy) {
        if (antenna == null) return;
        synchronized (antenna) {
            // Truncates toward zero to one decimal. Example: 12.37 becomes 123, then 12.3.
            antenna.accuracy = (int) (accuracy * 10.0) / 10.0;
        }
    }

    public final void setHeading(double heading) {
        if (antenna == null) return;
        synchronized (antenna) {
            antenna.heading = heading;
        }
    }

    /**
     * Returns the shared instance itself, not a copy, so callers such as saveState read its fields
     * directly.
     */
    public final LocationSettings getAntenna() {
        synchronized (antenna) {
            return antenna;
        }
    }

    public final void setLocation(double lat, double lng, double alt) {

        if (antenna == null) return;
        synchronized (antenna) {
            antenna.altitude = alt;
            antenna.latitude = lat;
            antenna.longitude = lng;
        }
    }

    /**
     * Counts positions from 1, so the result is one more than the list position of the nearest
     * longitude. Example: longitudes 10, 20, 30 with the antenna at 22 give distances 12, 2 and 8,
     * and the result is 2. Ties keep the earlier entry. An empty list, or no distance under 180,
     * returns 1. The distance is a plain difference, not wrapped at ±180.
     */
    public final int findClosestIndex() {
        float point = 0;

        synchronized (antenna) {
            point = (float) antenna.longitude;
        }

        int i = 1;
        int closest = 1;
        float minDistance = 180.0f;

        for (Float num : satLongitudes) {
            if (Math.abs(num.floatValue() - point) < minDistance) {
                minDistance = Math.abs(num.floatValue() - point);
                closest = i;
            }
            i++;
        }
        return closest;
    }

    /**
     * Maps the stored 0..360 form back to -180..180. Example: 330 returns -30, and 180 stays 180.
     */
    public final float getStartAngle() {
        if (startAngle > 180.0f)
            return startAngle - 360.0f;
        return startAngle;
    }

    public final float getEndAngle() {
        if (endAngle > 180.0f)
            return endAngle - 360.0f;
        return endAngle;
    }

    /**
     * Holds this object's monitor only for the call, so it returns once no other synchronized
     * method on this object is running.
     */
    public final synchronized void lockPrimary() {
        ;
    }

    public final synchronized void lockSecondary() {
        ;
    }

    /**
     * Reports satSelected in single mode and selectedInList in list mode.
     */
    public final boolean isSatSelected() {
        synchronized ("No satellite selected.") {
            if (!useSelectionMode) {
                return satSelected;
            }
            return selectedInList;
        }
    }

    /**
     * Returns selectedSat or selectedIndex depending on the mode; -1 means nothing is selected.
     */
    public final int getSelectedIndex() {
        synchronized ("No satellite selected.") {
            if (!useSelectionMode) {
                return selectedSat;
            }
            return selectedIndex;
        }
    }

    /**
     * Returns 0 for a position outside the list, which a caller cannot tell apart from a real
     * latitude of 0.
     */
    public final float getLatitude(int position) {

        float latitude = 0f;

        synchronized ("No satellite selected.") {
            if (satLatitudes.size() > 0 && position < satLatitudes.size() && position >= 0) {
                latitude = satLatitudes.get(position);
            }
        }
        return latitude;
    }

    /**
     * Returns 0 for a position outside the list, like getLatitude.
     */
    public final float getLongitude(int position) {

        float longitude = 0f;

        synchronized ("No satellite selected.") {
            if (satLongitudes.size() > 0 && position < satLongitudes.size() && position >= 0) {
                longitude = satLongitudes.get(position);
            }
        }
        return longitude;
    }

    /**
     * Acts only when the mode changes. It clears the list selection and checked set, then sorts: 0
     * by longitude high to low, 1 by longitude low to high, 2 by name A to Z, 3 by name Z to A.
     * Any other value only clears the selection. With update true, selectedSat follows its row
     * through the swaps.
     */
    public final void setSortMode( int mode) {

        if ( mode != sortMode) {

            listChanged = true;
            sortMode = mode;

            selectedIndex = -1;
            selectedInList = false;
            selectedSet.clear();

            switch (mode) {
                case 0:
                    sortByLongitudeDescending(true);
                    break;
                case 1:
                    sortByLongitudeAscending( true);
                    break;
                case 2:
                    sortByNameAscending( true);
                    break;
                case 3:
                    sortByNameDescending( true);
                    break;
            }
        }
    }

    /**
     * Exchange sort applied to all five lists at once. Names are compared from their first space
     * onward, space included, so the text before the first space is ignored. Every name must
     * contain a space, because indexOf returns -1 otherwise and substring(-1) throws.
     */
    public final void sortByNameAscending( boolean update) {

        for (int i = 0; i < satNames.size(); i++) {
            String current = satNames.get(i);
            current = current.substring( current.indexOf( " "));
            for ( int j = i + 1; j < satNames.size(); j++) {
                String compare = satNames.get(j);
                compare = compare.substring( compare.indexOf( " "));
                if ( current.compareTo( compare) > 0) {
                    String name = satNames.get(i);
                    satNames.set(i, satNames.get( j));
                    satNames.set(j, name);
                    Float longitude = satLongitudes.get(i);
                    satLongitudes.set(i, satLongitudes.get(j));
                    satLongitudes.set(j, longitude);
                    Boolean checked = satState.get(i);
                    satState.set(i, satState.get(j));
                    satState.set(j, checked);
                    Float latitude = satLatitudes.get(i);
                    satLatitudes.set(i, satLatitudes.get(j));
                    satLatitudes.set(j, latitude);
                    Boolean flag = satFlags.get(i);
                    satFlags.set(i, satFlags.get(j));
                    satFlags.set(j, flag);
                    swapSelection(i, j, update);
                    // Position i now holds the row that was at j, so its key becomes the one that
                    // later rows are compared against.
                    current = compare;
                }
            }
            // Adds checked positions to selectedSet without clearing it first. The last pass
            // compares nothing and only adds the last position when it is checked.
            if ( satState.get( i).booleanValue())
                selectedSet.add( i);
        }
        System.gc();
    }

    /**
     * Same exchange pattern keyed on longitude. Example: 5, 20, 10 becomes 20, 5, 10 with largest
     * set to 20, and then the second pass swaps to 20, 10, 5.
     */
    public final void sortByLongitudeDescending( boolean update) {
        for (int i = 0; i < satLongitudes.size(); i++) {
            Float largest = satLongitudes.get(i);
            for ( int j = i + 1; j < satLongitudes.size(); j++) {
                Float candidate = satLongitudes.get(j);
                if (largest.floatValue() < candidate.floatValue()) {
                    satLongitudes.set( i, candidate);
                    satLongitudes.set( j, largest);
                    Float latitude = satLatitudes.get(i);
                    satLatitudes.set(i, satLatitudes.get(j));
                    satLatitudes.set(j, latitude);
                    String name = satNames.get(i);
                    satNames.set(i, satNames.get( j));
                    satNames.set(j, name);
                    Boolean checked = satState.get(i);
                    satState.set(i, satState.get(j));
                    satState.set(j, checked);
                    Boolean flag = satFlags.get(i);
                    satFlags.set(i, satFlags.get(j));
                    satFlags.set(j, flag);
                    swapSelection(i, j, update);
                    // Position i now holds the candidate, so later comparisons use its value.
                    largest = candidate;
                }
            }
            if ( satState.get( i).booleanValue())
                selectedSet.add( i);
        }
        System.gc();
    }

    /**
     * Mirror of sortByLongitudeDescending: a row moves forward when its longitude is smaller than
     * the value at i.
     */
    public final void sortByLongitudeAscending( boolean update) {
        for (int i = 0; i < satLongitudes.size(); i++) {
            Float smallest = satLongitudes.get(i);
            for ( int j = i + 1; j < satLongitudes.size(); j++) {
                Float candidate = satLongitudes.get(j);
                if (smallest.floatValue() > candidate.floatValue()) {
                    satLongitudes.set( i, candidate);
                    satLongitudes.set( j, smallest);
                    Float latitude = satLatitudes.get(i);
                    satLatitudes.set(i, satLatitudes.get(j));
                    satLatitudes.set(j, latitude);
                    String name = satNames.get(i);
                    satNames.set(i, satNames.get( j));
                    satNames.set(j, name);
                    Boolean checked = satState.get(i);
                    satState.set(i, satState.get(j));
                    satState.set(j, checked);
                    Boolean flag = satFlags.get(i);
                    satFlags.set(i, satFlags.get(j));
                    satFlags.set(j, flag);
                    swapSelection(i, j, update);
                    smallest = candidate;
                }
            }
            if ( satState.get( i).booleanValue())
                selectedSet.add( i);
        }
        System.gc();
    }

    /**
     * Mirror of sortByNameAscending with the comparison reversed; names need a space here too.
     */
    public final void sortByNameDescending(boolean update) {

        for (int i = 0; i < satNames.size(); i++) {
            String current = satNames.get(i);
            current = current.substring( current.indexOf( " "));
            for ( int j = i + 1; j < satNames.size(); j++) {
                String compare = satNames.get(j);
                compare = compare.substring( compare.indexOf( " "));
                if (current.compareTo(compare) < 0) {
                    String name = satNames.get(i);
                    satNames.set(i, satNames.get( j));
                    satNames.set( j, name);
                    Float longitude = satLongitudes.get(i);
                    satLongitudes.set(i, satLongitudes.get(j));
                    satLongitudes.set(j, longitude);
                    Boolean checked = satState.get(i);
                    satState.set(i, satState.get(j));
                    satState.set(j, checked);
                    Float latitude = satLatitudes.get(i);
                    satLatitudes.set(i, satLatitudes.get(j));
                    satLatitudes.set(j, latitude);
                    Boolean flag = satFlags.get(i);
                    satFlags.set(i, satFlags.get(j));
                    satFlags.set(j, flag);
                    swapSelection(i, j, update);
                    current = compare;
                }
            }
            if ( satState.get( i).booleanValue())
                selectedSet.add( i);
        }
        System.gc();
    }

    /**
     * Keeps selectedSat and selectedIndex on the same satellite when rows origin and destination
     * swap. Example: selectedSat 4 and swapSelection(1, 4, true) give 1. With update false both
     * stay put. selectedSet is not remapped here; the sorts re-add checked rows instead.
     */
    public final void swapSelection(int origin, int destination, boolean update) {

        if (satSelected && update) {
            int current = selectedSat;
            if (origin == current) {
                selectedSat = destination;
            } else if (destination == current) {
                selectedSat = origin;
            }
        }
        if (selectedInList && update) {
            int current = selectedIndex;
            if (origin == current) {
                selectedIndex = destination;
            } else if (destination == current) {
                selectedIndex = origin;
            }
        }
    }

    /**
     * Stores the text for saveState and reports whether any name contains it, ignoring case. The
     * search moves searchCursor to the hit.
     */
    public final boolean findSatellite( String satellite) {

        searchText = satellite;
        return ( indexOfName( satellite) >= 0);
    }

    /**
     * A negative index is ignored. In list mode, selected adds the index to selectedSet and checks
     * it in satState, while !selected removes it and unchecks it. Both reset selectedIndex to -1.
     */
    public final void setSatelliteSelected( int index, boolean selected) {
        synchronized ("No satellite selected.") {
            if (index >= 0) {
                // In single mode the selected argument is ignored, and the index always becomes
                // the selection.
                if (!useSelectionMode) {
                    selectedSat = index;
                    satSelected = true;
                } else {
                    selectedIndex = -1;
                    if ( selected) {
                        // The int is boxed to an Integer, matching the elements that onCreate and
                        // the sorts put in the set.
                        selectedSet.add( index);
                        selectedInList = false;
                    } else if (selectedSet.contains(index)) {
                        // HashSet has only remove(Object), so this removes the value index, not a
                        // position.
                        selectedSet.remove( index);
                        selectedInList = false;
                    }
                    // In list mode index must be below satState's size, otherwise set throws.
                    satState.set( index, selected);
                }
            }
        }
    }

    /**
     * Empties all five lists together and resets both modes' selections and the checked set.
     */
    public final void clearAll() {
        listChanged = true;
        satNames.clear();
        satLongitudes.clear();
        satState.clear();
        satLatitudes.clear();
        satFlags.clear();
        selectedSat = -1;
        satSelected = false;
        selectedIndex = -1;
        selectedInList = false;
        selectedSet.clear();
    }

    /**
     * Removes the row at index from all five lists (ArrayList.remove(int) is positional), then
     * shifts stored positions. Example: checked positions 2, 5, 7 with index 5 removed become 2
     * and 6.
     */
    public final void removeSatellite( int index) {
        listChanged = true;
        satNames.remove( index);
        satLongitudes.remove( index);
        satState.remove( index);
        satLatitudes.remove( index);
        satFlags.remove( index);
        if (selectedSet.contains(index)) {
            selectedSet.remove( index);
            selectedInList = false;
        }
        // Removing the single-mode selection leaves nothing selected in that mode.
        if ( index == selectedSat) {
            selectedSat = -1;
            satSelected = false;
        }
        // The rows after the removed one move up, and so do the positions that point at them.
        if (selectedSat > index) selectedSat--;
        if (selectedIndex > index) selectedIndex--;
        ArrayList<Integer> positions = new ArrayList<Integer>(selectedSet);
        selectedSet.clear();
        for (Integer position : positions) selectedSet.add(position > index ? position - 1 : position);
    }

    /**
     * Makes the lists fit for display. An empty list gets two placeholder rows, and a non-empty
     * one is re-sorted in the current mode without moving the selection. Afterwards every checked
     * position is marked in satState.
     */
    public final void refreshList() {

        // A single-mode position beyond the list clears both modes' selections.
        if (selectedSat >= satNames.size()) {
            selectedSat = -1;
            selectedIndex = -1;
            satSelected = false;
            selectedInList = false;
        }
        if (satNames.size() == 0) {
            selectedSat = -1;
            selectedIndex = -1;
            satSelected = false;
            selectedInList = false;
            // Two placeholder rows, each with longitude and latitude 0, unchecked and flagged
            // TRUE, so the five lists stay the same length.
            satNames.add( "? ? ? ? ? ?");
            satLongitudes.add( Float.valueOf( 0f));
            satState.add( Boolean.FALSE);
            satLatitudes.add( Float.valueOf( 0f));
            satFlags.add( Boolean.TRUE);
            satNames.add( getString(R.string.txt_reducelist));
            satLongitudes.add( Float.valueOf( 0f));
            satState.add( Boolean.FALSE);
            satLatitudes.add( Float.valueOf( 0f));
            satFlags.add( Boolean.TRUE);
        }
        else {

            System.gc();

            // re-sort with the current sort mode without moving the selection. Once rows are
            // checked, the sort adds their new positions, so their old ones go first.
            if (satState.contains(Boolean.TRUE)) selectedSet.clear();

            switch (sortMode) {
                case 0:
                    sortByLongitudeDescending(false);
                    break;
                case 1:
                    sortByLongitudeAscending(false);
                    break;
                case 2:
                    sortByNameAscending(false);
                    break;
                case 3:
                    sortByNameDescending(false);
                    break;
                default:
                    ;
            }
        }
        // Marks each checked position in satState. The first position at or beyond the list length
        // clears the list selection and stops, and rows marked before it stay marked. Example:
        // with 2 rows, checked positions 0 and 5 mark row 0 and then clear the set.
        Integer[] selectedItems = getSelectedIndices();
        if ( selectedItems.length > 0) {
            for (int i = 0; i < selectedItems.length; i++) {
                if (selectedItems[i] < satState.size()) {
                    satState.set( selectedItems[i], Boolean.TRUE);
                } else {
                    selectedIndex = -1;
                    selectedInList = false;
                    selectedSet.clear();
                    break;
                }
            }
        }
    }

    /**
     * With asStored set or in single mode, returns every name, suffixed with " [lat N]" or " [lat
     * S]" when showSatLabel is set. In list mode it returns only the names of checked positions,
     * in the order the HashSet iterates them. A checked position beyond the list clears the list
     * selection and ends the list early.
     */
    public final ArrayList<String> getListItems( boolean asStored) {

        synchronized ("No satellite selected.") {
            ArrayList<String> selectedItems = new ArrayList<String>();

            Integer[] selectedIntegers;
            if (asStored || !useSelectionMode) {
                NumberFormat f = new DecimalFormat("#.######");
                if ( showSatLabel) {
                    float value = 0f;
                    // satNames must be non-empty here. The decimal separator is forced to match
                    // the first name: if it contains '.', a locale's comma becomes '.', otherwise
                    // dots become commas. Example: -0.25 formats as " [0,25S]" in a comma locale
                    // and becomes " [0.25S]".
                    boolean dotDecimal = satNames.get(0).contains(".");
                    for (int i = 0; i < satNames.size(); i++) {
                        // Truncates toward zero to 6 decimals in float, and "#.######" drops
                        // trailing zeros.
                        value = ((int) (satLatitudes.get(i) * 1e6f)) / 1e6f;
                        String text = "";
                        if (value >= 0)
                            text = " [" + f.format( value) + "N]";
                        else
                            text = " [" + f.format( Math.abs( value)) + "S]";
                        if ( dotDecimal)
                            text = text.replace( ",", ".");
                        else
                            text = text.replace( ".", ",");
                        selectedItems.add( satNames.get(i) + text);
                    }
                }
                else
                    selectedItems.addAll(satNames);
            } else {
                selectedIntegers = getSelectedIndices();
                if ( selectedIntegers.length > 0) {
                    for (Integer i: selectedIntegers) {
                        if (i < satNames.size())
                            selectedItems.add( satNames.get( i));
                        else {
                            selectedIndex = -1;
                            selectedInList = false;
                            selectedSet.clear();
                            break;
                        }
                    }
                }
            }
            return selectedItems;
        }
    }

    /**
     * Copies the set into a new Integer array and keeps it as selectedIndexArray for
     * indexOfSelectedIndex. The cast holds because only Integers are added to the set.
     */
    public final Integer[] getSelectedIndices() {

        synchronized ("No satellite selected.") {
            selectedIndexArray = new Integer[selectedSet.size()];
            selectedIndexArray = (Integer[]) selectedSet.toArray(selectedIndexArray);
            return selectedIndexArray;
        }
    }

    /**
     * Returns where selectedIndex sits in the last snapshot, or 0 when it is absent.
     * getSelectedIndices must have run first, since selectedIndexArray starts out null.
     */
    public final int indexOfSelectedIndex() {
        synchronized ("No satellite selected.") {
            for (int i = 0; i < selectedIndexArray.length; i++) {
                if (selectedIndexArray[i].intValue() == selectedIndex) {
                    return i;
                }
            }
            return 0;
        }
    }

    // searches the names round-robin, continuing after the previous hit
    public final int indexOfName(String satellite) {
        // Matching is a case-insensitive substring test on upper-cased text. Example: with names
        // ALPHA, BETA, ALPHA-2 and searchCursor at -1, searching "alpha" returns 0, then 2, then 0
        // again.
        String upper = satellite.toUpperCase();
        int index = -1;

        // Checks every position once, starting after searchCursor and wrapping to 0, so a sole
        // match is found again. Repeated calls step through successive matches. With no entry,
        // -1 is returned.
        for (int k = 0; k < satNames.size() && index == -1; k++) {
            if (++searchCursor >= satNames.size())
                searchCursor = 0;
            if (satNames.get(searchCursor).toUpperCase().indexOf(upper) >= 0) {
                index = searchCursor;
            }
        }
        return index;
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        // Clears the static reference that other code uses to reach this object.
        instance = null;
        System.gc();
    }

    /**
     * Looked up on the first isNetworkConnected call and reused afterwards.
     */
    public ConnectivityManager connectivityManager = null;
    public boolean editMode = false;

    /**
     * Returns true only when there is an active network and it reports being connected; no active
     * network returns false.
     */
    public final boolean isNetworkConnected() {
        if (connectivityManager == null)
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // test for connection
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }
}

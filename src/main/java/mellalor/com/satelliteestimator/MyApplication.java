/*
 * Holds the app-wide state of a satellite pointing tool and saves it to private SharedPreferences.
 * onCreate restores every field, and saveSettings writes them back under the same short keys. The
 * satellite table is five parallel lists that share one row index: names, longitudes, latitudes,
 * selected flags and preselected flags. The four sort methods reorder all five lists together and
 * rebuild the pass selection set from the flags. The selection and label getters read either the
 * single-selection fields or the pass-mode fields, depending on usePassSorting, and an antenna
 * position set by the user takes precedence over both.
 */
package mellalor.com.satelliteestimator;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import b.b.c.f;

import shared.data.core.ObserverLocation;
import shared.data.core.SatelliteListWriter;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MyApplication extends Application {
    /**
     * Name of the preferences file shared by saveSettings and onCreate; changing it makes
     * previously saved settings unreachable.
     */
    private static final String TAG_PREF = "SatDirPrefsFile";

    /**
     * Shared observer position; the setters below lock on this object while writing it, and
     * getLocation returns this same instance rather than a copy.
     */
    public ObserverLocation location = new ObserverLocation();
    public boolean dataChanged;
    public int sortType = 0;

    /**
     * Row of the chosen satellite when pass sorting is off; -1 means none, and it is meaningful
     * only while hasSatSelected is true.
     */
    public int selectedSatIndex = -1;
    public boolean hasSatSelected = false;
    public boolean inPassSelected = false;
    public boolean usePassSorting = false;
    public int nbrPassSteps = 2;

    /**
     * Row indices, not satellite numbers, of the rows picked in pass mode; every sort and removal
     * rewrites them so they keep pointing at the same satellites.
     */
    public Set<Integer> presetSatIds = new HashSet<Integer>();
    /**
     * Current row in pass mode, the counterpart of selectedSatIndex; valid only while
     * inPassSelected is true.
     */
    public int indexPosition = -1;
    public Integer[] selectedIdsArray;
    public boolean hasPendingChange = false;
    /**
     * The five lists from here down to satPreselectedFlags must always have equal length; every
     * add, remove and swap in this class touches all five at the same index.
     */
    public ArrayList<String> satNames = new ArrayList<String>();
    public ArrayList<Float> satLongitudes = new ArrayList<>();
    public ArrayList<Boolean> satSelectedFlags = new ArrayList<>();
    public ArrayList<Float> satLatitudes = new ArrayList<>();
    public ArrayList<Boolean> satPreselectedFlags = new ArrayList<>();

    public boolean solarBackground = false;
    public int solarColor = -9729363;
    public boolean cameraBackground = true;
    public boolean cameraFeed = false;
    public boolean continuousMode = false;
    public int rotateCamera = 1;
    public int skyColor = Color.CYAN;
    public int satColor = Color.CYAN;
    public int compassColor = Color.WHITE;

    public boolean reduced = false;
    public float lstBegin = 0, lstEnd = 0;
    public float maxLatitude = 0;
    public boolean screenshot = false;
    public boolean shutter = false;
    public boolean pointCorrection = true;
    public boolean firstTime = true;

    public double offsetZenith = 0;
    public int lineWidth = 0;
    public int ballRadius = 0;
    public boolean displayLatLon = false;
    public boolean antennaSelected = false;
    public double antennaLat = 0;
    public double antennaLng = 0;
    public String findText = "";
    public int searchIndex = -1;
    public String language = "nl";
    public boolean startCentered = false;
    public boolean fullScreen = false;
    /**
     * Two stored observer positions, slot 0 and slot 1, each restored by onCreate from its own key
     * prefix; the location's latitude and longitude are taken from slot 0.
     */
    public double[] latitudes = {0, 0};
    public double[] longitudes = {0, 0};
    public double[] altitudes = {0, 0};
    public File storageDir;
    public boolean lockTarget = true;
    public boolean lockDish = true;
    public String storagePath = null;
    public boolean primaryPolarity = false;
    /**
     * Per-axis state of the accelerometer sign filter in onSensorChanged: how many opposite-sign
     * readings are pending and the sign of the last accepted value.
     */
    public int[] filterCounts = {0, 0, 0};
    public boolean[] filterNegative = {false, false, false};

    /**
     * Writes every setting, so call it after the fields hold their final values. With reduce set
     * and a pending change, the selection is cleared first, so the saved state restores with
     * nothing selected.
     */
    public void saveSettings(boolean reduce) {
        SharedPreferences.Editor e = getSharedPreferences(TAG_PREF, Context.MODE_PRIVATE).edit();
        try {

            // Taken under the location lock, but the fields are read afterwards without it.
            ObserverLocation loc = getLocation();
            if (hasPendingChange && reduce) {

                presetSatIds.clear();
                selectedSatIndex = -1;
                hasSatSelected = false;
                indexPosition = -1;
                inPassSelected = false;
            }
            e.putBoolean("PriPol", primaryPolarity);
            e.putBoolean("selSat", hasSatSelected);
            e.putBoolean("CmrBks", cameraBackground);
            e.putBoolean("CmrFrs", cameraFeed);
            e.putBoolean("CntnsM", continuousMode);
            e.putBoolean("Reducd", reduced);
            e.putBoolean("ScrnSht", screenshot);
            e.putBoolean("Shuttr", shutter);
            e.putBoolean("usepSts", usePassSorting);
            e.putBoolean("slPrSlSt", inPassSelected);
            e.putBoolean("FrstTm", firstTime);

            e.putString("Lat", String.valueOf(loc.latitude));
            e.putString("Long", String.valueOf(loc.longitude));
            e.putString("Alt", String.valueOf(loc.altitude));
            e.putString("Acc", String.valueOf(loc.accuracy));

            e.putString("0Alt", String.valueOf(altitudes[0]));
            e.putString("0Lat", String.valueOf(latitudes[0]));
            e.putString("0Long", String.valueOf(longitudes[0]));

            e.putString("1Alt", String.valueOf(altitudes[1]));
            e.putString("1Lat", String.valueOf(latitudes[1]));
            e.putString("1Long", String.valueOf(longitudes[1]));

            e.putString("Head", String.valueOf(loc.heading));
            e.putBoolean("LockTgt", lockTarget);
            e.putBoolean("LockDish", lockDish);

            e.putBoolean("PtcCor", pointCorrection);
            e.putBoolean("StrtCt", startCentered);
            e.putBoolean("FllScn", fullScreen);
            e.putBoolean("AntSel", antennaSelected);
            e.putBoolean("SolBckgnd", solarBackground);
            e.putBoolean("DsplyStLt", displayLatLon);

            // Saved as-is, and onCreate reads it back before setSortType, which does not touch
            // this index.
            e.putInt("Satllt", selectedSatIndex);
            e.putInt("SolClr", solarColor);
            e.putInt("SatClr", satColor);
            e.putInt("CmpsClr", compassColor);
            e.putInt("SkClr", skyColor);
            e.putInt("rotCmr", rotateCamera);
            e.putInt("srtSts", sortType);
            e.putInt("mnLnWdth", lineWidth);
            e.putInt("BallRd", ballRadius);
            e.putInt("indxpst", indexPosition);
            e.putInt("nbrpSts", nbrPassSteps);

            // Saves the resolved value: when no antenna is set, this is the selected satellite's
            // coordinate or 0. onCreate then loads it back as the antenna position.
            e.putString("AntLat", String.valueOf(getAntennaLat()));
            e.putString("AntLng", String.valueOf(getAntennaLng()));


            e.putString("Lat", String.valueOf(loc.latitude));
            e.putString("Long", String.valueOf(loc.longitude));
            e.putString("Alt", String.valueOf(loc.altitude));
            e.putString("Acc", String.valueOf(loc.accuracy));

            // Saved in the (-180, 180] form; onCreate shifts negative values back to [0, 360).
            e.putString("LstBgn", String.valueOf(getLstBegin()));
            e.putString("LstEnd", String.valueOf(getLstEnd()));
            e.putString("MaxLat", String.valueOf(maxLatitude));
            e.putString("offstZmth", String.valueOf(offsetZenith));
            e.putString("idioma", language);
            e.putString("find", findText);

            // Turns the set into the space-separated form onCreate parses. For example, {1, 5, 7}
            // prints as "[1, 5, 7]", the brackets are cut to "1, 5, 7", and the commas are dropped
            // to give "1 5 7". An empty set gives "".
            String resultstring = presetSatIds.toString();
            resultstring = (resultstring).substring(1, resultstring.length() - 1).trim().replace(",", "");
            e.putString("presat", resultstring);
            e.putString("StrgPth", storagePath);
            // Any exception is only printed, so a failure part way through leaves earlier puts
            // uncommitted except through the apply in finally.
            e.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            e.apply();
            System.gc();
        }

    }

    /**
     * Asks before deleting the saved satellite list file, which sits in the app's external files
     * directory and is named after the satellite_list XML resource plus ".xml". Only the yes
     * answer deletes it, and only if the file exists. A failure is printed and nothing else
     * happens.
     */
    public void showDeleteDialog(final Activity activity) {
        final f.a_2 builder = new f.a_2(activity);
        builder.a.f = builder.a.a.getText(R.string.txt_delete_list);
        final Resources res = activity.getResources();
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    final String na = res.getResourceEntryName(R.xml.satellite_list) + ".xml";
                    File file = new File(activity.getExternalFilesDir(null), na);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception aa) {
                    aa.printStackTrace();
                }
            }
        };
        builder.a.g = builder.a.a.getText(R.string.txt_yes);
        builder.a.h = dialogClickListener;

// Negative button
        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // NO
            }
        };
        builder.a.i = builder.a.a.getText(R.string.txt_no);
        builder.a.j = dialogClickListener;
        final f reset = builder.a();
        reset.show();

    }

    /**
     * Resolves the antenna latitude by priority: the user-set antenna value first, then the
     * current pass row in pass mode, then the single selection. Any missing or out-of-range
     * selection yields 0. For example, in pass mode with indexPosition 4 and only 3 rows, the
     * result is 0.
     */
    public double getAntennaLat() {
        double bootAntennaLat;
        if (antennaSelected) {
            bootAntennaLat = antennaLat;
        } else if (usePassSorting) {
            if (!inPassSelected) {
                bootAntennaLat = 0;
            } else {
                if (indexPosition >= 0 && indexPosition < satNames.size() && satNames.size() > 0) {
                    bootAntennaLat = satLatitudes.get(indexPosition);
                } else {
                    bootAntennaLat = 0;
                }
            }
        } else {
            if (!hasSatSelected) {
                bootAntennaLat = 0;
            } else {
                if (selectedSatIndex >= 0 && selectedSatIndex < satNames.size() && satNames.size() > 0) {
                    bootAntennaLat = satLatitudes.get(selectedSatIndex);
                } else {
                    bootAntennaLat = 0;
                }
            }
        }
        // The result is truncated to six decimals, so it matches what setAntennaLat stores.
        return roundToMicro(bootAntennaLat);
    }

    /**
     * Mirrors getAntennaLat branch for branch, but reads the longitude list; both must keep the
     * same priority, or the saved pair would describe different points.
     */
    public double getAntennaLng() {
        double bootAntennaLng;
        if (antennaSelected) {
            bootAntennaLng = antennaLng;
        } else if (usePassSorting) {
            if (!inPassSelected) {
                bootAntennaLng = 0;
            } else {
                if (indexPosition >= 0 && indexPosition < satNames.size() && satNames.size() > 0) {
                    bootAntennaLng = satLongitudes.get(indexPosition);
                } else {
                    bootAntennaLng = 0;
                }
            }
        } else {
            if (!hasSatSelected) {
                bootAntennaLng = 0;
            } else {
                if (selectedSatIndex >= 0 && selectedSatIndex < satNames.size() && satNames.size() > 0) {
                    bootAntennaLng = satLongitudes.get(selectedSatIndex);
                } else {
                    bootAntennaLng = 0;
                }
            }
        }
        return roundToMicro(bootAntennaLng);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            SharedPreferences prefs = getSharedPreferences(TAG_PREF, Context.MODE_PRIVATE);
            primaryPolarity = prefs.getBoolean("PriPol", false);
            hasSatSelected = prefs.getBoolean("selSat", false);
            cameraBackground = prefs.getBoolean("CmrBks", true);
            cameraFeed = prefs.getBoolean("CmrFrs", false);
            continuousMode = prefs.getBoolean("CntnsM", true);
            reduced = prefs.getBoolean("Reducd", false);
            screenshot = prefs.getBoolean("ScrnSht", false);
            shutter = prefs.getBoolean("Shuttr", false);
            usePassSorting = prefs.getBoolean("usepSts", false);
            inPassSelected = prefs.getBoolean("slPrSlSt", false);
            firstTime = prefs.getBoolean("FrstTm", true);

            pointCorrection = prefs.getBoolean("PtcCor", true);
            startCentered = prefs.getBoolean("StrtCt", true);
            fullScreen = prefs.getBoolean("FllScn", false);
            antennaSelected = prefs.getBoolean("AntSel", false);
            solarBackground = prefs.getBoolean("SolBckgnd", false);
            displayLatLon = prefs.getBoolean("DsplyStLt", false);
            // Raised while loading and forced back to false at the end, so a load never leaves the
            // flag set, including the set made by setSortType.
            dataChanged = true;
            selectedSatIndex = prefs.getInt("Satllt", -1);
            solarColor = prefs.getInt("SolClr", -9729363);
            satColor = prefs.getInt("SatClr", Color.CYAN);
            compassColor = prefs.getInt("CmpsClr", Color.WHITE);
            skyColor = prefs.getInt("SkClr", Color.CYAN);
            rotateCamera = prefs.getInt("rotCmr", 1);
            setSortType(prefs.getInt("srtSts", 0));
            lineWidth = prefs.getInt("mnLnWdth", 1);
            ballRadius = prefs.getInt("BallRd", 0);
            indexPosition = prefs.getInt("indxpst", -1);
            nbrPassSteps = prefs.getInt("nbrpSts", 2) ;


            // Goes through the setters, which truncate to six decimals.
            setAntennaLat(Double.parseDouble(prefs.getString("AntLat", "0.0")));
            setAntennaLng(Double.parseDouble(prefs.getString("AntLng", "0.0")));



            // Truncates to seven decimals through an int, which holds for magnitudes up to about
            // 214, enough for degrees; for example 52.123456789 becomes 52.1234567.
            latitudes[1] = Double.parseDouble(prefs.getString("Lat", "0.0"));
            latitudes[1] = ((int) (latitudes[1] * 10000000)) / 10000000d;
            longitudes[1] = Double.parseDouble(prefs.getString("Long", "0.0"));
            longitudes[1] = ((int) (longitudes[1] * 10000000)) / 10000000d;
            altitudes[1] = Double.parseDouble(prefs.getString("Alt", "0.0"));
            // The location gets latitude and longitude from "Lat" and "Long" here, but lines
            // further down overwrite them from slot 0; only its altitude keeps the "Alt" value.
            setLocation(latitudes[1], longitudes[1], altitudes[1], 0);
            setAccuracy(Double.parseDouble(prefs.getString("Acc", "10000.0")));
            setHeading(Double.parseDouble(prefs.getString("Head", "0.0")));

            altitudes[0] = Double.parseDouble(prefs.getString("0Alt", "0.0"));
            // Altitudes are truncated through a long rather than an int, because metres times 1e7
            // can exceed the int range.
            altitudes[0] = ((long) (altitudes[0] * 10000000)) / 10000000d;

            latitudes[0] = Double.parseDouble(prefs.getString("0Lat", "0.0"));
            latitudes[0] = ((int) (latitudes[0] * 10000000)) / 10000000d;
            longitudes[0] = Double.parseDouble(prefs.getString("0Long", "0.0"));
            longitudes[0] = ((int) (longitudes[0] * 10000000)) / 10000000d;

            altitudes[1] = Double.parseDouble(prefs.getString("1Alt", "0.0"));
            altitudes[1] = ((long) (altitudes[1] * 10000000)) / 10000000d;

            latitudes[1] = Double.parseDouble(prefs.getString("1Lat", "0.0"));
            latitudes[1] = ((int) (latitudes[1] * 10000000)) / 10000000d;
            longitudes[1] = Double.parseDouble(prefs.getString("1Long", "0.0"));
            longitudes[1] = ((int) (longitudes[1] * 10000000)) / 10000000d;
            location.latitude = latitudes[0];
            location.longitude = longitudes[0];

            lockTarget = prefs.getBoolean("LockTgt", false);
            lockDish = prefs.getBoolean("LockDish", false);
            lstBegin = Float.parseFloat(prefs.getString("LstBgn", "0.0"));
            // Stored values lie in (-180, 180]; adding 360 to negatives keeps the fields in [0,
            // 360), for example -30 becomes 330. getLstBegin and getLstEnd convert back.
            lstBegin = lstBegin < 0 ? lstBegin + 360 : lstBegin;
            lstEnd = Float.parseFloat(prefs.getString("LstEnd", "0.0"));
            lstEnd =  lstEnd < 0 ? lstEnd + 360 : lstEnd;
            // Clamped by the setter to the range 0 to 90.
            setMaxLatitude(Float.parseFloat(prefs.getString("MaxLat", "30.0")));
            offsetZenith = Double.parseDouble(prefs.getString("offstZmth", "0.0"));
            language = prefs.getString("idioma", "en");
            // Also advances searchIndex; with the list still empty the search loop does not run
            // and it returns -1.
            findSatellite(prefs.getString("find", ""));

            prefs.getString("presat", "");

            HashSet<Integer> myList;
            // Only a non-empty stored string is parsed. Each space-separated piece must be an
            // integer; one bad piece replaces the whole set with an empty one, including ids
            // already added.
            if (prefs.getString("presat", "").length() > 0) {
                try {
                    String[] listArray = prefs.getString("presat", "").split(" ");
                    for (String name : listArray) {
                        presetSatIds.add(Integer.valueOf(name.trim()));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    myList = new HashSet<Integer>();
                    presetSatIds = myList;
                }
            } else {
                myList = new HashSet<Integer>();
                presetSatIds = myList;
            }

            // By default, the app's external files directory. A non-empty stored path replaces it,
            // and a missing directory is created.
            storageDir = getApplicationContext().getExternalFilesDir(null);
            storagePath = storageDir.getAbsolutePath();
            if (prefs.getString("StrgPth", "").equals("")) {
                storageDir = getApplicationContext().getExternalFilesDir(null);
                storagePath = storageDir.getAbsolutePath();
            } else {
                storagePath = prefs.getString("StrgPth", "");
                storageDir = new File(storagePath);
            }
            if (!storageDir.exists()) {
                storageDir.mkdirs();
                storageDir.mkdir();
            }
            // waits for any other holder of this instance's lock
            synchronized (this) {
            }
        } catch (Exception exe) {
            // Any parse or I/O failure skips the rest of the restore, and the remaining fields
            // keep their declared defaults.
            exe.printStackTrace();
        }
        dataChanged = false;
        System.gc();

    }

    /**
     * Builds the header text. It uses the antenna coordinates when an antenna is set; otherwise it
     * uses the selected row's name, with the latitude tagged N or S when displayLatLon is on. When
     * no valid selection exists it falls back to row 0, so the list must hold at least one row,
     * which refreshList ensures by adding placeholders.
     */
    public String getSatelliteLabel() {
        // Locks on an interned string literal; every block in this class that locks the same
        // literal excludes the others.
        synchronized ("No satellite selected.") {
            String selectedText;
            int satName = 0;
            if (antennaSelected) {
                // Rounds values that the getters have already truncated, so it has no further
                // effect on them.
                return getString(R.string.txt_antenna) + " " + roundToMicro(getAntennaLat()) + " " + roundToMicro(getAntennaLng());
            } else if (usePassSorting) {
                if (inPassSelected && indexPosition >= 0 && indexPosition < satNames.size()
                        && satNames.size() > 0) {
                    satName = indexPosition;
                }

            } else if (hasSatSelected && selectedSatIndex >= 0 && selectedSatIndex < satNames.size()
                    && satNames.size() > 0) {
                satName = selectedSatIndex;
            }
            if (displayLatLon) {
                if (satLatitudes.get(satName) >= 0) {
                    selectedText = satNames.get(satName) + " " + String.valueOf(satLatitudes.get(satName)) + "N";
                } else {
                    selectedText = satNames.get(satName) + " " + Math.abs(satLatitudes.get(satName)) + "S";
                }
                return selectedText;
            } else {
                return satNames.get(satName);
            }
        }
    }

    /**
     * Truncates toward zero to one decimal: 12.37 becomes 12.3 and -0.25 becomes -0.2.
     */
    public void setAccuracy(double accuracy) {
        if (location == null) {
            return;
        }

        synchronized (location) {
            location.accuracy = ((int) (accuracy * 10)) / 10d;
        }
    }

    public void setAntennaLat(double antennaLat) {
        this.antennaLat = roundToMicro(antennaLat);
    }

    public void setAntennaLng(double antennaLng) {
        this.antennaLng = roundToMicro(antennaLng);
    }

    /**
     * Enables or disables editing on the field. Disabling also hides the soft keyboard, and a
     * failure there is only printed.
     */
    public void setEditTextFocus(EditText editText, boolean isFocused) {
        editText.setCursorVisible(isFocused);
        editText.setFocusable(isFocused);
        editText.setFocusableInTouchMode(isFocused);
        if (isFocused) {
            editText.requestFocus();
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            try {
                imm.hideSoftInputFromWindow(editText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception cd) {
                cd.printStackTrace();
            }
        }

    }

    /**
     * Stores the text and reports whether indexOfSearch found a match from the current search
     * position; it moves searchIndex as a side effect.
     */
    public boolean findSatellite(String text) {
        findText = text;
        return (indexOfSearch(text) >= 0);
    }

    public void setHeading(double heading) {
        if (location == null) {
            return;
        }

        synchronized (location) {
            location.heading = heading;
        }
    }

    /**
     * The last argument is unused. Altitude, latitude and longitude are written under one lock, so
     * a reader that takes the same lock sees all three from the same call.
     */
    public void setLocation(double lat, double lng, double alt, float s) {
        if (location == null) {
            return;
        }
        synchronized (location) {
            location.altitude = alt;
            location.latitude = lat;
            location.longitude = lng;
        }
    }

    public void setMaxLatitude(float lat) {
        // Clamps to [0, 90]: 120 gives 90, 45 stays 45, and -5 and 0 both give 0.
        this.maxLatitude = lat > 0 ? Math.min(lat, 90) : Math.max(lat, 0);
    }

    /**
     * In single mode this records the row as the selection. In pass mode it adds or removes the
     * row in presetSatIds and mirrors that in satSelectedFlags, and it clears the current pass row
     * because the set changed. Negative positions are ignored; a position at or beyond the list
     * size throws from satSelectedFlags.set.
     */
    public void selectSatellite(int position, boolean check) {
        synchronized ("No satellite selected.") {
            if (position >= 0) {
                if (!usePassSorting) {
                    hasSatSelected = true;
                    selectedSatIndex = position;
                } else {
                    indexPosition = -1;
                    if (check) {
                        presetSatIds.add(position);
                        inPassSelected = false;
                    } else {
                        if (presetSatIds.contains(position)) {
                            // On a Set this is remove(Object), so the int is boxed and the value
                            // is removed rather than an index.
                            presetSatIds.remove(position);
                            inPassSelected = false;
                        }
                    }
                    satSelectedFlags.set(position, check);
                }
            }
        }
    }

    /**
     * Does nothing if the type is unchanged. Otherwise it clears the pass selection and sorts with
     * pointer tracking on. Type 0 sorts by longitude descending, 1 by longitude ascending, 2 by
     * name ascending and 3 by name descending; any other value only clears state.
     */
    public void setSortType(int sortType) {
        if (sortType == this.sortType) {
            return;
        }
        dataChanged = true;
        this.sortType = sortType;
        indexPosition = -1;
        inPassSelected = false;
        presetSatIds.clear();
        switch (sortType) {
            case 3:
                sortByNameDescending(true);
                break;
            case 0:

                sortByLongitudeDescending(true);
                break;
            case 1:
                sortByLongitudeAscending(true);
                break;
            case 2:
                sortByNameAscending(true);
                break;
            default:
                break;
        }
    }

    /**
     * Truncates toward zero to six decimals through an int: 12.3456789 gives 12.345678 and
     * -12.3456789 gives -12.345678. The int range limits it to magnitudes up to about 2147.
     */
    public double roundToMicro(double v) {
        return ((int) (v * 1000000d)) / 1000000d;
    }

    /**
     * An exchange sort: each row i is compared with every later row and swapped whenever it sorts
     * after that row, so after the inner loop row i holds the smallest remaining key. Keys are the
     * text from the first space onward, so every name must contain a space; otherwise
     * substring(-1) throws.
     */
    public final void sortByNameAscending(boolean removeSelection) {
        String postPartAct, postPartNxt;
        for (int i = 0; i < satNames.size(); i++) {
            postPartAct = satNames.get(i);
            postPartAct = postPartAct.substring(postPartAct.indexOf(" "));
            for (int h = i + 1; h < satNames.size(); h++) {
                postPartNxt = satNames.get(h);
                postPartNxt = postPartNxt.substring(postPartNxt.indexOf(" "));
                if (postPartAct.compareTo(postPartNxt) > 0) {
                    String sce = satNames.get(i);
                    satNames.set(i, satNames.get(h));
                    satNames.set(h, sce);
                    Float gcc = satLongitudes.get(i);
                    satLongitudes.set(i, satLongitudes.get(h));
                    satLongitudes.set(h, gcc);
                    Boolean sel = satSelectedFlags.get(i);
                    satSelectedFlags.set(i, satSelectedFlags.get(h));
                    satSelectedFlags.set(h, sel);
                    sel = satSelectedFlags.get(i);
                    gcc = satLatitudes.get(i);
                    satLatitudes.set(i, satLatitudes.get(h));
                    satLatitudes.set(h, gcc);
                    sel = satPreselectedFlags.get(i);
                    satPreselectedFlags.set(i, satPreselectedFlags.get(h));
                    satPreselectedFlags.set(h, sel);
                    sel = satPreselectedFlags.get(i);
                    // Keeps selectedSatIndex and indexPosition on the same satellite when tracking
                    // is requested.
                    swapSelectedIndices(i, h, removeSelection);
                    // After a swap the compared key must be the one now in row i, or later
                    // comparisons would use the row that moved away.
                    postPartAct = postPartNxt;
                }
            }
            // Rebuilds the pass set from the flags as each row becomes final, because positions
            // change with the sort. The last pass compares nothing and only adds the last row.
            if (satSelectedFlags.get(i)) {
                presetSatIds.add(i);
            }
        }
        System.gc();
    }

    /**
     * Same exchange sort as the name sorts, keyed on longitude, largest first. For example,
     * longitudes 10, 30, 20 become 30, 20, 10, with the other four lists following the same moves.
     */
    public final void sortByLongitudeDescending(boolean removeSelection) {
        for (int i = 0; i < satLongitudes.size(); i++) {
            Float si = satLongitudes.get(i);
            for (int h = i + 1; h < satLongitudes.size(); h++) {
                Float sh = satLongitudes.get(h);

                if (si < sh) {
                    satLongitudes.set(i, sh);
                    satLongitudes.set(h, si);
                    Float gcc = satLatitudes.get(i);
                    satLatitudes.set(i, satLatitudes.get(h));
                    satLatitudes.set(h, gcc);
                    String sce = satNames.get(i);
                    satNames.set(i, satNames.get(h));
                    satNames.set(h, sce);
                    Boolean sel = satSelectedFlags.get(i);
                    satSelectedFlags.set(i, satSelectedFlags.get(h));
                    satSelectedFlags.set(h, sel);
                    sel = satPreselectedFlags.get(i);
                    satPreselectedFlags.set(i, satPreselectedFlags.get(h));
                    satPreselectedFlags.set(h, sel);
                    sel = satPreselectedFlags.get(i);
                    swapSelectedIndices(i, h, removeSelection);
                    // Row i now holds sh, so later comparisons in this pass use it.
                    si = sh;
                }
            }
            // Positions change during the sort, so each row's pass membership is re-added from its
            // flag once the row is final.
            if (satSelectedFlags.get(i)) {
                presetSatIds.add(i);
            }
        }
        System.gc();
    }

    /**
     * Mirror of sortByLongitudeDescending with the comparison reversed, so the smallest longitude
     * ends in row 0.
     */
    public final void sortByLongitudeAscending(boolean removeSelection) {
        for (int i = 0; i < satLongitudes.size(); i++) {
            Float si = satLongitudes.get(i);
            for (int h = i + 1; h < satLongitudes.size(); h++) {
                Float sh = satLongitudes.get(h);
                if (si > sh) {
                    satLongitudes.set(i, sh);
                    satLongitudes.set(h, si);
                    Float gcc = satLatitudes.get(i);
                    satLatitudes.set(i, satLatitudes.get(h));
                    satLatitudes.set(h, gcc);
                    String sce = satNames.get(i);
                    satNames.set(i, satNames.get(h));
                    satNames.set(h, sce);
                    Boolean sel = satSelectedFlags.get(i);
                    satSelectedFlags.set(i, satSelectedFlags.get(h));
                    satSelectedFlags.set(h, sel);
                    sel = satPreselectedFlags.get(i);
                    satPreselectedFlags.set(i, satPreselectedFlags.get(h));
                    satPreselectedFlags.set(h, sel);
                    sel = satPreselectedFlags.get(i);
                    swapSelectedIndices(i, h, removeSelection);
                    si = sh;
                }
            }
            if (satSelectedFlags.get(i)) {
                presetSatIds.add(i);
            }
        }
        System.gc();
    }

    /**
     * Same exchange sort as sortByNameAscending with the comparison reversed, and it has the same
     * rule that every name needs a space.
     */
    public final void sortByNameDescending(boolean removeSelection) {
        String postPartAct, postPartNxt;
        for (int i = 0; i < satNames.size(); i++) {
            postPartAct = satNames.get(i);
            postPartAct = postPartAct.substring(postPartAct.indexOf(" "));

            for (int h = i + 1; h < satNames.size(); h++) {

                postPartNxt = satNames.get(h);
                postPartNxt = postPartNxt.substring(postPartNxt.indexOf(" "));

                if (postPartAct.compareTo(postPartNxt) < 0) {
                    String sce = satNames.get(i);
                    satNames.set(i, satNames.get(h));
                    satNames.set(h, sce);
                    Float gcc = satLongitudes.get(i);
                    satLongitudes.set(i, satLongitudes.get(h));
                    satLongitudes.set(h, gcc);
                    Boolean sel = satSelectedFlags.get(i);
                    satSelectedFlags.set(i, satSelectedFlags.get(h));
                    satSelectedFlags.set(h, sel);
                    gcc = satLatitudes.get(i);
                    satLatitudes.set(i, satLatitudes.get(h));
                    satLatitudes.set(h, gcc);
                    sel = satPreselectedFlags.get(i);
                    satPreselectedFlags.set(i, satPreselectedFlags.get(h));
                    satPreselectedFlags.set(h, sel);
                    sel = satPreselectedFlags.get(i);

                    swapSelectedIndices(i, h, removeSelection);
                    postPartAct = postPartNxt;

                }
            }
            if (satSelectedFlags.get(i)) {
                presetSatIds.add(i);
            }
        }
        System.gc();
    }

    // keeps the selected indices on the same satellites after two entries were swapped
    public final void swapSelectedIndices(int first, int second, boolean removeSelection) {
        if (hasSatSelected && removeSelection) {
            if (first == selectedSatIndex) {
                selectedSatIndex = second;
            } else if (second == selectedSatIndex) {
                selectedSatIndex = first;
            }
        }
        if (inPassSelected && removeSelection) {
            if (first == indexPosition) {
                indexPosition = second;
            } else if (second == indexPosition) {
                indexPosition = first;
            }
        }
    }

    /**
     * Both methods only take and release the instance lock.
     */
    public synchronized void pause() {
    }

    public synchronized void resume() {
    }

    /**
     * Brings an angle into [-180, 180] using at most two 360-degree steps, so inputs within ±900
     * are fully normalized; for example 540 gives 180 and 700 gives 340 and then -20. NaN and
     * infinite values become 0.
     */
    public double normalizeAngle180(double rd) {
        if (Double.isNaN(rd) || Double.isInfinite(rd)) {
            rd = 0;
        }
        if (rd > 180) {
            rd -= (360);
            if (rd > 180) {
                rd -= (360);
            }
        } else if (rd < -180) {
            rd += (360);
            if (rd < -180) {
                rd += (360);
            }
        }
        return rd;
    }

    /**
     * Deletes one row from all five lists and renumbers every stored position after it. For
     * example, removing row 2 with presetSatIds {1, 2, 5} and selectedSatIndex 4 gives {1, 4} and
     * 3, and clears the pass row flag because 2 was picked. The position must be a valid row, or
     * the list removals throw.
     */
    public void removeSatellite(int position) {
        dataChanged = true;
        satNames.remove(position);
        satLongitudes.remove(position);
        satSelectedFlags.remove(position);
        satLatitudes.remove(position);
        satPreselectedFlags.remove(position);
        if (presetSatIds.contains(position)) {
            presetSatIds.remove(position);
            inPassSelected = false;
        }
        if (position == selectedSatIndex) {
            selectedSatIndex = -1;
            hasSatSelected = false;
        }
        // The rows after the removed one move up, and so do the positions that point at them.
        if (selectedSatIndex > position) selectedSatIndex--;
        if (indexPosition > position) indexPosition--;
        // Copies the set before clearing it, because the set cannot be changed while it is being
        // iterated.
        ArrayList<Integer> ids = new ArrayList<Integer>(presetSatIds);
        presetSatIds.clear();
        for (Integer id : ids) presetSatIds.add(id > position ? id - 1 : id);
    }

    /**
     * Readies the list for display. An empty table gets two placeholder rows, and a non-empty one
     * is re-sorted by the current type without pointer tracking. Then the flag of every id in
     * presetSatIds is set. An id beyond the list drops the pass selection and returns early, and
     * the flags set before it stay set.
     */
    public void refreshList() {
        if (selectedSatIndex > satNames.size()) {
            selectedSatIndex = -1;
            indexPosition = -1;
            hasSatSelected = false;
            inPassSelected = false;
        }
        if (satNames.size() == 0) {
            selectedSatIndex = -1;
            indexPosition = -1;
            hasSatSelected = false;
            inPassSelected = false;
            // The placeholder names contain spaces, which the name sorts need for their substring
            // key.
            satNames.add("? ? ? ? ? ?");
            satLongitudes.add(0.0f);
            satSelectedFlags.add(false);
            satLatitudes.add(0.0f);
            satPreselectedFlags.add(true);
            satNames.add(getString(R.string.txt_reducelist));
            satLongitudes.add(0.0f);
            satSelectedFlags.add(false);
            satLatitudes.add(0.0f);
            satPreselectedFlags.add(true);

        } else {
            System.gc();
            // Once rows are flagged, the sort adds their new positions, so their old ones go first.
            if (satSelectedFlags.contains(true)) presetSatIds.clear();
            switch (sortType) {
                case 3:
                    sortByNameDescending(false);
                    break;
                case 0:
                    sortByLongitudeDescending(false);
                    break;
                case 1:
                    sortByLongitudeAscending(false);
                    break;
                case 2:
                    sortByNameAscending(false);
                    break;
                default:
                    break;
            }
        }
        Integer[] ids = getSelectedIds();
        if (ids.length > 0) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] >= satSelectedFlags.size()) {
                    indexPosition = -1;
                    inPassSelected = false;
                    presetSatIds.clear();
                    return;
                }
                satSelectedFlags.set(ids[i], true);
            }
        }
    }

    public int indexOfSearch(String searchText) {
        String templist = searchText.toUpperCase();
        int index = -1;
        // Checks at most size minus one rows, starting just after the previous hit and wrapping to
        // 0, with a case-insensitive substring match. With names SAT ONE, SAT TWO, SAT THREE and
        // searchIndex -1, searching "two" matches row 1. A repeat search checks rows 2 and 0 and
        // returns -1, leaving searchIndex at 0.
        for (int i = 0; i < satNames.size() - 1; i++) {
            if (index == -1) {
                searchIndex++;
                if (searchIndex >= satNames.size()) {
                    searchIndex = 0;
                }
                String teti = satNames.get(searchIndex).toUpperCase();
                if (teti.indexOf(templist) >= 0) {
                    index = searchIndex;
                }
            } else {
                break;
            }

        }
        return index;
    }

    public boolean isDisplayEnabled() {
        // True when either camera option is on.
        return (cameraBackground | cameraFeed);
    }

    public ObserverLocation getLocation() {
        synchronized (location) {
            return location;
        }
    }

    /**
     * Returns one plus the list position of the longitude nearest the observer's longitude, and it
     * starts the count at 1. For example, longitudes 19.2, 13.0 and 28.2 with the observer at 14
     * give differences 5.2, 1.0 and 14.2, so it returns 2. Differences are plain absolute values
     * without wrapping, and only differences under 180 count; with none, the result stays 1.
     */
    public int getClosestIndex() {
        float localizeLongitude = 0;
        synchronized (location) {
            localizeLongitude = (float) location.longitude;
        }
        int idx = 1;
        int closestIdx = 1;
        float old_dif = 180;
        for (Float it : satLongitudes) {
            float isat = it;
            if (Math.abs(isat - localizeLongitude) < old_dif) {
                old_dif = Math.abs(isat - localizeLongitude);
                closestIdx = idx;
            }
            idx++;
        }
        return closestIdx;
    }

    /**
     * Converts the stored [0, 360) value to (-180, 180]: 330 gives -30 and 90 stays 90.
     */
    public float getLstBegin() {
        return lstBegin > 180 ? lstBegin - 360 : lstBegin;
    }

    public float getLstEnd() {
        return lstEnd > 180 ? lstEnd - 360 : lstEnd;
    }

    public int getSelectedIndex() {
        synchronized ("No satellite selected.") {
            if (!usePassSorting) {
                return selectedSatIndex;
            } else {
                return indexPosition;
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Clears the static reference, so code reading MyApplication.instance after this sees
        // null.
        instance = null;
        System.gc();
    }

    /**
     * Returns display strings. All rows are returned when getReal is set or pass mode is off;
     * otherwise only the rows in presetSatIds, in that set's iteration order. An id beyond the
     * list clears the pass selection and returns the strings collected so far.
     */
    public ArrayList<String> getSatelliteList(boolean getReal) {
        ArrayList<String> mSatList = new ArrayList<String>();
        synchronized ("No satellite selected.") {
            if (getReal || !usePassSorting) {
                if (displayLatLon) {
                    // The decimal separator is chosen from the first name: if it contains a dot,
                    // commas become dots; otherwise dots become commas. For example, latitude -0.5
                    // formats as "0.5" and gives " [0,5S]" when the first name has no dot. This
                    // needs at least one row.
                    boolean isEvenComa = satNames.get(0).contains(".");
                    DecimalFormat df;
                    for (int i = 0; i < satNames.size(); i++) {
                        float latVar = ((int) (satLatitudes.get(i) * 1000000)) / 1000000f;
                        // The "#.######" pattern drops trailing zeros, so 13.0 prints as "13".
                        df = new DecimalFormat("#.######");
                        if (latVar >= 0) {
                            mSatList.add(satNames.get(i) + (" [" + df.format(latVar) + "N]").replace(isEvenComa ? "," : ".", isEvenComa ? "." : ","));
                        } else {
                            mSatList.add(satNames.get(i) + (" [" + df.format(Math.abs(latVar)) + "S]").replace(isEvenComa ? "," : ".", isEvenComa ? "." : ","));
                        }
                    }
                } else {
                    mSatList.addAll(satNames);
                }
            } else {
                Integer[] ids = getSelectedIds();
                if (ids.length > 0) {
                    for (int i = 0; i < ids.length; i++) {
                        if (ids[i] >= satNames.size()) {
                            indexPosition = -1;
                            inPassSelected = false;
                            presetSatIds.clear();
                            return mSatList;
                        }
                        mSatList.add(satNames.get(ids[i]));
                    }
                }
            }
        }
        return mSatList;
    }

    /**
     * Snapshots the set into a fresh array, also kept in selectedIdsArray; the order is the
     * HashSet's iteration order, not ascending.
     */
    public Integer[] getSelectedIds() {
        synchronized ("No satellite selected.") {
            selectedIdsArray = new Integer[presetSatIds.size()];
            selectedIdsArray = presetSatIds.toArray(selectedIdsArray);
            return selectedIdsArray;
        }
    }

    /**
     * Out-of-range or negative ids give 0 instead of throwing.
     */
    public float getSatLongitude(int id) {
        synchronized ("No satellite selected.") {
            if (satLongitudes.size() > 0 && id < satLongitudes.size() && id >= 0) {
                return satLongitudes.get(id);
            } else {
                return 0;
            }
        }
    }

    public boolean isSatSelected() {
        synchronized ("No satellite selected.") {
            if (!usePassSorting) {
                return hasSatSelected;
            } else {
                return inPassSelected;
            }
        }
    }

    /**
     * Creates the connectivity service on first use and keeps it in the connectivityManager field.
     * It reports false when there is no active network or it is not connected.
     */
    public boolean isNetworkConnected() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {

            return false;
        } else {
            return true;
        }
    }

    public final float[] accelValues = new float[3];
    public final float[] magnetValues = new float[3];
    public final float[] orientationValues = new float[3];

    /**
     * Copies raw readings into the arrays by sensor type. For the accelerometer, it also keeps a
     * filtered value per axis that changes sign only after two opposite-sign readings in a row.
     */
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            System.arraycopy(event.values, 0, orientationValues, 0, orientationValues.length);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magnetValues, 0, magnetValues.length);
            float inclination = (float) Math.sqrt(event.values[0] * event.values[0] + event.values[1] * event.values[1] + event.values[2] * event.values[2]);
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, accelValues, 0, accelValues.length);
            for (int i = 0; i < 3; i++) {
                // An axis whose filtered value is still exactly 0 takes the first reading as is.
                if (accelFiltered[i] == 0) {
                    accelFiltered[i] = event.values[i];
                } else {
                    // Filtered 2.0 followed by -1.5 only counts 1, and a further -1.4 reaches 2,
                    // so -1.4 is accepted and the axis is marked negative. A reading of exactly 0
                    // neither counts nor resets.
                    if (accelFiltered[i] * event.values[i] < 0) {
                        filterCounts[i]++;
                        if (filterCounts[i] >= 2) {
                            accelFiltered[i] = event.values[i];
                            filterCounts[i] = 0;
                            if (event.values[i] > 0) {
                                filterNegative[i] = false;
                            } else if (event.values[i] < 0) {
                                filterNegative[i] = true;
                            }
                        }

                    } else if (filterCounts[i] > 0) {
                        accelFiltered[i] = event.values[i];
                        filterCounts[i] = 0;
                    }
                }
            }
        }
    }

    /**
     * Reduces the angle with a floored modulo to [0, 360), then maps values above 180 down, giving
     * (-180, 180]; for example 370 gives 10 and 270 or -90 gives -90. With status set it truncates
     * to hundredths, so -90.1234 becomes -90.12; otherwise it truncates to millionths through
     * float arithmetic.
     */
    public double wrapDegrees(double azimuth, boolean status) {
        double wrapped = azimuth - Math.floor(azimuth / 360.0) * 360.0;
        if (wrapped > 180.0) {
            wrapped -= 360.0;
        } else if (wrapped < -180.0) {
            wrapped += 360.0;
        }
        return status ? ((int) (wrapped * 100)) / 100d : ((int) (wrapped * 1000000)) / 1000000f;
    }

    /**
     * Float version of wrapDegrees with the same reduction and truncation; the modulo is done in
     * double before narrowing.
     */
    public float wrapDegreesFloat(float azimuth, boolean status) {
        float wrapped = (float) (azimuth - Math.floor(azimuth / 360.0) * 360.0);
        if (wrapped > 180.0) {
            wrapped -= 360.0;
        } else if (wrapped < -180.0) {
            wrapped += 360.0;
        }
        return status ? ((int) (wrapped * 100)) / 100f : ((int) (wrapped * 1000000)) / 1000000f;
    }

    public ConnectivityManager connectivityManager = null;

    /**
     * Empties all five lists together and drops every selection; a later refreshList refills the
     * empty table with placeholder rows.
     */
    public void clearAll() {
        dataChanged = true;
        satNames.clear();
        satLongitudes.clear();
        satSelectedFlags.clear();
        satLatitudes.clear();
        satPreselectedFlags.clear();
        selectedSatIndex = -1;
        hasSatSelected = false;
        indexPosition = -1;
        inPassSelected = false;
        presetSatIds.clear();

    }

    /**
     * Shows a splash dialog while a background thread runs SatelliteListWriter. The thread polls
     * the writer's done flag every 500 ms and cancels the dialog only when it becomes true. The
     * writer gets the static instance, so onCreate must have run first.
     */
    public void showSplash(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.NoTitleBar);
        dialog.setContentView(R.layout.splash);
        dialog.setCancelable(true);
        TextView tv = dialog.findViewById(R.id.firstCalibrate);
        tv.setText(R.string.txt_save_list);
        dialog.show();
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                SatelliteListWriter splash = null;
                // Gives the background thread a Looper before the writer is built on it.
                Looper.prepare();
                splash = new SatelliteListWriter(activity, MyApplication.instance);
                try {
                    super.run();
                    do {
                        Thread.sleep(500);
                    } while (!splash.done.get());
                    System.gc();
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();

                }
                dialog.cancel();
            }
        };
        splashThread.start();
    }

    public boolean initialized = false;
    /**
     * Filtered accelerometer value per axis; 0 marks an axis that has not been seeded yet.
     */
    public float[] accelFiltered = {0, 0, 0};
    /**
     * Set in onCreate and cleared in onTerminate, so it is null outside that span.
     */
    public static MyApplication instance;
}

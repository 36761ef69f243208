/*
 * Runs the satellite search tab: a list of satellites from MyApplication, a name search field
 * colored green or red by whether findSatellite matches, and, when an antenna is selected,
 * latitude and longitude fields plus an optional street/city field. onCreateView wires the views
 * and listeners, then calls reloadSatelliteList and updateSearchFieldColor; the DishLifecycle
 * hooks call these again on data or connectivity changes. Coordinates pass between the edit
 * fields, the fragment's latitude and longitude, and application.antennaLat/antennaLng. Two
 * AsyncTask subclasses call Geocoder off the main thread, forward from the street/city text and
 * reverse from the current coordinates, then apply results in onPostExecute.
 */
package app.camera;

import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dialog.EditSatelliteDialog;

import java.util.List;
import java.util.Locale;

import mellalor.com.satelliteestimator.R;
import mellalor.com.satelliteestimator.data.MyApplication;

public class SatelliteSearchFragment extends Fragment implements DishLifecycle {

    public MyApplication application;
    public EditText searchField;
    public Button searchButton;
    public View rootView;
    public ListView satelliteList;
    public FragmentActivity activity;
    public EditText latitudeField;
    public EditText longitudeField;
    public EditText streetCityField;
    /**
     * Cached connectivity state, refreshed before each geocode launch and read again inside both
     * tasks' doInBackground; when it is false they return without a lookup.
     */
    public boolean hasInternet=false;

    /**
     * Working coordinates, seeded from application in onCreateView, set by the edit handlers and
     * GeocodeTask, and read by ReverseGeocodeTask; the stored antenna position is kept in
     * application.
     */
    public double latitude =0.0;
    public double longitude =0.0;

    @Override
    public void onDataChanged() {
        // The adapter is rebuilt only when application.listChanged is true; otherwise only check
        // state and scroll position are refreshed.
        reloadSatelliteList(application.listChanged);
        updateSearchFieldColor();
        rootView.findViewById(R.id.SatellitesTab).invalidate();
    }

    /**
     * Recolors the search field from its current text, then switches the tab between search mode
     * (search row and list) and antenna mode (coordinate rows and optional street/city row), and
     * ends by refreshing the coordinate fields.
     */
    public void updateSearchFieldColor() {
        if (searchField.getText().length()>0) {
            if (application.findSatellite(searchField.getText().toString())) {
                searchField.setBackgroundColor(getResources().getColor(android.R.color.holo_green_dark));
            }else{
                searchField.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
            }
        }else{
            // Empty text still goes through findSatellite with an empty string, so the application
            // sees the cleared search; then the field turns gray.
            application.findSatellite("");
            searchField.setBackgroundColor(getResources().getColor(R.color.colorGrijs));
        }

        if (application.antennaSelected) {
            rootView.findViewById(R.id.RowSatSearch).setVisibility(View.GONE);
            rootView.findViewById(R.id.RowAntLatitude).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.RowAntLongitude).setVisibility(View.VISIBLE);
            streetCityField.setVisibility(application.showStreetCity ?View.VISIBLE:View.GONE);

            if(application.showStreetCity){
                rootView.findViewById(R.id.RowAntStreetCity).setVisibility(View.VISIBLE);
                // Connectivity is re-read on every call, so each refresh with street/city shown
                // either starts a new reverse lookup of the current latitude and longitude or puts
                // the no-internet text on red.
                hasInternet=application.isNetworkConnected();
                if (hasInternet) {
                    ReverseGeocodeTask myReverseGeocodeTask = new ReverseGeocodeTask();
                    myReverseGeocodeTask.execute("");
                }else if(!hasInternet) {
                    streetCityField.setText(R.string.txt_no_internet);
                    streetCityField.setBackgroundColor(Color.RED);
                }
            }else{
                rootView.findViewById(R.id.RowAntStreetCity).setVisibility(View.GONE);
            }
            satelliteList.setVisibility(View.GONE);
        }else {
            rootView.findViewById(R.id.RowAntLatitude).setVisibility(View.GONE);
            rootView.findViewById(R.id.RowAntLongitude).setVisibility(View.GONE);
            rootView.findViewById(R.id.RowAntStreetCity).setVisibility(View.GONE);
            rootView.findViewById(R.id.RowSatSearch).setVisibility(View.VISIBLE);
            satelliteList.setVisibility(View.VISIBLE);
        }
        // Runs in both modes, so after a refresh the coordinate fields show application's antenna
        // values, replacing any text typed but not yet confirmed.
        updateCoordinateFields();
    }

    /**
     * Resets check state and choice mode, optionally swaps in a fresh adapter, then restores
     * checks and scroll position from application. Multiple mode checks every selected index.
     * Single mode scrolls to findClosestIndex when nothing is selected, or else checks the
     * selected row and scrolls near it.
     */
    public void reloadSatelliteList(boolean readNewList) {
        // Cleared first so that checks from the previous mode or list do not survive the rebuild.
        satelliteList.clearChoices();
        if(application.useSelectionMode){
            satelliteList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }else{
            satelliteList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        if (readNewList){
            ArrayAdapter<String> array_adapter;
            array_adapter= new ArrayAdapter<>(
                    activity,
                    R.layout.simple_choise,
                    android.R.id.text1,
                    application.getListItems(true)
            );
            satelliteList.setAdapter(array_adapter);
        }
        if(application.useSelectionMode){
            Integer[] selected=application.getSelectedIndices();
            if(selected.length>0) for (int i = 0; i < selected.length; i++) {
                satelliteList.setItemChecked(selected[i],true);
                // Every iteration moves the scroll position, so the list ends positioned at the
                // last index in the array.
                satelliteList.setSelection(selected[i]);
            }
            updateCoordinateFields();
        }else if( !application.editMode){
            if(!application.isSatSelected()) {
                int closestIndex;
                // Lookup runs under a lock on the shared message literal
                synchronized ("No satellite selected.") {
                    closestIndex = application.findClosestIndex();
                }
                satelliteList.setSelection(closestIndex);
            }else{
                int index=application.getSelectedIndex();
                satelliteList.setItemChecked(index,true);
                // Example: selected index 5 scrolls to row 4, which keeps the row above it in
                // view; indices 0 and 1 scroll to themselves.
                if(index>1)index=index-1;
                satelliteList.setSelection(index);
                updateCoordinateFields();
            }
        }
        satelliteList.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // All satellite and antenna state this tab shows or changes is read from and written to
        // this application object.
        application = (MyApplication) activity.getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_0, container, false);
        hasInternet=application.isNetworkConnected();

        searchField = rootView.findViewById(R.id.editFindSat);
        searchButton = rootView.findViewById(R.id.buttonFindSat);
        searchField.setText(application.searchText);
        // Text input starts disabled. Touching a field enables it, and its editor action disables
        // it again; for the coordinate fields this happens only when their text is non-empty.
        application.setTextInputEnabled( searchField,false);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(searchField.getText().length()>0) {
                    if (application.findSatellite(searchField.getText().toString())) {
                        searchField.setBackgroundColor(getResources().getColor(android.R.color.holo_green_dark));
                    }else{
                        searchField.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                    }
                }else{
                    application.findSatellite("");
                    searchField.setBackgroundColor(getResources().getColor(R.color.colorGrijs));
                }
                application.setTextInputEnabled( searchField,false);
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs.
                return false;
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recolors on each keystroke; unlike the editor action, empty text only turns the
                // field gray and does not call findSatellite.
                if(s.length()>0) {
                    if (application.findSatellite(s.toString())) {
                        searchField.setBackgroundColor(getResources().getColor(android.R.color.holo_green_dark));
                    }else{
                        searchField.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                    }
                }else{
                    searchField.setBackgroundColor(getResources().getColor(R.color.colorGrijs));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                application.setTextInputEnabled( searchField,true);
                return false;
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(searchField.getText().length()>0) {
                    int index=application.indexOfName(searchField.getText().toString());
                    // A negative index means no name matched, so the list keeps its position.
                    if(index>=0) satelliteList.setSelection(index);
                }
            }
        });

        satelliteList =  rootView.findViewById(R.id.listView);
        // The first adapter is built here, so the reloadSatelliteList(false) call at the end of
        // onCreateView keeps it instead of building another.
        satelliteList.setAdapter(new ArrayAdapter<>(
                activity,
                R.layout.simple_choise,
                android.R.id.text1,
                application.getListItems(true)
        ));
        satelliteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In single mode the ListView has already toggled the row before this runs. With
                // editMode set, a click opens the edit dialog instead of changing the
                // selection.
                if(!application.useSelectionMode) {
                    if (application.editMode) {
                        new EditSatelliteDialog(activity, position);
                    } else {
                        application.setSatelliteSelected(position, satelliteList.isItemChecked(position));
                    }
                }else {
                    if (satelliteList.isItemChecked(position)) {
                        // Example: with displayCount 3 and three entries already selected,
                        // checking a fourth row is undone in the list and not recorded. Unchecking
                        // always passes through.
                        boolean full = application.selectedSet.size() >= application.displayCount;
                        if (full) {
                            satelliteList.setItemChecked(position, false);
                        }else{
                            application.setSatelliteSelected(position, satelliteList.isItemChecked(position));
                        }
                    } else {
                        application.setSatelliteSelected(position, satelliteList.isItemChecked(position));
                    }
                }
                // Runs after every click, including the case where the edit dialog was opened.
                updateCoordinateFields();
            }});

        // Seeded from application so that a reverse lookup before any edit uses the stored antenna
        // position.
        latitude =application.getAntennaLatitude();
        longitude =application.getAntennaLongitude();
        latitudeField = rootView.findViewById(R.id.editAntLatitude);
        latitudeField.setSingleLine();
        latitudeField.setInputType(InputType.TYPE_CLASS_NUMBER |
                                   InputType.TYPE_NUMBER_FLAG_DECIMAL |
                                   InputType.TYPE_NUMBER_FLAG_SIGNED);
        application.setTextInputEnabled( latitudeField,false);
        // The field shows the value truncated to six decimals by roundCoordinate.
        latitudeField.setText(String.valueOf(roundCoordinate(application.getAntennaLatitude())));
        latitudeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(latitudeField.getText().length()>0) {
                    try {
                        // A parse failure gives 0. After wrapDegrees, anything outside -90..90 is
                        // also replaced by 0.
                        latitude = MyApplication.wrapDegrees(Double.parseDouble(latitudeField.getText().toString()));
                    } catch (Exception e) {
                        latitude = 0;
                    }
                    if (latitude>90 || latitude <-90) {
                        latitude =0;
                    }
                    application.setTextInputEnabled( latitudeField,false);
                }else{
                    // Empty text is reset to 0.0 in the view only; latitude keeps its previous
                    // value, which is what gets stored below.
                    latitudeField.setText("0.0");
                }
                // Stored truncated to 6 decimals, as the field shows it.
                application.antennaLat = MyApplication.truncateTo6Decimals(latitude);
                // A reverse lookup follows only with a connection and with street/city shown.
                hasInternet=application.isNetworkConnected();
                if (hasInternet&& application.showStreetCity){
                    ReverseGeocodeTask myReverseGeocodeTask = new ReverseGeocodeTask();
                    myReverseGeocodeTask.execute("");
                }

                return false;
            }
        });
        latitudeField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                application.setTextInputEnabled( latitudeField,true);
                return false;
            }
        });

        longitudeField = rootView.findViewById(R.id.editAntLongitude);
        longitudeField.setSingleLine();
        longitudeField.setInputType(InputType.TYPE_CLASS_NUMBER |
                                    InputType.TYPE_NUMBER_FLAG_DECIMAL |
                                    InputType.TYPE_NUMBER_FLAG_SIGNED);
        application.setTextInputEnabled( longitudeField,false);
        longitudeField.setText(String.valueOf(roundCoordinate(application.getAntennaLongitude())));
        longitudeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(longitudeField.getText().length()>0) {
                    try {
                        // Same flow as latitude, but with no range check after wrapDegrees, so the
                        // returned value is kept as is.
                        longitude = MyApplication.wrapDegrees(Double.parseDouble(longitudeField.getText().toString()));
                    } catch (Exception e) {
                        longitude = 0;
                    }
                    application.setTextInputEnabled( longitudeField,false);
                }else{
                    longitudeField.setText("0.0");
                }
                application.antennaLng = MyApplication.truncateTo6Decimals(longitude);
                hasInternet=application.isNetworkConnected();
                if (hasInternet && application.showStreetCity){
                    ReverseGeocodeTask myReverseGeocodeTask = new ReverseGeocodeTask();
                    myReverseGeocodeTask.execute("");
                }else if (!hasInternet){
                    streetCityField.setText(R.string.txt_no_internet);
                    streetCityField.setBackgroundColor(Color.RED);
                }
                return false;
            }
        });
        longitudeField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                application.setTextInputEnabled( longitudeField,true);
                return false;
            }
        });

        streetCityField = rootView.findViewById(R.id.editStreetCity);
        application.setTextInputEnabled( streetCityField,false);
        streetCityField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hasInternet=application.isNetworkConnected();
                // Forward lookup only runs for non-empty text, with a connection, and in
                // showStreetCity mode.
                if(streetCityField.getText().length()>0 && hasInternet && application.showStreetCity) {
                    // The typed text becomes the task's single argument, read there as
                    // street_city[0].
                    new GeocodeTask().execute(streetCityField.getText().toString());
                }
                application.setTextInputEnabled( streetCityField,false);
                return false;
            }
        });
        streetCityField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                application.setTextInputEnabled( streetCityField,true);
                return false;
            }
        });

        reloadSatelliteList(false);
        updateSearchFieldColor();

        return rootView;
    }


    // Looks up coordinates for the entered street/city
    public class GeocodeTask extends AsyncTask<String, Void, Long> {
        /**
         * Written only in doInBackground and read in onPostExecute, which AsyncTask runs on the
         * main thread after the background work ends.
         */
        boolean found=false;
        @Override
        public Long doInBackground(String... street_city) {
            try {
                if(hasInternet&& application.showStreetCity) {
                    List<Address> addresslist;
                    Geocoder hoiGeocoder = new Geocoder(activity, Locale.getDefault());
                    addresslist = hoiGeocoder.getFromLocationName(street_city[0], 1);
                    if (addresslist.size() > 0) {
                        Address address = addresslist.get(0);
                        // A missing latitude or longitude keeps the fragment's current value for
                        // that axis, but found is still set.
                        if(address.hasLatitude()) latitude = address.getLatitude();
                        if(address.hasLongitude()) longitude = address.getLongitude();
                        found = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The Long result is always null; the outcome is carried by found and the fragment
            // fields.
            return null;
        }

        @Override
        public void onPostExecute(Long result) {
            // On failure the field turns red and nothing is stored. On success both fields show
            // the coordinates truncated to six decimals, and the truncated values go into
            // application.
            if (!found){
                streetCityField.setBackgroundColor(Color.RED);
            }else {
                streetCityField.setBackgroundColor(streetCityField.getResources().getColor(R.color.colorGrijs));
                latitudeField.setText(String.valueOf(roundCoordinate(latitude)));
                longitudeField.setText(String.valueOf(roundCoordinate(longitude)));
                application.antennaLat = MyApplication.truncateTo6Decimals(latitude);
                application.antennaLng = MyApplication.truncateTo6Decimals(longitude);
            }
        }
    }

    // Looks up the street/city for the current coordinates
    public class ReverseGeocodeTask extends AsyncTask<String, Void, Long> {
        String address=getResources().getString(R.string.txt_street_city);
        boolean found=false;
        @Override
        public Long doInBackground(String... strings) {
            try {
                if(hasInternet&& application.showStreetCity) {
                    List<Address> addresslist;
                    Geocoder hoiGeocoder = new Geocoder(activity, Locale.getDefault());
                    // Uses the fragment's latitude and longitude as they are when the background
                    // work runs, not when the task was created.
                    addresslist = hoiGeocoder.getFromLocation(latitude, longitude, 1);
                    if (addresslist.size() > 0) {
                        Address a = addresslist.get(0);
                        int max_lines = a.getMaxAddressLineIndex();

                        address=a.getAddressLine(0);
                        if(max_lines > 0){
                            for (int i = 1; i <= max_lines; i++)address =address.concat("," + a.getAddressLine(i));
                        }
                        found = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Long result) {
            if (!found){
                streetCityField.setBackgroundColor(Color.RED);
            }else {
                streetCityField.setBackgroundColor(streetCityField.getResources().getColor(R.color.colorGrijs));
                streetCityField.setText(address);
                // White text is set together with the gray background only after a successful
                // lookup; a failure changes only the background.
                streetCityField.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Shows application's stored antenna position, not the fragment's working latitude and
     * longitude.
     */
    public void updateCoordinateFields() {
        latitudeField.setText(String.valueOf(roundCoordinate(application.getAntennaLatitude())));
        longitudeField.setText(String.valueOf(roundCoordinate(application.getAntennaLongitude())));
    }

    // Truncates to six decimals
    public double roundCoordinate(double coord) {
        // Scales by 10^6, casts to int and divides back. Example: 52.3456789 gives 52345678, then
        // 52.345678; -4.1234567 gives -4.123456. Scaled values up to ±180 degrees stay within int
        // range.
        return ((double)(int)(1000000*coord))/1000000;
    }


    @Override
    public void onTabHidden() {}
    @Override
    public void onTabShown() {}
    @Override
    public void onConnectivityChanged() {
        hasInternet=application.isNetworkConnected();
        updateSearchFieldColor();
    }

}

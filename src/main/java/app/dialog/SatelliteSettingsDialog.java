/*
 * Builds and shows the satellite-list settings in an inner Dialog, wiring each control to a
 * listener that writes into MyApplication. The constructor copies the reduced-list flag and the
 * three range values into fields. When the inner dialog is cancelled,
 * SatelliteSettingsCancelListener compares app with those copies to choose between reloading the
 * list and refreshing page 0. Each checkbox and the radio group get their stored value before
 * their listener is attached, and the constructor ends by showing the dialog, so callers only
 * construct it.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import app.camera.DialogHost;
import mellalor.com.satelliteestimator.R;
import mellalor.com.satelliteestimator.activity.FullscreenActivity;
import mellalor.com.satelliteestimator.data.MyApplication;

/**
 * Settings screen for the satellite list. Every view lives in a separate inner Dialog built in the
 * constructor, and this Dialog is not shown itself.
 */
public final class SatelliteSettingsDialog extends Dialog {

    /**
     * Application state that this dialog's listeners read and write.
     */
    public final MyApplication app;
    /**
     * The three range fields are public so ReducedListToggleListener and the per-field listeners
     * can reach them.
     */
    public final EditText beginListField;
    public final EditText endListField;
    /**
     * endValue, beginValue and maxLatitudeValue hold the values at opening.
     * SatelliteSettingsCancelListener compares them with app to see whether the range changed.
     */
    public float endValue;
    public float beginValue;
    public float maxLatitudeValue;
    public final EditText maxLatitudeField;
    /**
     * The second constructor argument, stored as a DialogHost.
     */
    public final DialogHost host;
    /**
     * The reduced flag at opening, compared with app.reduced on cancel.
     */
    public boolean reducedList;

    /**
     * The first activity supplies the context, the application and the listeners. The second is
     * kept as the host.
     */
    public SatelliteSettingsDialog(final FullscreenActivity activity, FullscreenActivity host) {
        // The outer Dialog gets the activity only as its context.
        super(activity);
        this.host=host;
        // The cast holds only while the application class is MyApplication.
        this.app=(MyApplication)activity.getApplicationContext();
        // Every findViewById call goes to this inner dialog, never to this.
        final Dialog dialog =new Dialog(activity,R.style.NoTitleBar);
        dialog.setContentView(R.layout.settings_0);
        // Cancelling the inner dialog runs SatelliteSettingsCancelListener, which saves the
        // settings and applies them to the list.
        dialog.setCancelable(true);
        // The listener gets this object for the opening values and the activity for loadList and
        // page access.
        dialog.setOnCancelListener(new SatelliteSettingsCancelListener(this,activity));
        ((TextView)dialog.findViewById(R.id.titleSettings)).setText(activity.getResources().getString(R.string.txt_settings)+" "+activity.getResources().getString(R.string.txt_sats));
        final CheckBox reducedListCheck=(CheckBox)dialog.findViewById(R.id.checkBoxReducedList);
        this.beginListField=(EditText)dialog.findViewById(R.id.editBeginList);
        this.endListField=(EditText)dialog.findViewById(R.id.editEndList);
        this.maxLatitudeField=(EditText)dialog.findViewById(R.id.editMaxLatitude);
        this.beginListField.setSingleLine();
        this.endListField.setSingleLine();
        this.maxLatitudeField.setSingleLine();
        // Number keyboards that allow a sign and a decimal point, so values such as -12.5 can be
        // typed.
        this.beginListField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        this.endListField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        this.maxLatitudeField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // All three fields start with text input off, and their touch listeners turn it on.
        this.app.setTextInputEnabled(this.beginListField,false);
        this.app.setTextInputEnabled(this.endListField,false);
        this.app.setTextInputEnabled(this.maxLatitudeField,false);
        // Working copies of the stored values, taken once when the dialog opens.
        this.reducedList=this.app.reduced;
        this.beginValue=this.app.getStartAngle();
        this.endValue=this.app.getEndAngle();
        this.maxLatitudeValue=this.app.maxLatitude;
        this.beginListField.setText(String.valueOf(this.app.getStartAngle()));
        this.endListField.setText(String.valueOf(this.app.getEndAngle()));
        this.maxLatitudeField.setText(String.valueOf(this.app.maxLatitude));
        // The box is checked before its listener is attached below, so opening the dialog does not
        // run ReducedListToggleListener.
        reducedListCheck.setChecked(this.app.reduced);
        // The three range fields can be edited only while the reduced list is on. White text marks
        // them as disabled.
        this.beginListField.setEnabled(this.app.reduced);
        this.endListField.setEnabled(this.app.reduced);
        this.maxLatitudeField.setEnabled(this.app.reduced);
        this.beginListField.setTextColor(this.app.reduced ? Color.BLACK : Color.WHITE);
        this.endListField.setTextColor(this.app.reduced ? Color.BLACK : Color.WHITE);
        this.maxLatitudeField.setTextColor(this.app.reduced ? Color.BLACK : Color.WHITE);
        reducedListCheck.setOnCheckedChangeListener(new ReducedListToggleListener(this));
        this.beginListField.setOnEditorActionListener(new BeginListEditorListener(this));
        this.beginListField.setOnTouchListener(new BeginListTouchListener(this));
        this.endListField.setOnEditorActionListener(new EndListEditorListener(this));
        this.endListField.setOnTouchListener(new EndListTouchListener(this));
        this.maxLatitudeField.setOnEditorActionListener(new MaxLatitudeEditorListener(this));
        this.maxLatitudeField.setOnTouchListener(new MaxLatitudeTouchListener(this));
        this.app.setTextInputEnabled(this.beginListField,false);
        this.app.setTextInputEnabled(this.endListField,false);
        this.app.setTextInputEnabled(this.maxLatitudeField,false);
        // The label order defines the sort modes, because SortSpinnerListener passes the row
        // position to setSortMode.
        final String[] sort = {activity.getString(R.string.txt_east) + " - " + activity.getString(R.string.txt_west),
                activity.getString(R.string.txt_west) + " - " + activity.getString(R.string.txt_east), "A B C", "Z Y X"};
        final Spinner spinner=(Spinner)dialog.findViewById(R.id.sortSatsSpinner);
        // Raw ArrayAdapter over the four labels. Rows map to positions 0 to 3.
        final ArrayAdapter adapter=new ArrayAdapter(activity, android.R.layout.simple_spinner_item, sort);
        adapter.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // A negative stored sort mode selects the first entry.
        spinner.setSelection(Math.max(0, Math.min(4, this.app.sortMode)));
        spinner.setOnItemSelectedListener(new SortSpinnerListener(this));
        final RadioGroup radioGroup=(RadioGroup)dialog.findViewById(R.id.RadioGroupSatSet);
        // Precedence for the preset: editMode wins, then antennaSelected, then
        // useSelectionMode, and otherwise the one-satellite option.
        radioGroup.check(app.editMode ? R.id.radioEditMode : app.antennaSelected ? R.id.radioAntenne : app.useSelectionMode ? R.id.radioPreselectSats : R.id.radioOneSat);
        // check was called before this listener was set, so the preset does not run
        // ModeRadioListener.
        radioGroup.setOnCheckedChangeListener(new ModeRadioListener(this));
        final CheckBox satLatCheck = (CheckBox) dialog.findViewById(R.id.checkBoxDisplaySatLat);
        // Set before its listener is attached, like the other checkboxes.
        satLatCheck.setChecked(this.app.showSatLabel);
        satLatCheck.setOnCheckedChangeListener(new DisplaySatLatToggleListener(this));
        final Spinner countSpinner=(Spinner)dialog.findViewById(R.id.numberSatsDisplayedSpinner);
        // Position p stands for p + 2 satellites. A displayCount of 5 selects position 3, and
        // counts below 2 select "2".
        String[] dispcount = {"2", "3", "4", "5", "6", "7", "8", "9"};
        final ArrayAdapter countAdapter=new ArrayAdapter(activity, android.R.layout.simple_spinner_item, dispcount);
        countAdapter.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
        countSpinner.setAdapter(countAdapter);
        countSpinner.setSelection(Math.max(0, Math.min(8, this.app.displayCount -2)));
        countSpinner.setOnItemSelectedListener(new DisplayCountSpinnerListener(this));
        final CheckBox streetCityCheck=(CheckBox)dialog.findViewById(R.id.checkboxStreetCity);
        streetCityCheck.setChecked(this.app.showStreetCity);
        streetCityCheck.setOnCheckedChangeListener(new StreetCityToggleListener(this));
        final Button loadButton = (Button) dialog.findViewById(R.id.buttonLoadList);
        final Button deleteButton = (Button) dialog.findViewById(R.id.buttonDeleteList);
        // The load and clear handlers also get the activity.
        loadButton.setOnClickListener(new LoadListClickListener(this, activity));
        ((Button) dialog.findViewById(R.id.buttonSaveList)).setOnClickListener(new SaveListClickListener(this, activity));
        deleteButton.setOnClickListener(new ClearListClickListener(this, activity));
        // Constructing this object is what puts the settings on screen. Only the inner dialog is
        // shown.
        dialog.show();
    }
}

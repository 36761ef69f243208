/*
 * Builds and shows a satellite editor window whose fields are filled from the shared MyApplication
 * state for one list index. The constructor does all the work: it inflates the layout into a
 * separate inner Dialog, wires touch and editor listeners to the three text fields, presets the
 * radio groups, hooks five buttons to listener classes that receive this object, then shows the
 * window. The static validateInput copies the form into name, antennaSelected, longitude and
 * latitude, and the static requestFragmentSwitch asks, by local broadcast, for fragment 0; both
 * take the dialog as argument.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Locale;

import mellalor.com.satelliteestimator.R;
import mellalor.com.satelliteestimator.data.MyApplication;

public final class EditSatelliteDialog extends Dialog
{
  public final EditText   nameField;
  public final RadioGroup antennaGroup;
  public final EditText   longitudeField;
  public final RadioGroup eastWestGroup;
  public final EditText   latitudeField;
  public final RadioGroup northSouthGroup;
  /**
   * Set by validateInput to the trimmed name prefixed with the formatted longitude and E or W, for
   * example "19.20E Astra".
   */
  public String           name;
  public boolean          antennaSelected = true;
  /**
   * Signed degrees from validateInput, negative for West; it holds the wrapped value even when
   * that value fails the range check.
   */
  public Float            longitude;
  public final MyApplication app;
  public final Dialog     dialog;
  public final Activity   activity;
  /**
   * Signed degrees, negative for South; like longitude, it is set before the range check.
   */
  public Float            latitude;
  /**
   * List index being edited; a negative value means no list entry, and the constructor then takes
   * the radio state from the current selection.
   */
  public int              satIndex        = 0;

  /**
   * The constructor launches a dialog with the edits to be filled out.
   */
  public
  EditSatelliteDialog (final FragmentActivity context, final int index)
  {
    super (context);

    app = (MyApplication) context.getApplicationContext ();
    satIndex = index;
    activity = context;
    // The window actually shown is this inner Dialog, and every view is looked up in it rather
    // than in the superclass instance.
    dialog = new Dialog (context, R.style.NoTitleBar);
    dialog.setContentView (R.layout.edit_satellite);
    dialog.setCancelable (true);

    nameField = (EditText) dialog.findViewById (R.id.editSatName);
    antennaGroup = (RadioGroup) dialog.findViewById (R.id.radioAntennaSatellite);
    latitudeField = (EditText) dialog.findViewById (R.id.editSatLatitude);
    longitudeField = (EditText) dialog.findViewById (R.id.editSatLongitude);
    northSouthGroup = (RadioGroup) dialog.findViewById (R.id.radioNorthSouth);
    eastWestGroup = (RadioGroup) dialog.findViewById (R.id.radioEastWest);

    nameField.setSingleLine ();
    latitudeField.setSingleLine ();
    longitudeField.setSingleLine ();
    nameField.setEnabled (true);
    latitudeField.setEnabled (true);
    longitudeField.setEnabled (true);
    nameField.setInputType (InputType.TYPE_CLASS_TEXT);
    // The number input has no signed flag, so the hemisphere is carried by the radio groups
    // instead of a minus sign.
    latitudeField.setInputType (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    longitudeField.setInputType (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    app.setTextInputEnabled (nameField, false);
    app.setTextInputEnabled (latitudeField, false);
    app.setTextInputEnabled (longitudeField, false);
    nameField.setOnTouchListener (new NameTouchListener (this));
    nameField.setOnEditorActionListener (new NameEditorListener (this));
    latitudeField.setOnTouchListener (new LatitudeTouchListener (this));
    latitudeField.setOnEditorActionListener (new LatitudeEditorListener (this));
    longitudeField.setOnTouchListener (new LongitudeTouchListener (this));
    longitudeField.setOnEditorActionListener (new LongitudeEditorListener (this));
    final ArrayList<String> satList = app.satNames;
    String satName = "?";
    // A negative or out-of-range index leaves the placeholder "?". Stored names start with a
    // coordinate prefix up to the first space, which is dropped: "19.20E Astra" becomes "Astra".
    if (satList.size () > 0 && index < satList.size () && index >= 0)
    {
      satName = satList.get (index);
      satName = satName.substring (satName.indexOf (" ")).trim ();
    }
    nameField.setText (satName);

    // Defaults to false, so the Antenna button is checked whenever app.antennaSelected is true or
    // no flag can be read.
    Boolean useSatellite = Boolean.valueOf (false);
    final String selectionLock = "No satellite selected.";
    // String literals are interned, so this monitor is the same object as the one locked with this
    // text in PreselectItemClickListener and PreselectedSatsDialog, which write and read the
    // selection.
    synchronized (selectionLock)
    {
      if (!app.antennaSelected)
      {
        // A negative index names no entry, so the flag comes from the current selection: the list
        // selection in selection mode, otherwise the single selected satellite.
        if (index < 0)
        {
          if (app.useSelectionMode)
          {
            if (app.selectedInList && app.selectedIndex >= 0 && app.selectedIndex < app.satNames.size () && app.satNames.size () > 0)
            {
              useSatellite = app.satFlags.get (app.selectedIndex);
            }
          }
          else if (app.satSelected && app.selectedSat >= 0 && app.selectedSat < app.satNames.size () && app.satNames.size () > 0)
          {
            useSatellite = app.satFlags.get (app.selectedSat);
          }
        }
        else if (app.satFlags.size () > 0 && index < app.satFlags.size () && index >= 0)
        {
          useSatellite = app.satFlags.get (index);
        }
      }
    }
    antennaGroup.check (useSatellite ? R.id.radioSatellite : R.id.radioAntenna);

    // The sign of the stored longitude picks the radio button and the field shows the magnitude:
    // -5.0 checks West and shows "5.0".
    float satLongitude = app.getLongitude (index);
    int checkIndex = satLongitude >= 0 ? R.id.radioEast : R.id.radioWest;
    if (satLongitude < 0)
    {
      satLongitude = Math.abs (satLongitude);
    }
    eastWestGroup.check (checkIndex);
    longitudeField.setText ("" + Math.abs (satLongitude));
    // Latitude follows the same scheme, with North checked for zero and above.
    float satLatitude = app.getLatitude (index);
    latitudeField.setText ("" + Math.abs (satLatitude));
    northSouthGroup.check (satLatitude >= 0 ? R.id.radioNorth : R.id.radioSouth);

    final Button addSatellite = (Button) dialog.findViewById (R.id.buttonNewSat);
    addSatellite.setOnClickListener (new AddSatelliteClickListener (this));

    final Button updateSatellite = (Button) dialog.findViewById (R.id.buttonUpdateSat);
    updateSatellite.setOnClickListener (new SaveSatelliteClickListener (this));

    final Button deleteSatellite = (Button) dialog.findViewById (R.id.buttonDeleteSat);
    deleteSatellite.setOnClickListener (new DeleteSatelliteClickListener (this));

    final Button saveList = (Button) dialog.findViewById (R.id.buttonSaveList);
    // The list save and delete listeners also receive the activity context.
    saveList.setOnClickListener (new EditorSaveListListener (this, context));

    final Button deleteList = (Button) dialog.findViewById (R.id.buttonDeleteList);
    deleteList.setOnClickListener (new EditorDeleteListListener (this, context));

    dialog.show ();
  }

  /**
   * Reads all three fields even when the name is empty, so the result fields can be partly updated
   * on failure. Returns true only if the name is non-empty, the wrapped longitude lies in 0..180
   * and the wrapped latitude in 0 up to but excluding 90.
   */
  public static boolean
  validateInput (final EditSatelliteDialog thisDialog)
  {
    final EditText field = thisDialog.nameField;
    final MyApplication mApp = thisDialog.app;
    boolean fieldsOk = field.getText ().length () > 0;
    if (fieldsOk)
    {
      thisDialog.name = field.getText ().toString ().trim ();
    }

    // True when the Satellite button is checked, stored under the field name antennaSelected.
    thisDialog.antennaSelected = (thisDialog.antennaGroup.getCheckedRadioButtonId () == R.id.radioSatellite);

    EditText edit = thisDialog.longitudeField;
    boolean longOk = edit.getText ().length () > 0;
    if (longOk)
    {
      try
      {
        // wrapDegrees is applied before the range check; a parse error lands in the catch and
        // fails the longitude.
        final float longitudeValue = mApp.wrapDegrees (Float.parseFloat (edit.getText ().toString ()), false);
        thisDialog.longitude = Float.valueOf (longitudeValue);
        longOk = longitudeValue >= 0 && longitudeValue <= 180;
        if (longOk)
        {
          if (thisDialog.eastWestGroup.getCheckedRadioButtonId () == R.id.radioWest)
          {
            // Locale.ENGLISH keeps a dot as decimal separator: 19.2 with West checked and name
            // "Astra" gives "19.20W Astra" and longitude -19.2.
            thisDialog.name = String.format (Locale.ENGLISH, "%.2fW %s", longitudeValue, thisDialog.name);
            thisDialog.longitude = Float.valueOf (-longitudeValue);
          }
          else
          {
            thisDialog.name = String.format (Locale.ENGLISH, "%.2fE %s", longitudeValue, thisDialog.name);
          }
        }
      }
      catch (final Exception ex)
      {
        ex.printStackTrace ();
        longOk = false;
      }
    }

    edit = thisDialog.latitudeField;
    boolean latOk = edit.getText ().length () > 0;
    if (latOk)
    {
      try
      {
        final float latitudeValue = mApp.wrapDegrees (Float.parseFloat (edit.getText ().toString ()), false);
        thisDialog.latitude = Float.valueOf (latitudeValue);
        // The upper bound is exclusive here, unlike the longitude's 180.
        latOk = latitudeValue >= 0 && latitudeValue < 90;
        if (latOk)
        {
          if (thisDialog.northSouthGroup.getCheckedRadioButtonId () == R.id.radioSouth)
          {
            thisDialog.latitude = Float.valueOf (-latitudeValue);
          }
        }
      }
      catch (final Exception ex)
      {
        ex.printStackTrace ();
        latOk = false;
      }
    }

    fieldsOk = fieldsOk && latOk && longOk;
    return fieldsOk;
  }

  /**
   * Broadcasts a request to show fragment 0.
   */
  public static void
  requestFragmentSwitch (final EditSatelliteDialog thisDialog)
  {
    // LocalBroadcastManager delivers this only within the app, to receivers registered for this
    // action string; the extra "fragment" set to 0 names the target.
    final Intent intent = new Intent ("com.example.satelliteestimator");
    intent.putExtra ("fragment", 0);
    LocalBroadcastManager.getInstance (thisDialog.activity).sendBroadcast (intent);
  }
}

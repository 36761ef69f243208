/*
 * Builds and shows the location settings window from settings_1. The language spinner is backed by
 * two parallel arrays, labels for display and codes for storage. Each view starts from the current
 * MyApplication value and then gets a listener that writes back to app; the language and
 * full-screen listeners also open RestartDialog. Cancelling saves and returns to page 1.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Build;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.camera.DialogHost;
import mellalor.com.satelliteestimator.R;
import mellalor.com.satelliteestimator.activity.FullscreenActivity;
import mellalor.com.satelliteestimator.data.MyApplication;

/**
 * Settings dialog for language, street/city and full screen. The Dialog superclass is never
 * shown; only the inner dialog built here is displayed.
 */
public final class LocationSettingsDialog extends Dialog
{
  public final MyApplication app;
  /**
   * Typed as DialogHost; LocationSettingsCancelListener casts it back to FullscreenActivity.
   */
  public final DialogHost   host;

  /**
   * Must stay index-aligned with the languages array in the constructor, because a spinner
   * position picks the code at that same index. This is an instance array, so the overwrite below
   * affects only this dialog.
   */
  public final String[] languageCodes =
  { "en", "ar", "cs", "de", "et", "es", "fr", "it", "ku", "nl", "pt", "ru", "tr", "zh", "fa"
  };

  public
  LocationSettingsDialog (FullscreenActivity activity, final FullscreenActivity host)
  {
    super (activity);
    this.host = host;
    // Assumes the application class is MyApplication.
    app = (MyApplication) activity.getApplicationContext ();
    // All later findViewById calls search this inner dialog, whose layout is settings_1.
    final Dialog dialog = new Dialog (activity, R.style.NoTitleBar);
    dialog.setContentView (R.layout.settings_1);
    dialog.setCancelable (true);
    dialog.setOnCancelListener (new LocationSettingsCancelListener (this));
    // Labels are shown as written; the label at index i must name the language of
    // languageCodes[i].
    final String[] languages =
    { "English", "لعربية", "Česky", "Deutch", "Eesti", "Español", "Francés", "Italiano", "Kurdî", "Nederlands", "Português",
      "Pусский", "Türk", "中国的", "فارسي"
    };
    // Releases below 4 (API level 14) fall back to English for the last entry
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    {
      // Both arrays are overwritten at the same index so they stay aligned.
      languageCodes[14] = languageCodes[0];
      languages[14] = languages[0];
    }
    final TextView title = (TextView) dialog.findViewById (R.id.titleSettings);
    title.setText (activity.getResources ().getString (R.string.txt_settings) + " " + activity.getResources ().getString (R
        .string.txt_location));
    final Spinner idiomaSpinner = (Spinner) dialog.findViewById (R.id.idiomaSpinner);
    // The adapter shows languages, so spinner positions are the indexes shared with languageCodes.
    final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<> (activity, android.R.layout.simple_spinner_item, languages);
    spinnerArrayAdapter.setDropDownViewResource (R.layout.mysimple_spinner_dropdown_item);
    idiomaSpinner.setAdapter (spinnerArrayAdapter);
    // Preselects the entry whose code matches the stored language. If no code matches, the spinner
    // keeps its first entry.
    for (int i = 0; i < languageCodes.length; i++)
    {
      if (languageCodes[i].equals (app.language))
      {
        idiomaSpinner.setSelection (i);
        break;
      }
    }
    // Attached after setSelection; a callback for the preselected row finds a matching code and
    // changes nothing.
    idiomaSpinner.setOnItemSelectedListener (new LanguageSpinnerListener (this, activity));
    final CheckBox streetAddress = (CheckBox) dialog.findViewById (R.id.checkboxStreetCity);
    // The box starts from app.showStreetCity; StreetCityCheckListener handles later changes.
    streetAddress.setChecked (app.showStreetCity);
    streetAddress.setOnCheckedChangeListener (new StreetCityCheckListener (this));
    final CheckBox fullscreen = (CheckBox) dialog.findViewById (R.id.checkboxFullscreen);
    fullscreen.setChecked (app.fullScreen);
    // The activity is passed so the listener can build RestartDialog over it.
    fullscreen.setOnCheckedChangeListener (new FullScreenCheckListener (this, activity));
    dialog.show ();
  }
}

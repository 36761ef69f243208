/*
 * Loads the satellite and antenna list into the app's parallel lists. The constructor picks the
 * source: a readable XML file named after the bundled resource in the external files directory if
 * one exists, otherwise the bundled resource. It then starts a LoadThread that calls parse. parse
 * walks the start tags, and after list_satellites it passes each satellite or antenna tag to
 * addEntry. addEntry normalises the coordinates, filters by the app's reduced-mode range and
 * appends the entry. Parsing ends by closing the reader, refreshing the app list and setting
 * loaded.
 */
package satellites;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import mellalor.com.satelliteestimator.R;
import mellalor.com.satelliteestimator.data.MyApplication;

public final class SatelliteListLoader {

	public final LoadThread loaderThread;
	public final MyApplication app;

	public final FileInputStream inputStream;
	public final InputStreamReader reader;

	public final XmlPullParser parser;

	/**
	 * Set only at the very end of parse, after refreshList, whether or not parsing succeeded.
	 */
	public final AtomicBoolean loaded = new AtomicBoolean(false);

	public final void addEntry(final boolean isSat) {

		String tmpStr = parser.getAttributeValue(null, "name");
		// A missing name attribute makes trim throw, which ends the whole parse through parse's
		// outer catch.
		final String itemName = tmpStr.trim();
		tmpStr = parser.getAttributeValue(null, "longitude");
		// Missing coordinates default to 0.0E and 0.0N, and decimal commas become dots, so "12,5E"
		// parses as 12.5.
		if (tmpStr == null) tmpStr = "0.0E";
		final String itemStrLongitude = tmpStr.replace(',', '.').trim();
		tmpStr = parser.getAttributeValue(null, "latitude");
		if (tmpStr == null) tmpStr = "0.0N";
		final String itemStrLatitude = tmpStr.replace(',', '.').trim();

		// West longitudes are converted to degrees east in the range 0..360
		final float tmpLongitude;
		if (itemStrLongitude != null) {
			if (itemStrLongitude.charAt(itemStrLongitude.length() - 1) == 'W') {
				// Dropping the hemisphere letter keeps the text numeric: "12.5W" becomes "12.5",
				// giving 360 - 12.5 = 347.5.
				tmpLongitude = (float) (360.0 - Double.parseDouble(itemStrLongitude.replace("W", "")));
			} else {
				// "19.2E" gives 19.2; text with no hemisphere letter is read as east.
				tmpLongitude = (float) Double.parseDouble(itemStrLongitude.replace("E", ""));
			}
		} else {
			tmpLongitude = 0f;
		}

		// South latitudes are negative
		float tmpLatitude;
		if (itemStrLatitude != null) {
			if (itemStrLatitude.charAt(itemStrLatitude.length() - 1) == 'S') {
				// "5.0S" gives -5.0.
				tmpLatitude = (float) (0.0 - Double.parseDouble(itemStrLatitude.replace("S", "")));
			} else {
				tmpLatitude = (float) Double.parseDouble(itemStrLatitude.replace("N", ""));
			}
		} else {
			tmpLatitude = 0f;
		}

		// Latitudes are clamped: 95N is stored as 90 and 95S as -90.
		if (tmpLatitude > 90f) {
			tmpLatitude = 90f;
		} else if (tmpLatitude < -90f) {
			tmpLatitude = -90f;
		}

		// The lock is an interned string constant, so it is shared with any code that synchronizes
		// on the same literal. When startAngle < endAngle, longitudes from start to end are kept.
		// Otherwise the range wraps through 0: with start 300 and end 60, 350 and 30 are kept and
		// 100 is dropped. Satellites must also have an absolute latitude within maxLatitude;
		// antennas ignore latitude.
		synchronized ("No satellite selected.") {
			// In reduced mode only entries inside the longitude range (and latitude limit for satellites) are kept
			if (
					!app.reduced
							|| (
							!((app.startAngle < app.endAngle) ?
									(tmpLongitude < app.startAngle || tmpLongitude > app.endAngle)
									: (tmpLongitude < app.startAngle && tmpLongitude > app.endAngle)
							)
									&& (!isSat || !(Math.abs(tmpLatitude) > app.maxLatitude))
					)
			) {

				float longitude = tmpLongitude;
				// The stored value moves back to -180..180, so 347.5 becomes -12.5 and its label
				// reads "12.50W name".
				if (longitude > 180) longitude -= 360f;
                // The position text before the first space is stripped again by
                // SatelliteListWriter on export.
                app.satNames.add((longitude >= 0 ? String.format(Locale.ENGLISH, "%.2f", longitude) + "E"
                        : String.format(Locale.ENGLISH, "%.2f", Math.abs(longitude)) + "W") + " " + itemName);
                // All five lists grow together, so one index refers to the same entry in each;
                // satState starts false.
                app.satLongitudes.add(longitude);
				app.satState.add(false);
				app.satLatitudes.add(tmpLatitude);
				app.satFlags.add(isSat);
			}
		}
	}

	public static void parse(final SatelliteListLoader loader) {

		// parser is null when the constructor could not open a source; only the close, refresh and
		// loaded steps then run.
		if (loader.parser != null) {
			try {
				// Moves past the start of the document so the loop begins at the first real event.
				loader.parser.next();
				int eventType = loader.parser.getEventType();

				boolean typeRead = false;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch(eventType){
						case XmlPullParser.START_TAG:
							final String name = loader.parser.getName();
							// typeRead is never reset, so tags before list_satellites are ignored
							// and all matching tags after it are read.
							if (name.equalsIgnoreCase("list_satellites")) typeRead = true;
							if (typeRead) {
								if (name.equalsIgnoreCase("satellite")) {
									loader.addEntry(true);
								} else if (name.equalsIgnoreCase("antenna")) {
									loader.addEntry(false);
								}
							}
							break;
					}

					try {
						eventType = loader.parser.next();
					} catch (Exception exception) {
						exception.printStackTrace();
						// A failing next ends the loop as if the document had ended, keeping the
						// entries already added.
						eventType = XmlPullParser.END_DOCUMENT;
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		// The file's reader, when there is one, is closed whether or not parsing worked.
		try {
			// The reader exists only for the external file; the bundled resource parser has none.
			if (loader.reader != null) loader.reader.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		loader.app.refreshList();
		loader.loaded.set(true);
	}

	public SatelliteListLoader(final Context context, final MyApplication app) {

		XmlPullParser parser = null;
		FileInputStream inputStream = null;
		InputStreamReader reader = null;

		final Resources res = context.getResources();
		this.app = app;
		// The exporter builds the same name, so a saved list takes over from the bundled resource
		// on the next load.
		final String listFilename = res.getResourceEntryName(R.xml.satellite_list) + ".xml";
		final File listFile = new File(context.getExternalFilesDir(null), listFilename);

		try {
			if (listFile.exists() && listFile.canRead()) {

				inputStream = new FileInputStream(listFile);
				reader = new InputStreamReader(inputStream);

				final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				// Tags are matched by plain name, so namespace handling is off.
				factory.setNamespaceAware(false);
				parser = factory.newPullParser();
				parser.setInput(reader);
			} else {

				parser = res.getXml(R.xml.satellite_list);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		this.inputStream = inputStream;
		this.reader = reader;
		this.parser = parser;

		// The thread is started last, so every field is assigned before parse reads it.
		loaderThread = new LoadThread(this);
		loaderThread.start();
	}
}

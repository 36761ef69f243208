/*
 * Writes the app's current entries back to the XML list file in the form SatelliteListLoader
 * reads. The constructor starts an ExportThread, which calls export. export writes to a .part
 * file, renames it over the list and asks the media scanner to index the result. It then sets done
 * and posts a toast on the main thread with the entry count and path. When writing or renaming
 * fails, done is still set but no toast is shown.
 */
package satellites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import mellalor.com.satelliteestimator.R;
import mellalor.com.satelliteestimator.data.MyApplication;

public final class SatelliteListWriter {

	public final Context context;
	/**
	 * Not final because the constructor assigns it twice.
	 */
	public MyApplication app;

	public final AtomicBoolean done = new AtomicBoolean(false);

	public static void export(final SatelliteListWriter writer) {

		final Context context = writer.context;
		final MyApplication app = writer.app;

		try {
			final Resources res = context.getResources();
			final String listFilename = res.getResourceEntryName(R.xml.satellite_list) + ".xml";
			final File listFile = new File(context.getExternalFilesDir(null), listFilename);
			// Written beside the list and renamed over it once complete, so a failed write keeps
			// the previous list.
			final File partFile = new File(listFile.getPath() + ".part");
			final FileWriter fileWriter = new FileWriter(partFile);

			try {
				fileWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
				fileWriter.write("<list_satellites>\n");

				for (int t=0; t<app.satNames.size(); t++) {

					String itemName = app.satNames.get(t);
					// Strip the leading position text from the displayed name
					itemName = itemName.substring(itemName.indexOf(" ")).trim();
					// The loader reads names with XML entities decoded, so &, < and " are escaped
					// here.
					itemName = itemName.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
					final float longitude = app.satLongitudes.get(t);
					// Satellites are written to 2 decimals and antennas to 6, and a negative
					// longitude gets W: -12.5 becomes "12.50W", which the loader reads back as
					// 347.5 and stores as -12.5.
					final String itemStrLongitude = ((app.satFlags.get(t)) ?
														String.format(Locale.ENGLISH, "%.2f", Math.abs(longitude))
														: String.format(Locale.ENGLISH, "%.6f", Math.abs(longitude)))
														+ ((longitude < 0) ? "W" : "E");

					final float latitude = app.satLatitudes.get(t);
					final String itemStrLatitude = ((app.satFlags.get(t)) ?
														String.format(Locale.ENGLISH, "%.2f", Math.abs(latitude))
														: String.format(Locale.ENGLISH, "%.6f", Math.abs(latitude)))
														+ ((latitude >= 0) ? "N" : "S");

					fileWriter.write((app.satFlags.get(t)) ?
										  "<satellite name=\"" + itemName + "\" longitude=\"" + itemStrLongitude + "\" latitude=\"" + itemStrLatitude + "\" />\n"
										  : "<antenna name=\"" + itemName + "\" longitude=\"" + itemStrLongitude + "\" latitude=\"" + itemStrLatitude + "\" />\n");
				}

				fileWriter.write("</list_satellites>\n\n");
				fileWriter.flush();
				// renameTo reports failure by returning false, so it is turned into an exception
				// to reach the failure path.
				if (!partFile.renameTo(listFile)) throw new IOException("not renamed: " + partFile);

				final Uri uri_file = Uri.fromFile(listFile);
				final Intent notifyScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// The file is indexed both through MediaScannerConnection and through the scan
				// broadcast below.
				MediaScannerConnection.scanFile(context,new String[] {listFile.toString()}, null, null);
				notifyScan.setData(uri_file);
				context.sendBroadcast(notifyScan);

			} catch (Exception exception) {
				exception.printStackTrace();
				// A failed write is not shown as saved; done is still set, so the wait ends.
				fileWriter.close();
				writer.done.set(true);
				return;
			}

			// The writer is closed before done is set, so the file is complete once done is true.
			fileWriter.close();
			writer.done.set(true);

			// The toast is shown on the main thread, so this thread ends.
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context.getApplicationContext(), "[" + app.satNames.size() + "] " + listFile, Toast.LENGTH_LONG).show());

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

    public SatelliteListWriter(final Activity activity, final MyApplication app) {

	    this.context = activity;
	    this.app = app;

		// Replaces the app passed in with the activity's application object.
		this.app = (MyApplication) activity.getApplicationContext();
		// Export starts last, after both fields are assigned.
		new ExportThread(this).start();
    }
}

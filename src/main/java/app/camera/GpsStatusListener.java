/*
 * Handles legacy GpsStatus event codes and writes the same SatelliteFragment fields as the GNSS
 * callback. Every event refreshes lastFixTime. Satellite status events re-read the satellite list
 * from the fragment's locationManager, which needs fine-location permission, and rebuild the total
 * and used-in-fix counts. Any event code other than the four handled ones throws.
 */
package app.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.GpsSatellite;
import android.location.GpsStatus;

import androidx.core.app.ActivityCompat;

public final class GpsStatusListener implements GpsStatus.Listener {

    public final SatelliteFragment fragment;

    public GpsStatusListener(SatelliteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @Deprecated
    public void onGpsStatusChanged(int event) {
        // Zero means no start event was seen; without this stamp the elapsed-seconds text would be
        // measured from time zero.
        if (fragment.lastGnssTime==0) fragment.lastGnssTime=System.currentTimeMillis();
        fragment.lastFixTime=System.currentTimeMillis();
        switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                fragment.dateTimeView.setText("First GPS fix.");
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                try {
                    // Without fine-location permission the event returns before counting, so the
                    // previous counts and text stay as they were.
                    if (ActivityCompat.checkSelfPermission(fragment.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // TODO: Consider calling
                        //    ActivityCompat#requestPermissions
                        // here to request the missing permissions, and then overriding
                        //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
                        //                                          int[] grantResults)
                        // to handle the case where the user grants the permission. See the documentation
                        // for ActivityCompat#requestPermissions for more details.
                        return;
                    }
                    Iterable<GpsSatellite> sats=fragment.locationManager.getGpsStatus(null).getSatellites();
                    fragment.gpsSatsInView=0;
                    fragment.gpsSatsTotal=0;
                    for(GpsSatellite s:sats) {
                        if(s.usedInFix()) {
                            fragment.gpsSatsInView++;
                        }
                        fragment.gpsSatsTotal++;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    // After any failure both counts drop to zero, so the text below reports 0
                    // satellites instead of stale numbers.
                    fragment.gpsSatsInView=0;
                    fragment.gpsSatsTotal=0;
                }
                if(fragment.hasFix) break;
                // Example: 12 satellites, started at 2000 ms, event at 9999 ms gives "12 GpsSats
                // after 7s." because of integer division.
                fragment.dateTimeView.setText(fragment.gpsSatsTotal+" GpsSats after "+(fragment.lastFixTime-fragment.lastGnssTime)/1000+"s.");
                break;
            case GpsStatus.GPS_EVENT_STARTED:
                fragment.dateTimeView.setText("Gps started.");
                fragment.accuracyLimit=999;
                fragment.accuracyEdit.setText(" ? ");
                fragment.accuracyEdit.setBackgroundColor(Color.RED);
                fragment.lastGnssTime=System.currentTimeMillis();
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                fragment.dateTimeView.setText("Gps stopped.");
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + event);
        }
    }
}

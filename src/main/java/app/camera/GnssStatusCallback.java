/*
 * Feeds GNSS engine events into the shared state and views of a SatelliteFragment. Start resets
 * the accuracy display and stamps lastGnssTime. Each satellite status update stores the total and
 * used-in-fix counts and, until hasFix is set, shows how many seconds have passed since start.
 */
package app.camera;

import android.graphics.Color;
import android.location.GnssStatus;

public final class GnssStatusCallback extends GnssStatus.Callback {

    public final SatelliteFragment fragment;

    public GnssStatusCallback(SatelliteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStarted() {
        fragment.lastGnssTime = System.currentTimeMillis();
        fragment.dateTimeView.setText("Gnss started.");
        fragment.accuracyLimit=999;
        fragment.accuracyEdit.setText(" ? ");
        fragment.accuracyEdit.setBackgroundColor(Color.RED);
    }
    @Override
    public void onFirstFix(int ttffMillis) {
        fragment.dateTimeView.setText("First Gnss fix.");
    }
    @Override
    public void onStopped() {
        fragment.dateTimeView.setText("Gnss stopped.");
    }
    @Override
    public void onSatelliteStatusChanged(GnssStatus gnssStatus) {
        fragment.lastFixTime=System.currentTimeMillis();
        fragment.gpsSatsTotal=gnssStatus.getSatelliteCount();
        fragment.gpsSatsInView=0;
        for(int i=0;i < fragment.gpsSatsTotal; i++) {
            if(gnssStatus.usedInFix(i)) {
                fragment.gpsSatsInView++;
            }
        }
        if(fragment.hasFix) return;
        // Example: start at 10000 ms and status at 13500 ms gives 3500/1000 = 3 s, because integer
        // division drops the fraction.
        fragment.dateTimeView.setText("Fix on "+fragment.gpsSatsTotal+" GnssSats after "+(fragment.lastFixTime-fragment.lastGnssTime)/1000+"s.");
    }
}

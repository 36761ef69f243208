/*
 * Shows the camera preview with a compass overlay for aiming a satellite dish, and saves preview
 * frames with that overlay as JPEG screenshots when the preview is touched. onCreateView sets up
 * the wake lock, the CameraPreview controller, the compass view and the shutter sound. onResume
 * restarts the preview and starts a Timer whose CompassTask recomputes dish azimuth, elevation and
 * skew on the UI thread. onPause and onDestroy stop or release these again. Settings such as
 * frontCamera, keepScreenOn, screenshot, shutter and solarBackground are read from the shared
 * MyApplication.
 */
package app.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import app.camera2.CameraListener;
import app.camera2.CameraPreview;
import mellalor.com.satelliteestimator.R;
import mellalor.com.satelliteestimator.data.MyApplication;
import mellalor.com.satelliteestimator.layout.TheCompassView;

public class CameraFragment extends Fragment implements View.OnTouchListener, DishLifecycle, SensorEventListener, CameraListener
{
    /**
     * Set in onCreateView and read by the later callbacks and by CompassTask, so those assume the
     * view has been created first.
     */
    public FragmentActivity activity;
    public MyApplication app;
    public View rootView;
    public TheCompassView compassView=null;
	/**
	 * Becomes null when the CameraPreview constructor throws or when stopping or restarting the
	 * preview fails, which is why later callers test it first.
	 */
	public CameraPreview cameraController=null;
    /**
     * Created in onCreateView and held only while app.keepScreenOn is set, each acquire carrying a
     * timeout.
     */
    public PowerManager.WakeLock wakeLock=null;
    /**
     * Null when loading the sound failed or after onDestroy; onTouch plays it only when it is
     * non-null.
     */
    public MediaPlayer shutterPlayer=null;

    /**
     * The instance created here never gets a task, because onResume cancels it and schedules
     * CompassTask on a new Timer.
     */
    public Timer timer=new Timer();

    /**
     * Turns a preview frame into an upright JPEG with the compass drawn on it, writes it to
     * app.storageDir and announces the file by broadcast. Any exception is caught and printed, so
     * a failed save loses only that screenshot.
     */
    public final void saveScreenshot(Bitmap bitmap, int w, int h)
    {
    	try {
    		Canvas canvas = new Canvas();
    		// The mirror and rotation only run when w equals the bitmap's width; otherwise the
    		// compass is drawn on the bitmap as given.
    		if(w == bitmap.getWidth())
    		{
    			Matrix m = new Matrix();
    			if(app.frontCamera)
    			{
    				// With frontCamera set the front camera is used, so the frame is mirrored
    				// first.
    				m.setScale(-1, 1);    				
    				bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
    			}
				// setRotate replaces the mirror scale in m, so this pass only rotates the already
				// mirrored copy. Rotating a w by h frame a quarter turn gives an h by w bitmap,
				// which is why drawCompass gets h before w.
				m.setRotate(90, w / 2, h / 2);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
    		}
			canvas.setBitmap(bitmap);
			compassView.drawCompass(canvas, h, w, true, false);

			Date now = new Date();
			// The name carries the local time to the second, so two saves within the same second
			// share one file name.
			DateFormat date = new SimpleDateFormat("yyyyMMdd_HHmmss");
			date.setTimeZone(TimeZone.getDefault());
            File file=new File(app.storageDir, "screen_"+date.format(now)+".jpg");
            OutputStream out = new FileOutputStream(file);
            if (bitmap != null) {
				// 100 is the highest JPEG quality setting.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				// the frame task's thread must return, so the toast is shown on the UI thread
				final String saved = "Saved as: " + file.toString();
				activity.runOnUiThread(() -> Toast.makeText(activity, saved, Toast.LENGTH_LONG).show());
			}
            out.flush();
            out.close();
            Uri uri=Uri.fromFile(file);
            // The media scanner broadcast indexes the file for galleries; the two NEW_PICTURE
            // actions notify apps that listen for new camera pictures.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            activity.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", uri));
            activity.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
            // After a transform this recycles the transformed copy; without one it recycles the
            // bitmap the caller passed in.
            bitmap.recycle();
            System.gc();
    	} 
    	catch(Exception e) 
    	{
    		synchronized (app)
    		{
    		}
            e.printStackTrace();  
    	}		
    }
		
	/**
	 * Releases the screen lock, stops the preview and cancels the compass timer. Each step stands
	 * apart, so a preview failure drops the controller but the timer is still cancelled.
	 */
	@Override
    public final void onPause()
	{
        super.onPause();
        
        // The lock is only acquired when app.keepScreenOn is set, so it is only released under
        // the same condition.
        if(wakeLock!=null)
        {
            if(app.keepScreenOn)
            {
                if(wakeLock.isHeld())
                    wakeLock.release();
            }
        }
        
        try
        {
        	if(cameraController!=null)
        		cameraController.stopPreview();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	synchronized (app)
    		{
    		}
        	// Tearing down the surface and dropping the controller makes onResume and CompassTask
        	// skip the camera afterwards.
        	cameraController.surfaceDestroyed(cameraController.previewHolder);
        	cameraController=null;
        }

        try {
            // A cancelled Timer cannot take new tasks, which is why onResume() creates a fresh one.
            timer.cancel();
        }
        catch(Exception e) {
            e.printStackTrace();
            app.lockSecondary();
        }
	}
	
	/**
	 * Cancels the timer and frees the shutter player, the wake lock and the preview surface. The
	 * player and lock fields are set to null so later callbacks skip them.
	 */
	@Override
	public final void onDestroy()
	{
        synchronized("DirAct")
        {
            super.onDestroy();
            try { 
                timer.cancel();
                if(shutterPlayer!=null)
                {
                	shutterPlayer.release();
                	shutterPlayer=null;
                }
                // Besides releasing the lock, the field is set to null, so onResume() acquires nothing
                // afterwards.
                if(wakeLock!=null)
                {
                    if(wakeLock.isHeld())
                        wakeLock.release();
                }
                wakeLock=null;                
                if(cameraController!=null)
                    cameraController.surfaceDestroyed(cameraController.previewHolder);
            }    
            catch(Exception ex) 
            { 
            	ex.printStackTrace();
            	cameraController=null;
            }  
        }
	}
	
	/**
	 * Takes the lock again, restarts the preview, starts a fresh compass timer and reapplies the
	 * background setting, the last step matching updateTestBackground.
	 */
	@Override
	public final void onResume() {
        super.onResume();
        
        if(wakeLock!=null)
        {
            if(app.keepScreenOn)
            {
                wakeLock.acquire(60*10*1000L /*10 minutes*/);
            }
        }
        
        try
        {
        	if(cameraController!=null)
        		cameraController.restartPreview();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	synchronized (app)
    		{
    		}
        	// As in onPause, a failed restart drops the controller so that CompassTask stops using
        	// it.
        	cameraController.surfaceDestroyed(cameraController.previewHolder);
        	cameraController=null;
        }
        
        // The 50 ms fixed rate gives 20 compass updates per second.
        // The Timer made with the fragment, or by the last resume, stops before its successor.
        timer.cancel();
        timer=new Timer();

        // wait 1 s then update the compass every 50 ms
        timer.scheduleAtFixedRate(new CompassTask(), 1000, 50);
        
        if(app.solarBackground) {
        	rootView.findViewById(R.id.theTestBackground).setBackgroundColor(app.solarColor);
        	rootView.findViewById(R.id.theTestBackground).setVisibility(View.VISIBLE);
        } else {
        	rootView.findViewById(R.id.theTestBackground).setVisibility(View.GONE);
        }
        
	}
	
	/**
	 * Shows theTestBackground filled with app.solarColor when app.solarBackground is set;
	 * otherwise GONE removes it from the layout. The same steps run in onCreateView and onResume.
	 */
	@Override
	public final void updateTestBackground()
	{
		if(app.solarBackground) {
    	  rootView.findViewById(R.id.theTestBackground).setBackgroundColor(app.solarColor);
    	  rootView.findViewById(R.id.theTestBackground).setVisibility(View.VISIBLE);
      } else {
    	  rootView.findViewById(R.id.theTestBackground).setVisibility(View.GONE);
      }
	}
	
	/**
	 * Touches below y = 100 px are kept for screenshots and always consumed, even with
	 * app.screenshot off; touches in the top 100 px go to the activity's onTouchEvent.
	 */
	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		       if(event.getY()>100)
		       {
		    	  if(!app.screenshot)
		    		  return true;
		          try
		          {
                      // request a single preview frame, which comes back to saveScreenshot
                      cameraController.listener=this;
                      boolean cameraClick=false;
                      try
                      {
                          cameraController.isJpeg=false;
                          // A frame is only requested while the preview runs and frameReady is
                          // set. Clearing it blocks further requests until frameReady is set
                          // again.
                          if(cameraController.previewing && cameraController.frameReady)
                          {
                              Camera camera=cameraController.camera;
                              if(camera!=null)
                              {
                                  camera.setOneShotPreviewCallback(cameraController.previewCallback);
                                  cameraController.frameReady=false;
                                  cameraClick=true;
                              }
                          }
                      }
                      catch(Exception e)
                      {
                          e.printStackTrace();
                      }
			          // The click only plays when a frame was actually requested and app.shutter
			          // is on.
			          if(cameraClick && app.shutter && shutterPlayer!=null)
			          {
			        	  shutterPlayer.start();
			        	  shutterPlayer.setVolume(100, 100);
			          }
		          }
		          catch(Exception e)
		          {
		        	  synchronized (app)
		        	  {
		        	  }
                      e.printStackTrace();
		          }
		    	  return true;
		       }
		         
               return activity.onTouchEvent(event);		         
	}

	/**
	 * Keeps the soft keyboard hidden, applies the background, creates and may take the wake lock,
	 * builds the CameraPreview on the_preview, finds the compass view and loads the shutter sound.
	 * If the preview cannot be built, cameraController stays null and a toast is shown, but the
	 * rest of the setup still runs.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        activity = getActivity();
		Context context=getContext();
	    app=(MyApplication)activity.getApplicationContext();
	    rootView = inflater.inflate(R.layout.fragment_2, container, false);
	    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);        
	    if(app.solarBackground) {
        	rootView.findViewById(R.id.theTestBackground).setBackgroundColor(app.solarColor);
        	rootView.findViewById(R.id.theTestBackground).setVisibility(View.VISIBLE);
        } else {
        	rootView.findViewById(R.id.theTestBackground).setVisibility(View.GONE);
        }
	    
	    activity.getPackageManager();
	    Context ctx = activity.getApplicationContext();
	    PowerManager powerManager=(PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held.
        wakeLock=powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "myapp:wl");
        // Not counted, so the one release in onPause() ends both acquires.
        wakeLock.setReferenceCounted(false);
        
        if(app.keepScreenOn)
        {
            wakeLock.acquire(60 * 10 * 1000L /*10 minutes*/);
        }
 
	    try
	    {
			SurfaceView previewSurface=(SurfaceView)rootView.findViewById(R.id.the_preview);
		    cameraController=new CameraPreview(context, previewSurface, app);            
		    // Because this follows the constructor, the touch listener is only registered when the
		    // CameraPreview was built.
		    previewSurface.setOnTouchListener(this);
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
        	synchronized (app)
    		{
    		}
        	cameraController=null;
            Toast.makeText(activity, "SatEstimator: sorry, no preview support.", Toast.LENGTH_LONG).show();
	    }
        compassView = (TheCompassView)rootView.findViewById(R.id.the_compassview);
        
        try {
        	// MediaPlayer.create returns null on failure instead of throwing, so shutterPlayer can
        	// end up null by either path.
        	shutterPlayer=MediaPlayer.create(context, R.raw.camera_click);
        } catch(Exception ex) {
        	ex.printStackTrace();
            app.lockSecondary();
        	shutterPlayer=null;
        }

	    return rootView;
	}
	
	/**
	 * The sensor callbacks are empty; CompassTask takes the heading from app.getAntenna() instead.
	 */
	@Override
	public final void onSensorChanged(SensorEvent event) {}
	
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {}
	
	/**
	 * Runs on the Timer thread and only posts its work to the UI thread, because the work changes
	 * the view and the camera controller.
	 */
	public final class CompassTask extends TimerTask
	{
		@Override
		public final void run()
		{
			activity.runOnUiThread(new Runnable()
			{
              @Override
			  public final void run()
			  {
                // Each tick reads the observer's position and heading afresh; the normalized
                // heading serves as declination.
                TheCompassView view=compassView;
                MyApplication viewApp=view.app;
                view.observer=viewApp.getAntenna();
                double declination=MyApplication.normalizeDegrees(view.observer.heading);
                double satelliteLongitude=viewApp.getLongitude(viewApp.getSelectedIndex());
                double degToRad=view.radiansPerDegree;
                double radToDeg=view.degreesPerRadian;

                // dish azimuth, turned by 180 degrees on the southern hemisphere
                double azimuth=Math.atan(Math.tan((view.observer.longitude-satelliteLongitude)*degToRad)
                        /Math.sin(view.observer.latitude*degToRad))*radToDeg+180.0;
                // Example: observer at longitude 10 and latitude 50 with the satellite at 19.2
                // gives atan(-0.162 / 0.766) + 180 = 180 - 11.9 = 168.1 degrees.
                view.azimuth=azimuth;
                // atan lies within -90 to 90, so azimuth is between 90 and 270 here, and the
                // southern branch subtracts 180.
                if(view.observer.latitude<0.0)
                    view.azimuth=azimuth>=0.0 ? azimuth-180.0 : azimuth+180.0;
                // heading is the dish azimuth relative to the device heading, normalized and then
                // turned into radians for drawing.
                view.heading=Math.toRadians(MyApplication.normalizeDegrees(view.azimuth-declination));

                // smallest longitude difference, also across the 180th meridian
                double lonDiff=Math.min(Math.abs(view.observer.longitude-satelliteLongitude),
                        Math.min(Math.abs(view.observer.longitude-satelliteLongitude-360.0),
                                Math.abs(satelliteLongitude-view.observer.longitude-360.0)))*degToRad;
                // Example for lonDiff: observer -170 and satellite 170 give the candidates 340,
                // 700 and 20, so 20 degrees is used.
                double cosDiff=Math.cos(lonDiff);
                double sinDiff=Math.sin(lonDiff);
                double sinLat=Math.sin(view.observer.latitude*degToRad);
                // (earth radius + altitude) / geostationary orbit radius, both in km
                double radiusRatio=(view.observer.altitude/1000.0+6378.137)/42164.57;
                // The denominator equals sqrt(1 - cos²lat·cos²lonDiff). Example: latitude 50,
                // lonDiff 9.2 and altitude 0 give atan((0.6345 - 0.1513) / 0.7729) ≈ 32.0 degrees.
                view.elevation=Math.atan((Math.cos(view.observer.latitude*degToRad)*cosDiff-radiusRatio)
                        /Math.sqrt(sinLat*(sinLat*(cosDiff*cosDiff))+sinDiff*sinDiff))*radToDeg;
                // The raw longitude difference is used here, not lonDiff. Example: 14.2 and
                // latitude 52 give -atan(0.2453 / 1.2799) ≈ -10.9 degrees.
                view.skew=-Math.atan(Math.sin(satelliteLongitude*degToRad-view.observer.longitude*degToRad)
                        /Math.tan(view.observer.latitude*degToRad))*radToDeg;

                // invalidate schedules a redraw of the compass with the new azimuth, heading,
                // elevation and skew.
                view.invalidate();
                if(cameraController!=null)
                {
                    Camera camera=cameraController.camera;
                    if(camera!=null)
                    {
                        // Each tick asks for the front camera when frontCamera is set, else the
                        // back one, while holding the lock of the current Camera object.
                        synchronized(camera)
                        {
                            if(cameraController.application.frontCamera)
                                cameraController.openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
                            else
                                cameraController.openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
                        }
                    }
                }
              }
			});
		}
	}
}

/*
 * Main activity that hosts three pages in a ViewPager and routes broadcasts, menu choices and
 * lifecycle events to them. onCreate applies the stored language and full-screen flag, builds the
 * pager, registers two receivers and starts loadList. The pager gets its adapter only when the
 * first list load ends, and a page without a view is given the do-nothing NO_PAGE by page(). The
 * settings dialog that opens depends on the current page, and state is saved on every stop.
 */
package mellalor.com.satelliteestimator.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

import app.camera.ActivityHost;
import app.camera.CameraFragment;
import app.camera.DialogHost;
import app.camera.DishLifecycle;
import app.camera.SatelliteFragment;
import app.camera.SatelliteSearchFragment;
import app.dialog.PreselectedSatsDialog;
import app.dialog.PrivacyDialog;
import app.dialog.DirectorSettingsDialog;
import app.dialog.SatelliteSettingsDialog;
import app.dialog.LocationSettingsDialog;
import mellalor.com.satelliteestimator.R;
import mellalor.com.satelliteestimator.data.MyApplication;
import satellites.SatelliteListLoader;

/**
 * The main screen: the satellite list (page 0), the dish and target positions (page 1) and the
 * compass on the camera preview (page 2). The pages are set up once the satellite list has loaded.
 */
public class FullscreenActivity extends AppCompatActivity implements ActivityHost, DialogHost {

    /**
     * An anonymous implementation with no overrides, so every call on it runs the interface's
     * default methods.
     */
    public static final DishLifecycle NO_PAGE = new DishLifecycle() {};

    /**
     * Index-aligned with titles. page() casts each element to DishLifecycle, so every page must
     * implement it.
     */
    public final Fragment[] pages = {new SatelliteSearchFragment(), new SatelliteFragment(), new CameraFragment()};
    public final int[] titles = {R.string.txt_sats, R.string.txt_location, R.string.txt_director};

    public MyApplication app;
    public ViewPager pager;
    /**
     * Remembers the selected page so the page-change listener can tell the old page it is hidden.
     * It starts at 0 to match the pager's first item.
     */
    public int currentPage = 0;

    /**
     * Shows the page named by the "fragment" extra of EditSatelliteDialog's request, with the
     * changed list.
     */
    public final BroadcastReceiver switchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra shows page 0.
            showPage(intent.getIntExtra("fragment", 0));
            page(0).onDataChanged();
        }
    };

    public final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both pages are reached through page(), so a page without a view ignores the change.
            page(0).onConnectivityChanged();
            page(1).onNetworkChanged();
        }
    };

    /**
     * A page's lifecycle calls, or none while its view has not been made.
     */
    public final DishLifecycle page(int position) {
        // getView is null before a fragment's view is made and after it is destroyed, which
        // includes the time before the adapter is set.
        return pages[position].getView() != null ? (DishLifecycle) pages[position] : NO_PAGE;
    }

    public final void showPage(int position) {
        pager.setCurrentItem(position);
    }

    /**
     * Reads the satellite list on the loader's thread, then shows it on page 0.
     */
    public final void loadList() {
        // The loader is created here, and its loaderThread is joined from a separate thread so the
        // UI thread does not wait.
        final SatelliteListLoader loader = new SatelliteListLoader(this, app);
        new Thread() {
            @Override
            public void run() {
                try {
                    loader.loaderThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        app.listChanged = true;
                        // The first finished load creates the pages. Later loads, such as the one
                        // started by SatelliteSettingsCancelListener, only refresh page 0.
                        if (pager.getAdapter() == null) {
                            pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                                    FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
                                @Override
                                public Fragment getItem(int position) {
                                    return pages[position];
                                }

                                @Override
                                public int getCount() {
                                    return pages.length;
                                }

                                @Override
                                public CharSequence getPageTitle(int position) {
                                    return getString(titles[position]);
                                }
                            });
                        } else {
                            page(0).onDataChanged();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = (MyApplication) getApplication();
        // language and full screen are set in the location settings and take effect here
        Locale locale = new Locale(app.language);
        Locale.setDefault(locale);
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(locale);
        // This runs before super.onCreate and setContentView, so the layout and strings resolve in
        // the stored language.
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        if (app.fullScreen) {
            // The full-screen flag is set before the content view is installed.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        pager = findViewById(R.id.pager);
        // all three pages stay alive, so GPS fixes keep reaching the compass
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The old page is told first and then currentPage moves, so each call goes to the
                // right index.
                page(currentPage).onTabHidden();
                currentPage = position;
                page(position).onTabShown();
            }
        });
        // The action string must match the one the sender uses with LocalBroadcastManager. The
        // receiver is removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(switchReceiver, new IntentFilter("com.example.satelliteestimator"));
        // A system broadcast receiver, registered with the activity and removed in onDestroy
        // together with the local one.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The load starts before the permission checks, so the list is read while those dialogs
        // are open.
        loadList();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            new PrivacyDialog(this, false);
            // Location and camera are requested together with request code 1.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA}, 1);
        }
        // shown last, so it is the first the user answers
        if (!app.privacyPolicy) {
            // Shown on every start while app.privacyPolicy is false.
            new PrivacyDialog(this, true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving on every stop keeps the settings changed in dialogs if the process ends later.
        app.saveState(false);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(switchReceiver);
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item is visible only while useSelectionMode is true, a flag that
        // PreselectCheckListener and ModeRadioListener change.
        menu.findItem(R.id.action_preselected).setVisible(app.useSelectionMode);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The preselected item is handled first, and anything other than settings goes to the
        // default handling.
        if (item.getItemId() == R.id.action_preselected) {
            new PreselectedSatsDialog(this);
        } else if (item.getItemId() != R.id.action_settings) {
            return super.onOptionsItemSelected(item);
        } else if (pager.getCurrentItem() == 0) {
            new SatelliteSettingsDialog(this, this);
        } else if (pager.getCurrentItem() == 1) {
            new LocationSettingsDialog(this, this);
        } else {
            new DirectorSettingsDialog(this, this);
        }
        return true;
    }
}

/*
 * Stores the most recent last-known location from the device's enabled providers in two static
 * fields. init must run before startLoc. startLoc only reads cached fixes and does not request new
 * ones.
 */
package cnki.net.psmc.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

/**
 * 定位：取系统记录的最近位置，登录时作为经纬度上报
 */
public class LBS {

    /**
     * Both stay 0.0 until startLoc finds a location, and they keep their last values when a later
     * call finds none.
     */
    public static double LONGITUDE;
    public static double LATITUDE;

    private static LBS instance;
    private Context context;

    private LBS() {
    }

    public static synchronized LBS getInstance() {
        if (instance == null) {
            instance = new LBS();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept so that the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    /**
     * 有定位权限时读取各定位源中最新的位置
     */
    public void startLoc() {
        // Either fine or coarse permission is enough. With neither, the fields are left as they
        // are.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // The fix with the newest timestamp wins across all enabled providers, regardless of
            // accuracy.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            LONGITUDE = best.getLongitude();
            LATITUDE = best.getLatitude();
        }
    }
}

/*
 * Uses only cached fixes: no location request is made, so the result is whatever each enabled
 * provider last recorded. The fix with the newest timestamp wins and becomes {latitude,
 * longitude}. The callback is always posted to the main looper, so it runs after locate has
 * returned, even when locate is called on the main thread.
 */
package com.app.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.app.controller.DataCallback;

import java.util.List;

/**
 * 定位：取系统记下的各定位方式里最新的一次位置，在主线程以 {纬度, 经度} 交给回调；
 * 没有位置（没有定位权限、定位关着、从没定位过）时交给回调的是 null
 */
public class BaseLocationManager {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BaseLocationManager(Context context) {
        // Keeps the application context when there is one, so an Activity passed in is not held by
        // this object.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void locate(final DataCallback<double[]> callback) {
        Location location = lastKnownLocation();
        final double[] result = location == null ? null
                : new double[]{location.getLatitude(), location.getLongitude()};
        // The lookup runs even when there is no callback.
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dataCallback(result);
            }
        });
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        // true limits the list to enabled providers.
        List<String> providers = manager.getProviders(true);
        for (String provider : providers) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                // 没有定位权限
                location = null;
            } catch (IllegalArgumentException e) {
                // An unknown provider name is treated like a provider with no fix.
                location = null;
            }
            // Only fix time is compared, e.g. a network fix five minutes newer than a GPS fix wins
            // whatever their accuracy.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}

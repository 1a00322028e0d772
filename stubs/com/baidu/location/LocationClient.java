package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.norvitix.application.LocalApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's location client (location is a device that can't be had here). There is no
 * fix of the device, so start reports once, on the main thread, the app's own default place
 * (LocalApplication.location, Chengdu unless a fix replaced it); with no such default, a fix at
 * 0,0 with no city.
 */
public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started) return;
            AMapLocation place = context instanceof LocalApplication ? ((LocalApplication) context).location : null;
            BDLocation fix = place == null ? new BDLocation(0, 0, null)
                    : new BDLocation(place.getLatitude(), place.getLongitude(), place.getCity());
            for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(fix);
        });
    }

    public void stop() {
        started = false;
    }
}

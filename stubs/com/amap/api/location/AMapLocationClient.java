package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norvitix.application.LocalApplication;

/**
 * Stand-in for AMap's location client (location is a device that can't be had here). There is no
 * fix of the device, so startLocation reports once, on the main thread a second later (a device
 * takes a moment to get its fix), the app's own default place (LocalApplication.location, Chengdu
 * unless a fix replaced it) as a fix, its address made of its province, city and district; with
 * no such default it reports error code 12 (no location), so the app keeps to its own no-location
 * path.
 */
public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        started = true;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!started || listener == null) return;
            AMapLocation place = context instanceof LocalApplication ? ((LocalApplication) context).location : null;
            AMapLocation fix = place != null ? new AMapLocation(place) : new AMapLocation("lbs");
            if (place == null) fix.setErrorCode(12);
            else fix.setAddress(fix.getProvince() + fix.getCity() + fix.getDistrict());
            fix.setTime(System.currentTimeMillis());
            listener.onLocationChanged(fix);
        }, 1000);
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }
}

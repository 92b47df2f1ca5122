/* Stand-in (stubs/) for the Baidu location SDK (a device service): the members LocationManager calls, answered from Android's own LocationManager and Geocoder. */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        // Only the flag changes here, and nothing is reported until requestLocation is called,
        // unlike the Baidu client, whose start begins delivering fixes to registered listeners.
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** Reports the newest fix the device has (null when it has none) to each listener. */
    public void requestLocation() {
        BDLocation result = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
                    continue;
                }
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
            if (best != null) {
                Address address = null;
                if (option.needAddress && Geocoder.isPresent()) {
                    List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                    address = found == null || found.isEmpty() ? null : found.get(0);
                }
                result = address == null
                        ? new BDLocation(best.getLatitude(), best.getLongitude(), null, null, null, null)
                        : new BDLocation(best.getLatitude(), best.getLongitude(), address.getAdminArea(),
                                address.getLocality(), address.getSubLocality(), address.getThoroughfare());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(result);
        }
    }
}

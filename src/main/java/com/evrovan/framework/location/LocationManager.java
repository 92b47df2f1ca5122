/*
 * Runs one-shot location requests for a process-wide singleton. Callers register a listener
 * through startLocateAddress, which starts the client if it is not already running. When a result
 * arrives, LocationReceiver builds a LocationInfo, stops the client, and hands the same object to
 * every listener registered at that moment. It then clears the list, so each registration is
 * served only once and must be repeated for another fix. The listener list is shared between
 * caller threads and the client callback and is guarded by the manager's monitor.
 */
package com.evrovan.framework.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evrovan.framework.sys.SystemHolder;

import java.util.Vector;

/**
 * 位置管理类
 *
 */
public class LocationManager {

    private static final LocationManager instance = new LocationManager();
    private LocationClient locationClient;

    private Vector<LocationListener> listeners = new Vector<LocationListener>();

    /**
     * Setup errors are only printed; if creating the client fails, locationClient stays null and
     * every start call later returns without effect.
     */
    private LocationManager() {
        try {
            Context context = SystemHolder.getInstance().getContext();

            locationClient = new LocationClient(context);
            locationClient.registerLocationListener(new LocationReceiver());

            final LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setAddrType("all");
            option.setCoorType("gcj02");
            option.setScanSpan(5000);
            option.disableCache(true);
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setIsNeedAddress(true);
            option.setIsNeedLocationDescribe(true);
            option.setIsNeedLocationPoiList(true);
            locationClient.setLocOption(option);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static LocationManager getInstance() {
        return instance;
    }

    /**
     * A listener already waiting is ignored and does not restart locating; a new one calls
     * startLocating, which does nothing if the client is already running.
     */
    public synchronized void startLocateAddress(LocationListener listener) {
        if (locationClient == null || listener == null) return;
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            startLocating();
        }
    }

    /**
     * Removing a listener only keeps it from being notified; the client keeps running until a
     * result arrives.
     */
    public synchronized void stopLocateAddress(LocationListener listener) {
        if (listener != null) listeners.remove(listener);
    }

    /**
     * Not synchronized: it only starts the client when isStarted reports false, then asks for an
     * immediate fix.
     */
    public void startLocating() {
        if (null != locationClient && !locationClient.isStarted()) {
            locationClient.start();
            locationClient.requestLocation();
        }
    }

    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            LocationInfo info = null;

            if (location != null) {
                info = new LocationInfo(location.getLatitude(), location
                        .getLongitude(), location.getProvince(), location
                        .getCity(), location.getDistrict(), location.getStreet());
                // The client is stopped only after a non-null result, so the next registration
                // starts it again; on a null result listeners receive null and the client keeps
                // running.
                locationClient.stop();
            }

            Vector<LocationListener> _listeners;

            // The list is copied and cleared under the lock, and callbacks run outside it, so a
            // listener may call startLocateAddress again from onLocated; that registration waits
            // for the next fix.
            synchronized (LocationManager.this) {
                _listeners = new Vector<LocationListener>(listeners);
                listeners.clear();
            }

            for (LocationListener listener : _listeners) {
                // An exception from one listener is printed and does not stop delivery to the
                // rest.
                try {
                    listener.onLocated(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/* Stand-in (stubs/) for the Baidu location SDK (a device service): the members LocationManager calls, answered from Android's own LocationManager and Geocoder. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}

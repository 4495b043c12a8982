/*
 * Asks Baidu's LocationClient for the device position and hands it to a CallBack as longitude,
 * then latitude. getLocation sets the scan span and registers its listener before it starts the
 * client, so a position delivered while start() runs already finds the listener.
 */
package com.welverel.apartment;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtil {

    public interface CallBack {
        void call(double longitude, double latitude);
    }

    /** scanSpan 0: one location, then the client stops. */
    public static void getLocation(final LocationClient client, final int scanSpan, final CallBack callBack) {
        LocationClientOption option = new LocationClientOption();
        option.setScanSpan(scanSpan);
        client.setLocOption(option);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stopping first leaves the client stopped even if the callback throws.
                if (scanSpan == 0) {
                    client.stop();
                }
                callBack.call(location.getLongitude(), location.getLatitude());
            }
        });
        client.start();
    }
}

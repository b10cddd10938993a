/* Stand-in for the eSafe SDK's mapService (a device service): broadcasts "MAP_LOCATION_ACTIOIN" with
 * "jingdu" (longitude) and "weidu" (latitude) from LocationManager's last known location. */
package com.symetor.safe.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

public class mapService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		for (String p : lm.getAllProviders()) {
			Location l = lm.getLastKnownLocation(p);
			if (l != null) {
				sendBroadcast(new Intent("MAP_LOCATION_ACTIOIN").putExtra("jingdu", l.getLongitude())
						.putExtra("weidu", l.getLatitude()));
				break;
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

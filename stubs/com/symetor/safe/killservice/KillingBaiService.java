/* Stand-in for the eSafe SDK's KillingBaiService (a device service that ends other processes): does nothing. */
package com.symetor.safe.killservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class KillingBaiService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

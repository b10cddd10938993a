/* Stand-in for the eSafe SDK's HardwareInfo (a device service): reads what TelephonyManager and
 * WifiManager report. */
package com.symetor.safe.phone;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class HardwareInfo {
	private static TelephonyManager tm(Context con) {
		return (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String GetHardwareInfo(Context con) {
		return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE;
	}

	public static String GetPhoneSimId(Context con) {
		return tm(con).getSimSerialNumber();
	}

	public static String GetDeviceId(Context con) {
		return tm(con).getDeviceId();
	}

	public static String GetMacadd(Context con) {
		WifiManager wm = (WifiManager) con.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo().getMacAddress();
	}
}

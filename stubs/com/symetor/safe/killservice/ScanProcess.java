/* Stand-in for the eSafe SDK's ScanProcess (a device scan): finds no blacklisted process. */
package com.symetor.safe.killservice;

import android.content.Context;

public class ScanProcess {
	public ScanProcess(Context con) {
	}

	public boolean isKillBlack() {
		return false;
	}
}

/*
 * Checks the server for a newer app version. Check sends the OS and the fixed SYSTEM_VER.
 * OnSessionCmd stores the returned URL and version in CMGlobal and persists them when the version
 * number is higher, then notifies the listener.
 */
package com.evmeria.ccb.business;

import com.evmeria.ccb.network.CMSession;
import com.evmeria.ccb.network.IMNotifySession;

import org.json.JSONException;
import org.json.JSONObject;

public class CMUpdateCheck implements IMNotifySession {
	private IMNotify.IMCommon mNotify = null;
	private CMSession mSession = null;
	
	public CMUpdateCheck(IMNotify.IMCommon pNotify) {
		mNotify = pNotify;
	}
	
	public boolean Check() {
		boolean breturn = false;
		String sver = CMGlobal.GetInstance().msVer;
		// An empty saved version sends nothing and returns false.
		if (sver.length() <= 0) {
			return breturn;	
		}
		if (mSession == null) {
			mSession = new CMSession();
		}
		if (!mSession.IsRunning()) {
			mSession.SetNotify(this);

			mSession.Command(TCmd.SERVICE_CHECKVERSION, ",os:\"" + CMGlobal.GetInstance().msOs + "\",\"ver\":" + CMGlobal.GetInstance().SYSTEM_VER);
			breturn = true;
		}
		return breturn;
	}

	@Override
	public void OnSessionCmd(int nCmdID, int nCode, JSONObject mObject) {
		if (nCode == 0 && mObject != null) {
			try {
				int ncmd = mObject.getInt("no");
				switch (ncmd) {
				case TCmd.SERVICE_CHECKVERSION: {
					String sver = mObject.getString("ver");
					String sverurl = mObject.getString("verurl");
					// An empty version or URL counts as no update, and the code stays 0.
					if (sver.length() <= 0 || sverurl.length() <= 0) {
						break;
					}
					int nver = Integer.parseInt(sver);
					// Compared as integers against SYSTEM_VER, not the saved msVer: "11" against
					// 10 stores the URL, while "10" does nothing.
					if (nver > Integer.parseInt(CMGlobal.GetInstance().SYSTEM_VER)) {
						CMGlobal.GetInstance().msVerUrl = sverurl;
						CMGlobal.GetInstance().msVer = sver;
						CMGlobal.GetInstance().SaveVer();
					}
					break;
				}	
				default:
					nCode = TResult.ERR_PROTOCOL;
					break;
				}
				
			} catch (JSONException e) {
				nCode = TResult.ERR_DATA;
			}
		}
		mNotify.OnNotify(nCode);
	}
}

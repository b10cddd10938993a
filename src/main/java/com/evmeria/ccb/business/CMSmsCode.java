/*
 * Asks the server to send an SMS code to a number through a lazily created session, then reports
 * the outcome code to the listener. Only the command number of the reply is checked.
 */
package com.evmeria.ccb.business;

import com.evmeria.ccb.network.CMSession;
import com.evmeria.ccb.network.IMNotifySession;

import org.json.JSONException;
import org.json.JSONObject;

public class CMSmsCode implements IMNotifySession {
	private IMNotify.IMCommon mNotify = null;
	private CMSession mSession = null;
	public CMSmsCode(IMNotify.IMCommon pNotify) {
		mNotify = pNotify;
	}
	
	/**
	 * An empty or null number returns false without sending, as does a busy session.
	 */
	public boolean GetSmsCode(String stel) {
		boolean breturn = false;
		if (stel == null || stel.length() <= 0) {
			return breturn;
		}
		if (mSession == null) {
			mSession = new CMSession();
		}
		if (!mSession.IsRunning()) {
			mSession.SetNotify(this);
			String sdata = ",\"mobile\":" + "\"" + stel + "\"";
			mSession.Command(TCmd.SERVICE_GETSMS, sdata);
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
				// A successful reply carries nothing used here, so only the code is reported.
				case TCmd.SERVICE_GETSMS: {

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

/*
 * Fetches a life-service URL from the server. RequestCredit sends one command carrying the type
 * through a lazily created session. OnSessionCmd stores the returned url in msUrl and passes the
 * result code to the listener.
 */
package com.evmeria.ccb.business;

import com.evmeria.ccb.network.CMSession;
import com.evmeria.ccb.network.IMNotifySession;

import org.json.JSONException;
import org.json.JSONObject;

public class CMLifeService implements IMNotifySession {
	private IMNotify.IMCommon mNotify = null;
	private CMSession mSession = null;
	public String msUrl = "";
	public CMLifeService(IMNotify.IMCommon pNotify) {
		mNotify = pNotify;
	}
	
	/**
	 * Returns false when this instance's session is already busy, so only one request runs at a
	 * time.
	 */
	public boolean RequestCredit(int ntype) {
		boolean breturn = false;
		if (mSession == null) {
			mSession = new CMSession();
		}
		if (!mSession.IsRunning()) {
			mSession.SetNotify(this);
			String sdata = ",\"type\":" + ntype;
			mSession.Command(TCmd.SERVICE_LIFESERVICE, sdata);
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
				case TCmd.SERVICE_LIFESERVICE: {
					msUrl = mObject.getString("url");
					break;
				}	
				default:
					// A successful reply for another command number becomes a protocol error, and
					// a missing field becomes ERR_DATA. Other failure codes pass through
					// unchanged.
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

/*
 * Drives phone-number registration and login through one session. Register or Login remembers the
 * number and sends the request. OnSessionCmd then copies account fields from a register reply into
 * CMGlobal, records a differing server version, saves the login number, and tells the listener
 * whether an update URL is stored.
 */
package com.evmeria.ccb.business;

import com.evmeria.ccb.network.CMSession;
import com.evmeria.ccb.network.IMNotifySession;

import org.json.JSONException;
import org.json.JSONObject;

public class CMLogin implements IMNotifySession {
	private IMNotify.IMLogin mNotify = null;
	private CMSession mSession = null;
	private String mobile = "";
	public CMLogin(IMNotify.IMLogin pNotify) {
		mNotify = pNotify;
	}
	
	/**
	 * Both the number and the SMS code must be non-empty; returns false when a request is already
	 * running.
	 */
	public boolean Register(String stel, String ssmscode) {
		boolean breturn = false;
		if (stel == null ||stel.length() <= 0) {
			return breturn;
		}
		if (ssmscode == null || ssmscode.length() <= 0) {
			return breturn;
		}
		if (mSession == null) {
			mSession = new CMSession();
		}
		if (!mSession.IsRunning()) {
			mSession.SetNotify(this);
			
			// Kept so the reply handler can save it, and replaced by each new call.
			mobile = stel;
			mSession.Register(stel, ssmscode);
			breturn = true;
		}
		return breturn;
	}
	
	public boolean Login(String stel) {
		boolean breturn = false;
		if (stel == null ||stel.length() <= 0) {
			return breturn;
		}

		if (mSession == null) {
			mSession = new CMSession();
		}
		if (!mSession.IsRunning()) {
			mSession.SetNotify(this);
			
			mobile = stel;
			mSession.Login(stel);
			breturn = true;
		}
		return breturn;
	}
	
	@Override
	public void OnSessionCmd(int nCmdID, int nCode, JSONObject mObject) {
		System.out.println("===========" + CMGlobal.GetInstance().msloginmobile);
		if (nCode == 0 && mObject != null) {
			int ncmd;
			try {
				ncmd = mObject.getInt("no");
				// Only register replies carry account data; other successful replies go straight
				// to saving the mobile.
				if (ncmd == TCmd.SERVICE_REGISTER) {
					CMGlobal.GetInstance().msId = mObject.getString("sid");
					CMGlobal.GetInstance().msUserNo = mObject.getString("userno");
					
					CMGlobal.GetInstance().msNetid = mObject.getString("netid");
					
					CMGlobal.GetInstance().msNetName = mObject.getString("netname");
					
					CMGlobal.GetInstance().msManagerName = mObject.getString("managername");
					
					CMGlobal.GetInstance().msManagerid = mObject.getString("managerid");
					
					CMGlobal.GetInstance().msContract = mObject.getString("contract");
					
					String sverurl = mObject.getString("verurl");
					String sver = mObject.getString("ver");
					// Any difference, not only a higher number, is recorded and persisted: a
					// stored "10" and a reply of "9" still store "9" with its URL.
					if (!CMGlobal.GetInstance().msVer.equalsIgnoreCase(sver)) {
						CMGlobal.GetInstance().msVerUrl = sverurl;
						CMGlobal.GetInstance().msVer = sver;
						CMGlobal.GetInstance().SaveVer();
					}

				}
				CMGlobal.GetInstance().SaveLoginMobile(mobile);
			} catch (JSONException e) {
				e.printStackTrace();
				// Fields read before the failing key stay written to CMGlobal.
				nCode = TResult.ERR_DATA;
			}
		}
		// Computed even after a failure, and it reflects any URL saved earlier.
		boolean bHasVerUrl =CMGlobal.GetInstance().msVerUrl.length() > 0;
		mNotify.OnLogin(nCode, bHasVerUrl);
		
	}

}

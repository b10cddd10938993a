/*
 * Submits two kinds of application, told apart by service number, through a lazily created
 * CMSession, and stores the applicant's phone and name locally as soon as each request is sent.
 * OnSessionCmd checks that the reply's "no" names one of the two services and forwards a result
 * code to the IMCommon listener.
 */
package com.evmeria.ccb.business;

import com.evmeria.ccb.network.CMSession;
import com.evmeria.ccb.network.IMNotifySession;

import org.json.JSONException;
import org.json.JSONObject;

public class CMApply implements IMNotifySession {
	private IMNotify.IMCommon mNotify = null;// 通知
	private CMSession mSession = null;
	public String msUrl = "";

	public CMApply(IMNotify.IMCommon pNotify) {
		mNotify = pNotify;
	}

	// 申请APP
	public boolean Apply(int type, String mobile, String name, int sex) {
		boolean bRet = false;
		if (mobile == null || name == null) {
			return bRet;
		}
		if (mSession == null) {
			mSession = new CMSession();
		}
		if (!mSession.IsRunning()) {
			mSession.SetNotify(this);
			String sParam = "";
			// The fragment starts with a comma and its strings are escaped by JSONObject.quote;
			// type 1, mobile 138, name A and sex 0 give
			// ,"type":1,"mobile":"138","name":"A","sex":0.
			sParam = sParam + ",\"type\":" + type + ",\"mobile\":" + JSONObject.quote(mobile) + ",\"name\":" + JSONObject.quote(name) + ",\"sex\":" + sex;
			mSession.Command(TCmd.SERVICE_APPLYCREDIT, sParam);
			CMGlobal.GetInstance().SaveUserInfo(mobile, name, sex, "");
			bRet = true;
		}
		return bRet;
	}

	// 申请理财
	public boolean Apply(String binfoid, int type, String mobile, String name, int sex) {
		boolean bRet = false;
		if (mobile == null || name == null) {
			return bRet;
		}
		if (mSession == null) {
			mSession = new CMSession();
		}
		if (!mSession.IsRunning()) {
			mSession.SetNotify(this);
			String sParam = "";
			// A null binfoid is sent as the quoted string "null".
			sParam = sParam + ",\"binfoid\":" + JSONObject.quote(String.valueOf(binfoid)) + ",\"type\":" + type + ",\"mobile\":" + JSONObject.quote(mobile) + ",\"name\":" + JSONObject.quote(name) + ",\"sex\":" + sex;
			mSession.Command(TCmd.SERVICE_APPLYE, sParam);
			CMGlobal.GetInstance().SaveUserInfo(mobile, name, sex, "");
			bRet = true;
		}
		return bRet;
	}

	@Override
	public void OnSessionCmd(int nCmdID, int nCode, JSONObject mObject) {
		if (nCode == 0 && mObject != null) {
			try {
				int no = mObject.getInt("no");

				// A successful session whose reply names another service becomes ERR_PROTOCOL, a
				// missing "no" becomes ERR_DATA, and a non-zero nCode passes through unchanged.
				if (no == TCmd.SERVICE_APPLYE || no == TCmd.SERVICE_APPLYCREDIT) {
				} else
					nCode = TResult.ERR_PROTOCOL;
			} catch (JSONException e) {
				nCode = TResult.ERR_DATA;
			}
		}
		mNotify.OnNotify(nCode);
	}
}

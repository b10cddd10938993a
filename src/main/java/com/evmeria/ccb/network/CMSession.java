/*
 * Sends JSON commands to the service as a URL-encoded GET parameter through CMNetWork and returns
 * the parsed JSON reply to an IMNotifySession. Each request replaces the previous CMNetWork;
 * OnResponse reads the reply whole into one buffer and OnRead parses it on the worker thread. When
 * a command answers errno -2, the session logs in again through mLogIn. A successful login for a
 * different current command then posts mCommand to resend it with the new sid, using the m_nCurCmd
 * and m_sParams kept from the first call. Results and errors are posted through mHandler, so the
 * listener runs on the creating thread.
 */
package com.evmeria.ccb.network;

import android.os.Handler;
import android.util.Log;

import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.TCmd;
import com.evmeria.ccb.business.TResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CMSession implements IMNotifyHttpC {
	
	private IMNotifySession m_pNotify;
	
	public void SetNotify(IMNotifySession pNotify) {
		m_pNotify = pNotify;
	}
	
	
	final Handler mHandler = new Handler();
	
	int mReturnCode;
	JSONObject mObject;
	/**
	 * Cancels before notifying so the worker is stopped by the time OnSessionCmd sees the result.
	 */
	final Runnable mUpdateResults = new Runnable() {
        public void run() {
        	Cancel();
        	m_pNotify.OnSessionCmd(m_nCurCmd, mReturnCode, mObject);
        }
    };
    
    /**
     * Resend path after a relogin: m_pHttp is nulled first so Command does not cancel it twice.
     */
    final Runnable mCommand = new Runnable() {
        public void run() {
        	if (m_pHttp != null) m_pHttp.Cancel();
    		m_pHttp = null;
        	Command();
        }
    };
    
    final Runnable mLogIn = new Runnable() {
        public void run() {
        	Cancel();
        	Login();
        }
    };
    
	private CMNetWork m_pHttp = null;
	private String m_sMobile;
	private String m_sParams;
	private byte[] m_pBuf = null;
	private int   m_nCurCmd = 0;
	private boolean m_bRun = false;
	private boolean m_bPost;
	
	private void Login() {
		if (m_pHttp != null) m_pHttp.Cancel();
		m_pHttp = new CMNetWork(this);
		m_pBuf = null;
		m_bRun = true;
		if (m_sMobile == null || m_sMobile.length() <= 0) {
			m_sMobile = CMGlobal.GetInstance().msloginmobile;
		}
		// os and ver are inserted without quotes, so msOs and msVer must already be valid JSON
		// value text.
		String sparam = "{\"no\":%d,\"os\":%s,\"ver\":%s,\"mobile\":\"%s\"}";
		sparam = String.format(sparam, TCmd.SERVICE_LOGIN, CMGlobal.GetInstance().msOs, CMGlobal.GetInstance().msVer, m_sMobile);
		try {
			sparam = URLEncoder.encode(sparam, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String sUrl = "%s/app/service.shtml?param=%s";
		sUrl = String.format(sUrl, CMGlobal.GetInstance().msServerUrl, sparam);
		m_pHttp.SetUrl(sUrl);
		m_pHttp.SetAcceptValue("text/html,application/xml");
		m_pHttp.StartRunning();
	}
	
	
	public void RequestApiBespeak(int ncmd,String sParams){
		if (m_pHttp != null) m_pHttp.Cancel();
		m_pHttp = new CMNetWork(this);
		m_pBuf = null;
		m_bRun = true;
		m_sParams = sParams;
		m_nCurCmd = ncmd;
		String sUrl = CMGlobal.GetInstance().msApiUrl;
		// msApiUrl is a format string whose %s receives sParams as given, without URL encoding.
		sUrl = String.format(sUrl, m_sParams);
		m_pHttp.SetUrl(sUrl);
		m_pHttp.SetAcceptValue("text/json,application/json");
		m_pHttp.StartRunning();
	}
	
	
	/**
	 * Null or empty numbers are ignored; the private Login falls back to CMGlobal's login mobile
	 * when m_sMobile is empty.
	 */
	public void Login(String smobile) {
		if (smobile != null && smobile.length() > 0) {
			m_nCurCmd = TCmd.SERVICE_LOGIN;
			m_sMobile = smobile;
			Login();
		}
	}
	
	public void Register(String smobile, String ssms) {
		if (smobile == null || ssms == null) return ;
		if (m_pHttp != null) m_pHttp.Cancel();
		m_pHttp = new CMNetWork(this);
		m_pBuf = null;
		m_bRun = true;
		m_nCurCmd = TCmd.SERVICE_REGISTER;
		String sparam = "{\"no\":%d,\"os\":%s,\"ver\":%s,\"mobile\":\"%s\",\"sms\":\"%s\"}";
		sparam = String.format(sparam, TCmd.SERVICE_REGISTER, CMGlobal.GetInstance().msOs, CMGlobal.GetInstance().msVer, smobile, ssms);
		try {
			sparam = URLEncoder.encode(sparam, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String sUrl = "%s/app/service.shtml?param=%s";
		sUrl = String.format(sUrl, CMGlobal.GetInstance().msServerUrl, sparam);
		m_pHttp.SetUrl(sUrl);
		m_pHttp.SetAcceptValue("text/html,application/xml");
		m_pHttp.StartRunning();
	}
	
	private void Command() {
		String sSID = CMGlobal.GetInstance().msId;
		if (sSID == null || sSID.length() == 0) sSID = "";
		if (m_pHttp != null) m_pHttp.Cancel();
		m_pHttp = new CMNetWork(this);
		m_pBuf = null;
		m_bRun = true;
		// m_sParams is appended after the sid, so it must be empty or start with a comma:
		// ",\"id\":5" gives {"no":N,"sid":"...","id":5}.
		String sparam = "{\"no\":%d,\"sid\":\"%s\"%s}";
		sparam = String.format(sparam, m_nCurCmd, sSID, m_sParams);
		try {
			sparam = URLEncoder.encode(sparam, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String sUrl = "%s/app/service.shtml?param=%s";
		sUrl = String.format(sUrl, CMGlobal.GetInstance().msServerUrl, sparam);
		m_pHttp.SetUrl(sUrl);
		m_pHttp.SetAcceptValue("text/html,application/xml");
		m_pHttp.StartRunning();
	}
	
	public void Command(int ncmd, String sParams) {
		m_sParams = sParams;
		m_nCurCmd = ncmd;
		Command();
	}
	
	public boolean IsRunning() {
		return m_bRun;
	}
	
	@Override
	public void OnResponse(int nCode) {
		int nError = TResult.ERR_ERROR;
		boolean bret = false;
		do {
			if (nCode != 0) break;
			int nret = m_pHttp.GetHttpReturn();
			nError = nret;
			if (nret != 200 && nret != 206) break;
			int nLen = m_pHttp.GetContentLength();
			bret = true;
			if (nLen <= 0) {
				// Chunked replies get a 200 KB buffer, and CMNetWork delivers whatever arrived
				// when the stream ends.
				if (m_pHttp.GetHeader().getEntity().isChunked()) nLen = 200*1024;
				else bret = false;
			}
			// Replies over 1000 KB are refused; failures after a status was read report that
			// status, such as 404, as the return code.
			if (bret && nLen > 1000*1024) bret = false;
			if (bret) {
				m_pBuf = new byte[nLen+1];
				m_pHttp.Read(m_pBuf, nLen);
				return ;
			} 
		} while(false);
		OnError(nError);
	}
	@Override
	public void OnRead(int nCode, int nLen) {
		do {
			if (nCode != 0) break;
			// Decodes the whole buffer, including its extra trailing zero byte; nextValue reads
			// only the first JSON value from it.
			String sbuf = new String(m_pBuf);
			//响应中含会话信息，只记录长度
			Log.e("Return:%s", String.valueOf(sbuf.length()));
			JSONTokener tokener = new JSONTokener(sbuf);
			if (tokener != null) {
				try {
					mObject = (JSONObject)tokener.nextValue();
				} catch (JSONException e) {
					e.printStackTrace();
					OnError(TResult.ERR_DATA);
					return ;
				}
			}
			
			if (mObject == null) break;
			// Commands from API_BESPEAK up skip the no/errno protocol and are delivered with
			// return code 0.
			if (m_nCurCmd >= TCmd.API_BESPEAK) {
				m_sParams = null;
				m_pBuf = null;
				m_bRun = false;
				if (m_pNotify != null) {
					mReturnCode = 0;
					mHandler.post(mUpdateResults);
				}
				return ;
			}
			try {
				int nRetID = mObject.getInt("no");
				int nErr   = mObject.getInt("errno");
				
				if (nErr == 0) {
					if (nRetID == TCmd.SERVICE_LOGIN) {
						// Login stores the session and profile fields in CMGlobal; a missing key
						// throws and is reported as ERR_ERROR.
						CMGlobal.GetInstance().msId = mObject.getString("sid");
						
						CMGlobal.GetInstance().msUserNo = mObject.getString("userno");
						
						CMGlobal.GetInstance().msNetid = mObject.getString("netid");
						
						CMGlobal.GetInstance().msNetName = mObject.getString("netname");
						
						CMGlobal.GetInstance().msManagerName = mObject.getString("managername");
						
						CMGlobal.GetInstance().msManagerid = mObject.getString("managerid");
						
						CMGlobal.GetInstance().msContract = mObject.getString("contract");
						
						String sverurl = mObject.getString("verurl");
						String sver = mObject.getString("ver");
						// A differing server version replaces the stored version and update URL
						// and saves them.
						if (CMGlobal.GetInstance().msVer.equalsIgnoreCase(sver) == false) {
							CMGlobal.GetInstance().msVerUrl = sverurl;
							CMGlobal.GetInstance().msVer = sver;
							CMGlobal.GetInstance().SaveVer();
						}
						// 登录成功后继续执行原命令
						if (m_nCurCmd != nRetID) {
							// Posted so the resend runs on the handler thread; calling it here
							// would make Cancel join this worker from inside its own callback.
							mHandler.post(mCommand);
							return;
						}
					} else {
						// A reply numbered for a different command is treated as an error.
						if (m_nCurCmd != nRetID) {
							OnError(TResult.ERR_ERROR);
							return ; 
						}
					}
				} else if (nErr == -2) {
					// 会话失效，重新登录
					if (nRetID == TCmd.SERVICE_LOGIN) {
						// An expired session on the login itself ends with ERR_ERROR instead of
						// logging in again.
						OnError(TResult.ERR_ERROR);
						return ;
					} else {
						mHandler.post(mLogIn);
						return;
					}
				}
				// Any other errno, zero included, goes to the listener as the return code along
				// with the parsed object.
				m_sParams = null;
				m_pBuf = null;
				m_bRun = false;
				if (m_pNotify != null) {
					mReturnCode = nErr;
					mHandler.post(mUpdateResults);
				}
				return ;
			} catch (Exception e) {
				OnError(TResult.ERR_ERROR);
				return ;
			}
			
			
		} while(false);
		
		OnError(TResult.ERR_ERROR);
	}
	@Override
	public void OnError(int nErr) {
		// Posts the error code; mUpdateResults then cancels the connection before notifying.
		if (m_pNotify != null) {
			mReturnCode = nErr;
			mHandler.post(mUpdateResults);
		}
	}
	
	public void Cancel() {
		if (m_pHttp != null) {
			m_pBuf = null;
			m_bRun = false;
			m_pHttp.Cancel();
			m_pHttp = null;
		}
	}
}

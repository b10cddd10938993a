/*
 * Fetches one URL for a credit service type: RequestCredit sends the type through a lazily created
 * CMSession, and OnSessionCmd stores the reply's "url" in msUrl before telling the listener the
 * code.
 */
package com.evmeria.ccb.business;

import com.evmeria.ccb.business.IMNotify.IMCommon;
import com.evmeria.ccb.network.CMSession;
import com.evmeria.ccb.network.IMNotifySession;

import org.json.JSONException;
import org.json.JSONObject;

public class CMCredit implements IMNotifySession
{
	private IMCommon	mNotify	= null;
	private CMSession	mSession	= null;
	/**
	 * Keeps its previous value when a reply fails or carries another command number.
	 */
	public String msUrl = "";

	public CMCredit(IMCommon pNotify)
	{
		mNotify		= null;
		mSession	= null;
		mNotify		= pNotify;
		msUrl		= "";
	}
	
	public boolean RequestCredit(int type)
	{
		if (mSession == null)
			mSession	= new CMSession();

		// Only one request runs at a time; a second call during a running one returns false.
		if (mSession.IsRunning())
			return false;

		mSession.SetNotify(this);

		String sData = ",\"type\":"+type;

		mSession.Command(TCmd.SERVICE_CREDITSERVICE, sData);

		return true;
	}

	@Override
	public void OnSessionCmd(int nCmdID, int nCode, JSONObject mObject) 
	{
		if(nCode == 0 && mObject != null) 
		{
			try
			{
				int no	= mObject.getInt("no");
				if(no == TCmd.SERVICE_CREDITSERVICE) 
				{
					msUrl  = mObject.getString("url");
				} 
				else 
					nCode	= TResult.ERR_PROTOCOL;
				
			}
			catch (JSONException e)
			{
				nCode = TResult.ERR_DATA;
			}
		}
		mNotify.OnNotify(nCode);
	}
}

/*
 * Sends one free-text feedback message through a lazily created CMSession and reports only the
 * result code to the listener; the reply body is not read.
 */
package com.evmeria.ccb.business;

import com.evmeria.ccb.business.IMNotify.IMCommon;
import com.evmeria.ccb.network.CMSession;
import com.evmeria.ccb.network.IMNotifySession;

import org.json.JSONObject;

public class CMFeedback implements IMNotifySession
{
	private IMCommon	mNotify	= null;
	private CMSession	mSession	= null;
	
	public CMFeedback(IMCommon pNotify)
	{
		mNotify		= null;
		mSession	= null;
		mNotify		= pNotify;
	}
	
	
	/**
	 * The text sent as "feedback" comes from sfeedback. Null or empty sends nothing.
	 */
	public boolean sendFeedback(String sfeedback)
	{
		if( sfeedback ==null||sfeedback.length() <= 0 )
		{
			return false;
		}
		
		if (mSession == null)
			mSession	= new CMSession();

		// A request still in flight makes this call return false, and the text is not sent.
		if (mSession.IsRunning())
			return false;

		mSession.SetNotify(this);
		
		// quote escapes the text, so a"b is sent as "a\"b".
		String sData = ",\"feedback\":" + JSONObject.quote(sfeedback);
		
		mSession.Command(TCmd.SERVICE_FEEDBACK,sData);
		
		return true;
	}
	
	
	@Override
	public void OnSessionCmd(int nCmdID, int nCode, JSONObject mObject) 
	{
		mNotify.OnNotify(nCode);
	}
}

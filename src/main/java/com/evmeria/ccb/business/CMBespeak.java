/*
 * Reservation client: CheckBespeak, sendBespeak and CancelBespeak each send one command through a
 * lazily created CMSession and register this object to receive the reply in OnSessionCmd. All
 * three share that session and return false while it still reports running, so one call must
 * finish before the next is accepted. OnSessionCmd copies reply fields into the public ms* strings
 * and then passes the code and command id to the IMCommon listener given to the constructor.
 */
package com.evmeria.ccb.business;

import com.evmeria.ccb.business.IMNotify.IMCommon;
import com.evmeria.ccb.network.CMSession;
import com.evmeria.ccb.network.IMNotifySession;

import org.json.JSONException;
import org.json.JSONObject;

public class CMBespeak implements IMNotifySession
{
	public String msbespeakid;	//预约ID
	public String mstatus;		//预约状态
	public String mstime;		//预约状态时间
	public String msmsg;		//预约返回状态信息
	public String msamount;
	public String mscurrency;
	public String msnetname;
	public String mscard;		//卡号
	public String msremark;		//备注

	
	/**
	 * Listener told of every reply; set once in the constructor.
	 */
	private IMCommon	mNotify	= null;
	/**
	 * Created on the first request and reused, so all three requests share its running state.
	 */
	private CMSession	mSession	= null;

	public CMBespeak(IMCommon pNotify)
	{
		mNotify		= null;
		mSession	= null;
		msbespeakid  = "";
		mstatus = "";
		mstime = "";
		msmsg = "";
		msamount = "";
		mscurrency = "";
		msnetname = "";
		mscard = "";
		msremark = "";

		mNotify		= pNotify;		
	}
	
	
	public boolean CheckBespeak(int ntype)
	{
		if (mSession == null)
			mSession	= new CMSession();

		if (mSession.IsRunning())
			return false;

		mSession.SetNotify(this);
		
		// The number is not quoted: ntype 1 gives the fragment ,"type":1.
		String sData = ",\"type\":"+ntype;
		
		mSession.Command(TCmd.SERVICE_CHECKBESPEAK,sData);
		
		return true;
	}
	
	public boolean sendBespeak(int ntype,String snetid,String sname,String smobile,String scard,int nsex,String amount,String currency,String remark)
	{
		
		if( smobile == null || sname == null || snetid == null|| scard==null )
		{
			return false;
		}
		
		if (mSession == null)
			mSession	= new CMSession();

		if (mSession.IsRunning())
			return false;

		mSession.SetNotify(this);
		
		// Strings go through quote, but sex is wrapped in quotes by hand, so nsex 2 gives
		// "sex":"2". amount, currency and remark are not null-checked, so a null one is sent as
		// the text "null".
		String sData = ",\"type\":"+ntype + ",\"netid\":" + quote(snetid) + ",\"name\":" + quote(sname)
				+ ",\"mobile\":" + quote(smobile)+ ",\"card\":" + quote(scard)+ ",\"sex\":\"" + nsex
				+ "\",\"amount\":" + quote(amount)+ ",\"currency\":" + quote(currency)+ ",\"remark\":" + quote(remark);
		
		mSession.Command(TCmd.SERVICE_SENDBESPEAK,sData);
		
		// Runs as soon as the command is issued, before any reply, so the values are kept even if
		// the server later reports failure.
		CMGlobal.GetInstance().SaveUserInfo(smobile, sname, nsex, scard);
		return true;
	}
	
	
	
	public boolean CancelBespeak(String sbespeakid)
	{
		if( sbespeakid ==null||sbespeakid.length() <= 0 )
		{
			return false;
		}
		
		if (mSession == null)
			mSession	= new CMSession();

		if (mSession.IsRunning())
			return false;

		mSession.SetNotify(this);
		
		String sData = ",\"bespeakid\":" + quote(sbespeakid);
		
		mSession.Command(TCmd.SERVICE_CANCELBESPEAK,sData);
		
		return true;
	}
	
	/**
	 * String.valueOf turns null into "null" before JSON quoting escapes quotes and backslashes.
	 */
	private static String quote(String s)
	{
		return JSONObject.quote(String.valueOf(s));
	}
	

	@Override
	public void OnSessionCmd(int nCmdID, int nCode, JSONObject mObject)
	{
		// A nonzero code or a null body skips parsing, and the code goes to the listener
		// unchanged.
		if(nCode == 0 && mObject != null) 
		{
			try
			{
				int no	= mObject.getInt("no");
				if(no == TCmd.SERVICE_CHECKBESPEAK) 
				{
					// Fields are set one by one, so a key missing part-way leaves earlier fields
					// updated and later ones old, and ERR_DATA is reported.
					msbespeakid  = mObject.getString("bespeakid");
					mstatus = mObject.getString("status");
					mstime = mObject.getString("time");
					msmsg = mObject.getString("msg");
					msamount = mObject.getString("amount");
					mscurrency = mObject.getString("currency");
					msnetname = mObject.getString("netname");
					mscard = mObject.getString("card");
					msremark = mObject.getString("remark");
				} 
				else if(no == TCmd.SERVICE_SENDBESPEAK) 
				{
					msbespeakid  = mObject.getString("bespeakid");
					mstatus = mObject.getString("status");
				} 
				else if(no == TCmd.SERVICE_CANCELBESPEAK) 
				{
				}
				else 
					nCode	= TResult.ERR_PROTOCOL;
				
			}
			catch (JSONException e)
			{
				nCode = TResult.ERR_DATA;
			}
		}
		
		mNotify.OnNotify(nCode, nCmdID);
	}

	
}

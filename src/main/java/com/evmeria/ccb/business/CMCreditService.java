/*
 * Fetches the list of credit service entries: RequestCredit sends the same command number as
 * CMCredit with no parameters, and OnSessionCmd rebuilds mlstItem from the reply's "list" array,
 * then notifies the listener with the code. getList returns the list that each reply refills.
 */
package com.evmeria.ccb.business;

import com.evmeria.ccb.business.IMNotify.IMCommon;
import com.evmeria.ccb.network.CMSession;
import com.evmeria.ccb.network.IMNotifySession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMCreditService implements IMNotifySession
{
	private IMCommon	mNotify	= null;
	private CMSession	mSession	= null;
	/**
	 * Public and returned by getList without copying, so holders see each refill.
	 */
	public ArrayList<TCreditItem> mlstItem = new ArrayList<TCreditItem>();

	public CMCreditService(IMCommon pNotify)
	{
		mNotify		= null;
		mSession	= null;
		mNotify		= pNotify;
	}
	
	public ArrayList<TCreditItem> getList()
	{
		return mlstItem;
	}
	
	public boolean RequestCredit()
	{
		if (mSession == null)
			mSession	= new CMSession();

		// Returns false without sending while the session is still busy.
		if (mSession.IsRunning())
			return false;

		mSession.SetNotify(this);

		String sData = "";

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
				// Any number other than this command's leaves the list unchanged and reports
				// ERR_PROTOCOL.
				int no	= mObject.getInt("no");
				if(no == TCmd.SERVICE_CREDITSERVICE) 
				{
					// Items replace the earlier contents of mlstItem. A bad row stops the loop
					// with -101, and rows before it remain.
					mlstItem.clear();
					// A missing "list" key throws here after the clear, so the list stays empty
					// and ERR_DATA is reported.
					JSONArray jsonArray = mObject.getJSONArray("list");
					if(jsonArray != null && jsonArray.length() != 0)
					{
						for (int i = 0; i < jsonArray.length(); i++)
						{
							TCreditItem item = new TCreditItem();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							item.url = jsonObject.getString("url");
							item.type = jsonObject.getString("type");
							item.thumb = jsonObject.getString("thumb");
							item.title = jsonObject.getString("title");
							mlstItem.add(item);
						}
					}
				} 
				else 
					nCode	= TResult.ERR_PROTOCOL;
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
				nCode	= TResult.ERR_DATA;
			}
		}
		mNotify.OnNotify(nCode);
	}
}

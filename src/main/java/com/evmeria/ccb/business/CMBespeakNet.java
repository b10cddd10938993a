/*
 * Fetches the list of reservation sites: GetBespeakNet sends one command through a lazily created
 * CMSession, and OnSessionCmd rebuilds mnetlist from the reply's "netlist" array before calling
 * the listener with the code only. GetNetCount, getList and GetNetItem read that list, so they
 * reflect the most recent reply.
 */
package com.evmeria.ccb.business;

import com.evmeria.ccb.business.IMNotify.IMCommon;
import com.evmeria.ccb.network.CMSession;
import com.evmeria.ccb.network.IMNotifySession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMBespeakNet implements IMNotifySession {

	private IMCommon mNotify = null;
	private CMSession mSession = null;
	private ArrayList<TBespeakNetItem>	mnetlist = new ArrayList<TBespeakNetItem>();
	
	
	public CMBespeakNet(IMCommon pNotify) {
		mNotify = null;
		mSession = null;
		mNotify = pNotify;
	}
	
	public boolean GetBespeakNet() {
		if (mSession == null)
			mSession = new CMSession();

		if (mSession.IsRunning())
			return false;

		mSession.SetNotify(this);

		String sData = "";

		// The empty fragment sends no parameters beyond the command id.
		mSession.Command(TCmd.SERVICE_GETBESPEAKSITE, sData);

		return true;
	}
	
	public int GetNetCount()
	{
		return mnetlist.size();
	}
	
	public ArrayList<TBespeakNetItem> getList()
	{
		// Returns the list itself, not a copy; the next reply clears and refills this same object.
		return mnetlist;
	}
	
	/**
	 * Copies netid and netname into the caller's object; an index outside 0..size-1 returns false
	 * and leaves net untouched.
	 */
	public boolean GetNetItem(int index, TBespeakNetItem net)
	{
		if (index < 0 || index >= mnetlist.size())
			return false;
		net.netid = mnetlist.get(index).netid;
		net.netname = mnetlist.get(index).netname;
		return true;
	};

	

	@Override
	public void OnSessionCmd(int nCmdID, int nCode, JSONObject mObject) 
	{
		try
		{
			// Rows replace the earlier entries. A bad row sets -101 but keeps the rows already
			// added, and an unknown "no" leaves the code at 0.
			if (nCode == 0 && mObject != null)
			{
				int no = mObject.getInt("no");
				if (no == TCmd.SERVICE_GETBESPEAKSITE)
				{
					mnetlist.clear();
					// A reply without "netlist" throws here after the clear, leaving the list
					// empty and reporting ERR_DATA.
					JSONArray mArray = mObject.getJSONArray("netlist");
					if(mArray != null && mArray.length() >0)
					{
						for ( int i = 0; i < mArray.length(); i++ )
						{
							JSONObject father = mArray.getJSONObject(i);
							TBespeakNetItem net = new TBespeakNetItem();
							net.netid = father.getString("netid");
							net.netname = father.getString("netname");
							mnetlist.add(net);
						}
					}
					
				}
			}
		}
		catch (JSONException e)
		{
			nCode = TResult.ERR_DATA;
		}
		mNotify.OnNotify(nCode);
	}

}

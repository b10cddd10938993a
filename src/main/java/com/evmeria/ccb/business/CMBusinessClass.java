/*
 * Loads the filter choices for merchant listings: GetClass sends one command through a lazily
 * created CMSession, and OnSessionCmd rebuilds mArealist from "circlelist" and mClasslist from
 * "classlist" before calling the listener with the code and command id. Each area or class carries
 * an mlist of id/name pairs, and each list can get a synthetic "all" entry at the front. The count
 * and item accessors read whatever the last reply left in the lists.
 */
package com.evmeria.ccb.business;

import com.evmeria.ccb.business.IMNotify.IMCommon;
import com.evmeria.ccb.network.CMSession;
import com.evmeria.ccb.network.IMNotifySession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMBusinessClass implements IMNotifySession
{
	private IMCommon mNotify = null;

	private CMSession mSession = null;

	/**
	 * Public and returned directly by GetAreaList, so callers hold the same list that the next
	 * reply clears and refills.
	 */
	public ArrayList<TAreaItem> mArealist = new ArrayList<TAreaItem>();

	public ArrayList<TClassItem> mClasslist = new ArrayList<TClassItem>();

	public CMBusinessClass(IMCommon pNotify)
	{
		mNotify = pNotify;
	}

	public boolean GetClass()
	{
		if (mSession == null)
			mSession = new CMSession();
		if (mSession.IsRunning())
			return false;
		mSession.SetNotify(this);
		mSession.Command(TCmd.SERVICE_GETZONE, "");
		return true;
	}
	
	public int GetAreaCount()
	{
		return mArealist.size();
	}
	
	public ArrayList<TAreaItem> GetAreaList()
	{
		return mArealist;
	}
	public ArrayList<TClassItem> GetClassList()
	{
		return mClasslist;
	}
	
	/**
	 * Copies id and name, but area.mlist ends up pointing at the stored item's own mlist rather
	 * than a copy.
	 */
	public boolean GetAreaItem(int index, TAreaItem area)
	{
		if (index < 0 || index >= mArealist.size())
			return false;
		area.areaid = mArealist.get(index).areaid;
		area.areaname = mArealist.get(index).areaname;
		area.mlist = mArealist.get(index).mlist;
		return true;
	};
	
	public int GetClassCount()
	{
		return mClasslist.size();
	}
	
	public boolean GetClassItem(int index, TClassItem classitem)
	{
		if (index < 0 || index >= mClasslist.size())
			return false;
		classitem.classid = mClasslist.get(index).classid;
		classitem.classname = mClasslist.get(index).classname;
		classitem.mlist = mClasslist.get(index).mlist;
		return true;
	};
	@Override
	public void OnSessionCmd(int nCmdID, int nCode, JSONObject mObject)
	{
		if(nCode == 0 && mObject != null) 
		{
			try 
			{
				int no	= mObject.getInt("no");
				if(no == TCmd.SERVICE_GETZONE) 
				{
					// Both lists are cleared first, so a failure below leaves them partly rebuilt;
					// for example, areas are filled and classes stay empty if "classlist" is
					// missing.
					mArealist.clear();
					mClasslist.clear();
					JSONArray mArray = mObject.getJSONArray("circlelist");
					if(mArray != null && mArray.length() >0) 
					{
						for(int i = 0; i < mArray.length(); i++) 
						{
							JSONObject father = mArray.getJSONObject(i);
							JSONArray mlist = null;
							try
							{
								// A row without a "circle" array is skipped entirely, before the
								// synthetic entry at i == 0 is added, so if row 0 is the skipped
								// one no "all" area is inserted.
								mlist = father.getJSONArray("circle");
							}
							catch (Exception e){
								continue;
							}
							TAreaItem area = new TAreaItem();
							// Each area's choices start with an empty-id entry whose name is a
							// prefix joined to the area name, ahead of the server's circles.
							TIdName idnameall = new TIdName();
							idnameall.id = "";
							idnameall.name = "全部" + father.getString("areaname");
							area.mlist.add(idnameall);
							if(mlist != null && mlist.length() >0)
							{
								for (int k = 0; k < mlist.length(); k++)
								{
									TIdName idname = new TIdName();
									JSONObject child = mlist.getJSONObject(k);
									idname.id = child.getString("id");
									idname.name = child.getString("name");
									area.mlist.add(idname);
								}
							}
							// Inserted before the first real area, so with three rows that all
							// have circles the list holds four entries: the synthetic one with
							// areaid "all", then rows 0 to 2.
							if (i == 0)
							{
								TAreaItem areaall = new TAreaItem();
								TIdName idnameallall = new TIdName();
								idnameallall.id = "";
								idnameallall.name = "全部商区";
								areaall.mlist.add(idnameallall);
								areaall.areaid = "all";
								areaall.areaname = "全部商区";
								mArealist.add(areaall);
							}
							area.areaid = father.getString("areaid");
							area.areaname = father.getString("areaname");
							mArealist.add(area);
						}
					}
					
					mArray = mObject.getJSONArray("classlist");
					if(mArray != null && mArray.length() >0)
					{
						for(int i = 0; i < mArray.length(); i++) 
						{
							JSONObject father = mArray.getJSONObject(i);
							JSONArray mlist = null;
							try
							{
								mlist = father.getJSONArray("circle");
							}
							catch (Exception e){
								continue;
							}
							TClassItem classitem = new TClassItem();
							if(mlist != null && mlist.length() >0)
							{
								for (int k = 0; k < mlist.length(); k++)
								{
									JSONObject child = mlist.getJSONObject(k);
									TIdName idname = new TIdName();
									idname.id = child.getString("id");
									idname.name = child.getString("name");
									classitem.mlist.add(idname);
								}
							}
							if (i == 0)
							{
								TClassItem classall = new TClassItem();
								TIdName idnameallall = new TIdName();
								// Unlike the area version, this inner entry has id "all" rather
								// than an empty id, and real classes get no leading entry of their
								// own.
								idnameallall.id = "all";
								idnameallall.name = "全部分类";
								classall.mlist.add(idnameallall);
								classall.classid = "all";
								classall.classname = "全部分类";
								mClasslist.add(classall);
							}
							classitem.classid = father.getString("classid");
							classitem.classname = father.getString("classname");
							mClasslist.add(classitem);
						}
					}
				}
				else
				{
					// Unknown command number; the lists are left as they were.
					nCode = TResult.ERR_PROTOCOL;
				}
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
				nCode	= TResult.ERR_DATA;
			}
		}
		mNotify.OnNotify(nCode, nCmdID);
	}

}

/*
 * Comment feature on CMBase: GetComment requests a paged list of comments for one binfoid, and
 * SendComment posts a new comment with paging turned off; DoItem converts each returned row into a
 * TCommentItem.
 */
package com.evmeria.ccb.business;

import com.evmeria.ccb.business.IMNotify.IMCommon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMComment extends CMBase<TCommentItem> {

	public CMComment(IMCommon pNotify) {
		super(pNotify);
	}

	public boolean GetComment(String binfoid)
	{
		SetPaging(true);
		return Request(TCmd.SERVICE_GETCOMMENT, "\"binfoid\":"+quote(binfoid));
	}
	
	private static String quote(String s)
	{
		return JSONObject.quote(String.valueOf(s));
	}
	
	public boolean SendComment(String binfoid,String score,String content,String average)
	{
		// Runs before the null check, so a rejected call still leaves paging off until the next
		// GetComment.
		SetPaging(false);
		if( binfoid == null || score==null || content==null)
		{
			return false;
		}
		String sParam = ",\"binfoid\":%s,\"score\":%s,\"content\":%s,\"average\":%s";
		// average is not checked, so a null one is sent as "null"; score "5" gives "score":"5".
		sParam = String.format(sParam, quote(binfoid), quote(score),quote(content),quote(average));
		
		return Request(TCmd.SERVICE_SENDCOMMENT, sParam);
	}

	@Override
	public boolean DoItem(JSONArray mArray) 
	{
		// A malformed row is printed and skipped; the other rows are still added and true is
		// returned.
		for (int i = 0; i < mArray.length(); i++){
			try {
				JSONObject mObject	= (JSONObject) mArray.get(i);
				TCommentItem	commentitem	= new TCommentItem();
				commentitem.score = mObject.getString("score");
				commentitem.mobile = mObject.getString("mobile");
				commentitem.content = mObject.getString("content");
				commentitem.average = mObject.getString("average");
				commentitem.time = mObject.getString("time");
				AddItem(commentitem);
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	@Override
	public void OnSessionCmd(int nCmdID, int nCode, JSONObject mObject) 
	{
		super.OnSessionCmd(nCmdID, nCode, mObject);
	}

}

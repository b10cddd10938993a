/*
 * Generic base for paged list requests over CMSession. Request starts a query, CurrentRequest
 * sends one page, and OnSessionCmd records the total count, advances the page counter and hands
 * the returned list to DoItem, which subclasses override to fill mlstItem. RequestMore and IsEnd
 * derive the page count from mnTotalCount and mnPageSize, so both depend on a reply having set the
 * count.
 */
package com.evmeria.ccb.business;

import com.evmeria.ccb.network.CMSession;
import com.evmeria.ccb.network.IMNotifySession;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMBase<T> implements IMNotifySession {
	private int mnServiceNo;
	private IMNotify.IMCommon mNotify = null;// 观察者对象
	private CMSession mSession = null;// 联网对象
	protected ArrayList<T> mlstItem = new ArrayList<T>();// 存储T(泛型),表示每条信息的类
	private boolean mbPaging = true;
	private boolean mbFirstRequest = true;
	protected boolean mbAdsRequest = true;
	private int mnCurPage = 0;
	private int mnPageSize = 15;
	private String msParam = "";
	private int mnTotalCount;

	public CMBase(IMNotify.IMCommon pNotify) {
		mNotify = pNotify;// 对观察者初始化
	}

	public boolean RequestMore() {
		boolean bRet = false;
		// Pages round up: a total of 32 at page size 15 gives 2 full pages plus 1 for the
		// remainder, so 3 pages, and with mnCurPage at 2 this asks for page 3. A total not above
		// one page size never requests more.
		if (mbPaging && mnTotalCount > mnPageSize) {
			int nTotalPage = mnTotalCount / mnPageSize;
			if (mnTotalCount % mnPageSize > 0)
				nTotalPage++;
			if (mnCurPage < nTotalPage) {
				mbFirstRequest = false;
				// 当前页在收到结果时才递增
				bRet = CurrentRequest(msParam, mnCurPage + 1, mnPageSize);
			}
		}
		return bRet;
	}

	public void SetPageSize(int nPageSize) {
		mnPageSize = nPageSize;
	}

	public void Cancel() {
		if (mSession != null) {
			mSession.Cancel();
		}
	}

	public ArrayList<T> getList() {
		return mlstItem;
	}

	public void SetPaging(boolean bPaging) {
		mbPaging = bPaging;
	}

	public int GetItemCount() {
		return mlstItem.size();
	}

	public boolean GetItem(int nIndex, T item) {
		boolean bRet = false;
		if (nIndex < mlstItem.size() && nIndex >= 0) {
			try {
				// Copies every public field of the stored item onto the caller's object; the
				// result is false for an out-of-range index or a field that cannot be set.
				for (Field f : item.getClass().getFields())
					f.set(item, f.get(mlstItem.get(nIndex)));
				bRet = true;
			} catch (IllegalAccessException e) {
			}
		}
		return bRet;
	}

	public void AddItem(T item) {
		mlstItem.add(item);
	}

	public boolean IsEnd() {
		// Without paging the list always counts as ended; with paging but no reply yet, a total of
		// 0 gives 0 pages, so it also reads as ended.
		boolean bRet = true;
		if (mbPaging) {
			int nTotalPage = mnTotalCount / mnPageSize;
			if (mnTotalCount % mnPageSize > 0)
				nTotalPage++;
			if (mnCurPage < nTotalPage)
				bRet = false;
		}
		return bRet;
	}

	public boolean IsRunning() {
		if (mSession != null)
			return mSession.IsRunning();
		else
			return false;
	}

	public boolean DoItem(JSONArray mList) {
		return true;
	}

	@Override
	public void OnSessionCmd(int nCmdID, int nCode, JSONObject mObject) {

		int nRet = nCode;
		// Replies to comment sending skip all parsing and pass their session code straight on.
		if (nCmdID != TCmd.SERVICE_SENDCOMMENT) {
			if (nCode == 0 && mObject != null) {
				try {
					String szRequestTime = mObject.getString("requesttime");
					if (mbAdsRequest)
					{
						CMGlobal.GetInstance().msAdsRequestTime = szRequestTime;
					}
					else
					{
						CMGlobal.GetInstance().msNewsRequestTime = szRequestTime;
					}
					CMGlobal.GetInstance().SaveNewsRequest();
				} catch (JSONException e) {
				}

				try{
					if (mbPaging) {
						String szVal = mObject.getString("count");
						mnTotalCount = Integer.parseInt(szVal);
						mnCurPage++;
					}
					JSONArray mlist = mObject.getJSONArray("list");
					if (mlist != null && mlist.length() > 0) {
						// Only the first page of a query clears old items; later pages fetched by
						// RequestMore append to them.
						if (mbFirstRequest)
							Clear();
						DoItem(mlist);
						if (mlstItem.size() > 0) {
							nRet = 0;
						} else {
							nRet = TResult.ERR_NOTHING;
						}
					} else {
						// An empty list clears the items but leaves nRet at the session code,
						// which is 0 on this path.
						Clear();
					}
				} catch (JSONException e) {
					nRet = TResult.ERR_DATA;
				}
			} else {
				Clear();// 如果没数据,清空ListView中所有的数据
			}
		}
		mNotify.OnNotify(nRet);
	}

	public void Clear() {
		mlstItem.clear();
	}

	boolean Request(int nServiceNo, String sParam) {
		boolean bRet = false;
		if (mSession == null) {
			mSession = new CMSession();// 初始化联网对象
		}
		mSession.SetNotify(this);

		if (!mSession.IsRunning()) {
			if (mbPaging) {
				mnServiceNo = nServiceNo;
				mnCurPage = 0;
				mnTotalCount = 0;
				msParam = sParam;
				CurrentRequest(msParam, mnCurPage + 1, mnPageSize);
			} else {
				mSession.Command(nServiceNo, sParam);
			}
			mbFirstRequest = true;
			bRet = true;
		}
		return bRet;

	}

	private boolean CurrentRequest(String sParam, int nCurPage, int nPageSize) {
		// The page string uses the stored msParam; with msParam "id":5 at page 2 and size 15 it
		// gives ,"id":5,"curpage":2,"pagesize":15.
		String szParam = ",%s,\"curpage\":%d,\"pagesize\":%d";
		szParam = String.format(szParam, msParam, nCurPage, nPageSize);
		if (mSession != null) {
			mSession.Command(mnServiceNo, szParam);
		}
		return true;

	}
}

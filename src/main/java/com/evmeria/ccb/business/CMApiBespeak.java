/*
 * Sends booking requests (record query, booking, cancellation and metal product list) through one
 * lazily created CMSession and turns the JSON replies into item lists. Each request method checks
 * its arguments, refuses to start while the session is running, registers this object as the
 * session listener and returns whether a request went out. The outcome arrives later through
 * OnSessionCmd, which fills mlstBespeak or mlstMetal and reports a result code to the IMCommon
 * listener. All four requests share both lists and every reply clears them, so a reply to one
 * request empties the list filled by another.
 */
package com.evmeria.ccb.business;

import com.evmeria.ccb.network.CMSession;
import com.evmeria.ccb.network.IMNotifySession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//预约操作
public class CMApiBespeak implements IMNotifySession {
    private IMNotify.IMCommon mNotify = null;// 通知
    private CMSession mSession = null;
    /**
     * Holds the "message" text of the latest reply; it keeps its old value when a reply lacks one.
     */
    public String msmsg = "";// 返回的信息
    public ArrayList<TApiBespeakItem> mlstBespeak = new ArrayList<TApiBespeakItem>();// 预约的记录
    public ArrayList<TApiMetalItem> mlstMetal = new ArrayList<TApiMetalItem>();// 贵金属数组

    public CMApiBespeak(IMNotify.IMCommon pNotify) {
        mNotify = pNotify;
    }

    // 根据某个条件来查询预约的记录
    public boolean GetBespeakRecord(String customtype, String guid, String mobilephone) {
        boolean bRet = false;
        // mobilephone is not checked; a null value is appended as the text "null".
        if (customtype == null || guid == null) {
            return bRet;
        }
        if (mSession == null) {
            mSession = new CMSession();
        }
        // A false return means nothing was sent, either because an argument was missing or because
        // a previous request is still running.
        if (!mSession.IsRunning()) {
            mSession.SetNotify(this);
            String sUrl = "queryOrderByGuid?guid=" + guid + "&customtypes=" + customtype + "&mobilephone=" + mobilephone;
            mSession.RequestApiBespeak(TCmd.API_RECORD, sUrl);
            bRet = true;
        }
        return bRet;
    }

    // 预约
    public boolean sendBespeak(String guid, String username, String mobilephone, String pctcode, String pcttype, String pctname, String sitecode, String managerguid, String customtype) {
        boolean bRet = false;
        if (guid == null) {
            return bRet;
        }
        // The request is refused only when manager guid, site code and phone are all null; any one
        // of them is enough.
        if (managerguid == null && sitecode == null && mobilephone == null) {
            return bRet;
        }
        if (mSession == null) {
            mSession = new CMSession();
        }
        if (!mSession.IsRunning()) {
            mSession.SetNotify(this);
            String sUrl = "orderProduct?guid=%s&username=%s&mobilephone=%s&pctcode=%s&pcttype=%s&pctname=%s&sitecode=%s&managerguid=%s&customtype=%s";
            // Each %s receives the argument's text, so a null argument appears as "null" in the
            // query string.
            sUrl = String.format(sUrl, guid, username, mobilephone, pctcode, pcttype, pctname, sitecode, managerguid, customtype);
            mSession.RequestApiBespeak(TCmd.API_BESPEAK, sUrl);
            // The phone and name are stored as the user's details as soon as the request is sent,
            // before any reply, keeping the current mnsex.
            CMGlobal.GetInstance().SaveUserInfo(mobilephone, username, CMGlobal.GetInstance().mnsex, "");
            bRet = true;
        }
        return bRet;
    }

    // 取消预约,把status改为4即可(4表示取消预约)
    public boolean CancelBespeak(String id, String guid) {
        boolean bRet = false;
        if (id == null || guid == null) {
            return bRet;
        }
        if (mSession == null) {
            mSession = new CMSession();
        }
        if (!mSession.IsRunning()) {
            mSession.SetNotify(this);
            String sUrl = "updateUserOrderProductByStatus?id=" + id + "&status=4&operuserguid=" + guid;
            mSession.RequestApiBespeak(TCmd.API_CANCEL, sUrl);
            bRet = true;
        }
        return bRet;
    }

    // 查询贵金属列表
    public boolean queryMetal() {
        if (mSession == null) {
            mSession = new CMSession();
        }
        boolean bRet = false;
        if (!mSession.IsRunning()) {
            mSession.SetNotify(this);
            String sUrl = "queryPctMetal?pctcode=";
            mSession.RequestApiBespeak(TCmd.API_METAL, sUrl);
            bRet = true;
        }
        return bRet;
    }

    @Override
    public void OnSessionCmd(int nCmdID, int nCode, JSONObject mObject) {
        // Both lists are emptied on every reply, whatever command it answers.
        mlstBespeak.clear();
        mlstMetal.clear();
        int nRet = 0;
        // A null reply leaves nRet at 0, so nothing is parsed and nCode passes on unchanged; the
        // message read below then throws and is caught.
        if (mObject != null) {
            try {
                nRet = mObject.getInt("code");
            } catch (JSONException e) {
                e.printStackTrace();
                nCode = TResult.ERR_DATA;
            }
        }

        try {
            msmsg = mObject.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 预约和取消预约的结果没有列表数据
        if (nCode == 0 && nRet == 1 && nCmdID != TCmd.API_BESPEAK && nCmdID != TCmd.API_CANCEL) {
            if (nCmdID == TCmd.API_RECORD || nCmdID == TCmd.API_METAL) {
                try {
                    // A missing "result" key throws and gives ERR_DATA, while an empty array
                    // leaves the list empty and still reports 0.
                    JSONArray mArray = mObject.getJSONArray("result");
                    if (mArray != null && mArray.length() > 0) {
                        JSONObject jsonObject = null;
                        int size = mArray.length();
                        // 查询预约的记录
                        if (nCmdID == TCmd.API_RECORD) {
                            TApiBespeakItem item = null;
                            // Each field is read with getInt or getString, so a record lacking any
                            // key stops the loop with ERR_DATA, and the items added before it stay
                            // in the list.
                            for (int i = 0; i < size; i++) {
                                item = new TApiBespeakItem();
                                jsonObject = mArray.getJSONObject(i);
                                item.id = jsonObject.getInt("id");
                                item.username = jsonObject.getString("username");
                                item.pctcode = jsonObject.getString("pctcode");
                                item.pctname = jsonObject.getString("pctname");
                                item.customtype = jsonObject.getString("customtype");
                                item.sitecode = jsonObject.getString("sitecode");
                                item.remark = jsonObject.getString("remark");
                                item.status = jsonObject.getString("status");
                                item.ordertime = jsonObject.getString("ordertime");
                                mlstBespeak.add(item);
                            }
                            // 查询贵金属列表
                        } else {
                            TApiMetalItem item = null;
                            for (int i = 0; i < size; i++) {
                                item = new TApiMetalItem();
                                jsonObject = mArray.getJSONObject(i);
                                item.id = jsonObject.getInt("id");
                                item.pctname = jsonObject.getString("pctname");
                                item.pctcode = jsonObject.getString("pctcode");
                                item.intro = jsonObject.getString("intro");
                                item.purity = jsonObject.getString("purity");
                                item.weight = jsonObject.getString("weight");
                                item.price = jsonObject.getString("price");
                                item.label = jsonObject.getString("label");
                                item.customlabel = jsonObject.getString("customlabel");
                                item.picpath1 = jsonObject.getString("picpath1");
                                item.picpath2 = jsonObject.getString("picpath2");
                                item.picpath3 = jsonObject.getString("picpath3");
                                mlstMetal.add(item);
                            }
                        }

                    }
                } catch (JSONException e) {
                    nCode = TResult.ERR_DATA;
                }
            } else {
                // Any command id other than the four request types is reported as ERR_PROTOCOL.
                nCode = TResult.ERR_PROTOCOL;
            }
        }
        mNotify.OnNotify(nCode);
    }

}

/*
 * Receives CMSession command results on the thread that created the session.
 */
package com.evmeria.ccb.network;

import org.json.JSONObject;

public interface IMNotifySession {
    //命令结果回调
    public void OnSessionCmd(int ncmd, int nReturnCode, JSONObject obj);
}

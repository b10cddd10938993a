/*
 * Callbacks that CMNetWork invokes on its worker thread for each request.
 */
package com.evmeria.ccb.network;

interface IMNotifyHttpC {
	public void OnResponse(int nCode);
	public void OnRead(int nCode, int nLen);
	public void OnError(int nErr);
}

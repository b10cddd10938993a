/*
 * Callback interfaces the business classes use to report results; in the shown callers code 0
 * means success and TResult values mean errors.
 */
package com.evmeria.ccb.business;

public class IMNotify {
	public interface IMCommon {
		public void OnNotify(int nCode);
		public void OnNotify(int nCode, int nParam);
	}
	
	public interface IMLogin {
		/**
		 * bVer is true when CMGlobal holds a version URL.
		 */
		public void OnLogin(int nCode, boolean bVer);
	}
	
	public interface IMGetImageListener {
		public void OnFinish(int nCode);
	}
	
	public interface IMNewVersion {
		public void OnDownApk(int nProcess);
	}
	
	public interface IMDownApk {
		public void OnDownApk(int nProcess);
	}
	
}

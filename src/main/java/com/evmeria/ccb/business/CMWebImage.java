/*
 * Downloads web images one at a time into the internal "pic" folder and reports each finish to a
 * listener. Requests wait in mlstPicUrl with the head being downloaded. A URL maps to a file named
 * from its MD5 hash. OnDownload pops the head, starts the next URL, and notifies the listener.
 */
package com.evmeria.ccb.business;

import com.evmeria.ccb.network.CMDownloader;

import java.io.File;
import java.util.ArrayList;

public class CMWebImage implements CMDownloader.IMNotifyDownload {
	private IMNotify.IMGetImageListener mListener = null;
	private CMDownloader mDownloader = null;
	/**
	 * FIFO queue; index 0 is the URL currently downloading.
	 */
	private ArrayList<String> mlstPicUrl = new ArrayList<String>();
	/**
	 * Last path built by FormatFilePath and overwritten on every call.
	 */
	private String msFilePath = "";
	
	CMWebImage(IMNotify.IMGetImageListener pListener) {
		mListener = pListener;
	}
	
	/**
	 * Returns true only when the file is already on disk. Otherwise the URL is queued unless
	 * already present and false is returned, and the listener is told later.
	 */
	boolean GetFromUrl(String sUrl) {
		boolean breturn = false;
		if (sUrl == null || sUrl.length() < 0) {
			return breturn;
		}
		int npos = sUrl.lastIndexOf("/");
		if (npos < 0) {
			return breturn;
		}

		if (GetFilePath(sUrl).length() > 0) {
			breturn = true;
		}
		else {
			if (mlstPicUrl != null) {
				for (int i = 0; i < mlstPicUrl.size(); i++) {
					String sPicUrl = mlstPicUrl.get(i);
					if (sPicUrl.equalsIgnoreCase(sUrl)) {
						return breturn;
					}
				}
			}
			mlstPicUrl.add(sUrl);
			DownloadNext();
		}
		return breturn;
	}
	
	public void Cancel() {
		if (mDownloader != null) {
			mDownloader.Cancel();
		}
		mlstPicUrl.clear();
	}

	/**
	 * Returns an empty string when the file has not been downloaded yet.
	 */
	public String GetFilePath(String sUrl) {
		FormatFilePath(sUrl);
		File f = new File(msFilePath);
		String sfile = "";
		if (!f.exists()) { 
			return sfile;
		}
		sfile = msFilePath;
		return sfile; 
	}
	
	void FormatFilePath(String sUrl) {
		int npos = sUrl.lastIndexOf("/");
		if (npos < 0) {
			return;
		}
		String sfilepath = CMGlobal.GetInstance().GetPicDownPath();
		// The whole URL is hashed, so the same URL always maps to the same ".png" file whatever
		// its real format.
		msFilePath = sfilepath + MD5.strMD5(sUrl.getBytes()) + ".png";
		
	}
	
	void DownloadNext() {
		if (mDownloader == null) {
			mDownloader = new CMDownloader();
			mDownloader.SetNotify(this);
			mDownloader.SetBufferSize(1024 * 1024);
		}
		// Only one transfer runs; queued URLs wait until OnDownload starts the next.
		if (mDownloader.IsRunning()) {
			return;
		}
		if (mlstPicUrl.size() > 0) {
			String sUrl = mlstPicUrl.get(0);
			if(!sUrl.equals("")){
				FormatFilePath(sUrl);
				mDownloader.Download(sUrl, msFilePath);	
			}
		}
	}
	
	@Override
	public void OnDownload(int nCode, CMDownloader pDownloader) {
		// The listener receives only a code, so it must look up its URLs again with GetFilePath to
		// find what finished.
		if (mlstPicUrl.size() > 0 && nCode == 0) {
			String sUrl = mlstPicUrl.get(0);
			mlstPicUrl.remove(0);
			if (mlstPicUrl.size() > 0) {
				DownloadNext();
			}
			if(!sUrl.equals("")){
				mListener.OnFinish(nCode);
			}
			else {
				mListener.OnFinish(TResult.ERR_ERROR);
			}
		}
		else {
			// On failure the head URL is dropped rather than retried, and ERR_ERROR is reported.
			if (mlstPicUrl.size() > 0) {
				mlstPicUrl.remove(0);
				DownloadNext();
			}
			mListener.OnFinish(TResult.ERR_ERROR);
		}
	}
	
	@Override
	public void OnProgress(int nRate) {
		
	}

}

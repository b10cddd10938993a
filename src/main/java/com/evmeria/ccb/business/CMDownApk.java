/*
 * Single shared downloader for APK files: DownUrl maps a URL to a file under the download
 * directory, then either reuses an existing file or starts a CMDownloader, and the outcome reaches
 * the IMDownApk listener through OnDownApk. GetDownloadPath gives the path of the most recent
 * accepted request.
 */
package com.evmeria.ccb.business;

import com.evmeria.ccb.business.IMNotify.IMDownApk;
import com.evmeria.ccb.network.CMDownloader;
import com.evmeria.ccb.network.CMDownloader.IMNotifyDownload;

import java.io.File;

public class CMDownApk implements IMNotifyDownload
{
	private static CMDownApk mDownApk = null;
	private CMDownloader	mDownloader	= null;

	private String			msFilePath	= "";

	private IMDownApk	mIMDownApk		= null;

	public static CMDownApk GetInstance()
	{
		if (mDownApk == null)
			mDownApk = new CMDownApk();
		return mDownApk;
	}

	public void SetNotify(IMDownApk notify)
	{
		mIMDownApk = notify;
	}

	public boolean DownUrl(String surl)
	{
		if (surl != null && surl.length() > 0)
		{
			
			// The file name is a digest of the URL bytes plus ".apk", so the same URL always maps
			// to the same file.
			String sPath = CMGlobal.GetInstance().GetFileDownPath() + MD5.strMD5(surl.getBytes()) + ".apk";
			
			File f = new File(sPath);
			// For a file already present the listener gets 0 at once, but the method still falls
			// through and returns false.
			if(f.exists())
			{
				msFilePath = sPath;
				if (mIMDownApk != null)
					mIMDownApk.OnDownApk(0);
			}
			else
			{
				if (mDownloader == null)
					mDownloader = new CMDownloader();

				mDownloader.SetNotify(this);

				// A busy downloader refuses the call before msFilePath changes.
				if (mDownloader.IsRunning())
					return false;
				
				msFilePath = sPath;
				mDownloader.Download(surl, msFilePath);
				return true;
			}
		}
		return false;
	}

	public boolean IsDowning()
	{
		if (mDownloader != null)
			return mDownloader.IsRunning();
		return false;
	}

	public String GetDownloadPath()
	{
		return msFilePath;
	}

	@Override
	public void OnProgress(int nRate)
	{
	}

	@Override
	public void OnDownload(int nCode, CMDownloader pDownloader)
	{
		if (mIMDownApk != null)
			mIMDownApk.OnDownApk(nCode);
	}
}

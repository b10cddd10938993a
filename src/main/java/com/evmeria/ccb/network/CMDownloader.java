/*
 * Downloads a URL to a file through CMNetWork, writing into "<path>.tmp" and renaming it to the
 * target path once all bytes arrive. Download takes the size of any existing temp file as a Range
 * start, so a later call resumes where the last one stopped. CMNetWork calls OnResponse on its
 * worker thread, which sizes the transfer from Content-Range or Content-Length and requests the
 * first chunk. Each OnRead then writes a chunk and requests the next until the remaining count
 * reaches zero. Progress and the final result are posted through mHandler, so IMNotifyDownload
 * callbacks run on the thread that created this object.
 */
package com.evmeria.ccb.network;

import android.os.Handler;
import android.util.Log;

import com.evmeria.ccb.business.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CMDownloader implements IMNotifyHttpC {
	public interface IMNotifyDownload {
		//下载进度
		public void OnProgress(int nRate);
		//下载结束
		public void OnDownload(int nReturnCode, CMDownloader pDownload);
	}
	
	private IMNotifyDownload m_pNotify;
	
	public void SetNotify(IMNotifyDownload pNotify) {
		m_pNotify = pNotify;
	}
	
	
	/**
	 * Handler() binds to the creating thread's Looper, so this object must be built on a thread
	 * that has one.
	 */
	final Handler mHandler = new Handler();

	final Runnable mProgressResults = new Runnable() {
        public void run() {
        	m_pNotify.OnProgress(m_nRate);
        }
    };
	
	int mReturnCode;
    /**
     * Cancel runs before notifying, so the worker is stopped and the writer closed by the time
     * OnDownload sees the result.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
        	Cancel();
        	m_pNotify.OnDownload(mReturnCode, CMDownloader.this);
        }
    };
    
    
	private CMNetWork m_pHttp = null;
	private String    m_sUrl;
	private String    m_sPathName;
	private FileOutputStream m_pWriter = null;
	
	private int m_nTotal = 0;
	/**
	 * Bytes still to receive in this response; OnRead subtracts each chunk and finishes at zero.
	 */
	private int m_nSize  = 0;
	private byte[] m_pBuf = null;
	/**
	 * Largest chunk requested per Read; the buffer gets one extra byte beyond it.
	 */
	private int   m_nBufSize = 200*1024;
	private boolean m_bRun = false;
	private boolean m_bProgress = false;
	private int     m_nRate = 0;
	
	public void Download(String sUrl, String sPathName) {
		if (m_pHttp == null) m_pHttp = new CMNetWork(this);
		else m_pHttp.Cancel();
		
		m_sUrl = sUrl;
		m_sPathName = sPathName;
		
		// 已有临时文件时断点续传
		String spath = GetTempFilePath();
		File f = new File(spath);
		if (f.exists()) {
			int size = (int)f.length();
			String srange = String.format("bytes=%d-", size);
			m_pHttp.SetRangeValue(srange);
		}
		
		m_pHttp.SetUrl(m_sUrl);
		
		m_bRun = true;
		m_nTotal = 0;
		m_nRate = 0;
		m_pHttp.StartRunning();
		
	}
	
	public void SetBufferSize(int nSize) {
		m_nBufSize = nSize;
	}
	
	public void SetProgress(boolean bFlag) {
		m_bProgress = bFlag;
	}
	
	public String GetUrl() {
		return m_sUrl;
	}
	
	public String GetPathName() {
		return m_sPathName;
	}
	
	public boolean IsRunning() {
		return m_bRun;
	}
	
	public int GetRate() {
		return m_nRate;
	}
	
	@Override
	public void OnResponse(int nCode) {
		if (nCode != 0) {
			OnError(-1);
			return;
		}
		boolean bret = false;
		do {
			int nret = m_pHttp.GetHttpReturn();
			// 206 answers the Range request; 200 means the whole body, which OnRead writes from
			// the start.
			if (nret != 200 && nret != 206) break;
			
			String srange = m_pHttp.GetRange();
			int nLen = 0;
			if (srange != null) {
				// Content-Range: bytes start-end/total
				int pos = srange.lastIndexOf('/');
				if (pos <= 0) {
					OnError(TResult.ERR_DATA);
					return;
				}
				// Example "bytes 100-499/500": total 500, then "100-499" gives start 100 and end
				// 499, so 400 bytes remain in this response.
				m_nTotal = Integer.parseInt(srange.substring(pos+1));
				srange = srange.substring(0, pos);
				pos = srange.indexOf("bytes");
				if (pos < 0) {
					OnError(TResult.ERR_DATA);
					return;
				}
				srange = srange.substring(pos + 5).trim();
				pos = srange.indexOf("-");
				int nStart = Integer.parseInt(srange.substring(0, pos));
				int nEnd = Integer.parseInt(srange.substring(pos+1));
				nLen = nEnd-nStart+1;
				m_nSize = nLen;
			} else {
				nLen = m_pHttp.GetContentLength();
				m_nSize = nLen;
				m_nTotal = nLen;
			}
			
			bret = true;
			if (nLen <= 0) {
				if (m_pHttp.GetHeader().getEntity().isChunked()) {
					nLen = Integer.MAX_VALUE;
					m_nSize = nLen;
					m_nTotal = nLen;
					if (m_nSize > m_nBufSize) nLen = m_nBufSize;
					m_pBuf = new byte[nLen+1];
					m_pHttp.Read(m_pBuf, nLen);
				} else bret = false;
			}
			if (bret) {
				// Only min(remaining, m_nBufSize) bytes are asked per Read; CMNetWork calls OnRead
				// once that many have arrived.
				if (m_nSize > m_nBufSize) nLen = m_nBufSize;
				m_pBuf = new byte[nLen+1];
				m_pHttp.Read(m_pBuf, nLen);
				return ;
			} 
		} while(false);
		OnError(-1);
	}
	@Override
	public void OnRead(int nCode, int nLen) {
		if (nCode != 0) {
			OnError(-1);
			return;
		} else if (nLen == 0) {
			try { m_pWriter.close(); } catch (IOException e) { e.printStackTrace(); }
			File fn = new File(m_sPathName);
			if (fn.exists()) fn.delete();
			m_fTmpFile.renameTo(fn);
			if (m_pNotify != null) {
				mReturnCode = 0;
				mHandler.post(mUpdateResults);
			}
			return;
		}
		
		// Clamped at zero so the progress and continuation checks below never see a negative
		// count.
		if (m_nSize > nLen) m_nSize -= nLen;
		else m_nSize = 0;
		
		try {
			if (m_fTmpFile == null) {
				File fn = new File(m_sPathName);
				File usrDir = new File(fn.getParent());
				if (!usrDir.exists()) usrDir.mkdirs();
				m_fTmpFile = new File(GetTempFilePath());
			}
			// 只有206(断点续传)才接在临时文件后面，200是完整内容
			if (m_pWriter == null) m_pWriter = new FileOutputStream(m_fTmpFile, m_pHttp.GetHttpReturn() == 206);
			m_pWriter.write(m_pBuf, 0, nLen);
			if (m_bProgress) {
				// Bytes already in the temp file count as done: total 500 with 100 left gives
				// 40000/500 = 80.
				long nr = (m_nTotal-m_nSize);
				nr *= 100;
				int nRate = (int)(nr/(m_nTotal));
				// Posts only when the percentage rises, and mProgressResults reads m_nRate when it
				// runs, so listeners may skip values.
				if (nRate > m_nRate) {
					m_nRate = nRate;
					if (m_pNotify != null) mHandler.post(mProgressResults);
				}
			}
			if (m_nSize > 0) {
				int size = m_nSize;
				if (m_nSize > m_nBufSize) size = m_nBufSize;
				m_pHttp.Read(m_pBuf, size);
				return;
			}
			// Last chunk: the writer is closed before renaming, and any existing target file is
			// replaced.
			m_pWriter.close();
			File fn = new File(m_sPathName);
			if (fn.exists()) fn.delete();
			m_fTmpFile.renameTo(fn);
			if (m_pNotify != null) {
				mReturnCode = 0;
				mHandler.post(mUpdateResults);
			}
			return;
		} catch (Exception e) {
			Log.e("CMDownload", e.toString());
		}
		
		OnError(-1);
	}
	@Override
	public void OnError(int nErr) {
		// After Cancel m_pHttp is null, so errors arriving late are dropped instead of reported.
		if (m_pHttp != null && m_pNotify != null) {
			mReturnCode = nErr;
			mHandler.post(mUpdateResults);
		}
	}
	
	/**
	 * Leaves the temp file on disk, so the next Download resumes from its size; CMNetWork.Cancel
	 * waits up to one second for the worker thread.
	 */
	public void Cancel() {
		if (m_pHttp != null) {
			if (m_pWriter != null) try { m_pWriter.close(); } catch (IOException e) { e.printStackTrace(); }
			m_pWriter = null;
			m_fTmpFile = null;
			m_pBuf = null;
			m_bRun = false;
			m_pHttp.Cancel();
			m_pHttp = null;
		}
	}
	
	private File m_fTmpFile;
	private String GetTempFilePath() {
		return m_sPathName + ".tmp";
	}
}

/*
 * Runs one HTTP GET on its own thread and hands the body to an IMNotifyHttpC in caller-sized
 * pieces. Callers set the URL and optional Range and Accept values, then call StartRunning. The
 * worker checks connectivity, tries the request up to three times and calls OnResponse from inside
 * SendHttpRequest. During OnResponse or OnRead the caller calls Read with a buffer and a length,
 * and the worker's loop fills exactly that many bytes before calling OnRead, so each chunk is
 * requested from the previous callback. Status and header getters answer only once a response has
 * arrived, and Cancel stops the loop and drops the client.
 */
package com.evmeria.ccb.network;

import android.util.Log;

import com.evmeria.ccb.business.TResult;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * @ClassName: CMNetWork
 * @Description: http操作类
 */
public class CMNetWork implements Runnable {

    private IMNotifyHttpC m_pNotify;
    private HttpEntity m_entity;
    private HttpClient m_httpClient;
    private HttpResponse m_response;
    private String m_sUrl;
    private String m_sRangeValue;
    private String m_sAcceptValue;
    private boolean m_bStartRecv;
    /**
     * volatile because Cancel clears it from another thread while the worker loop polls it.
     */
    private volatile boolean m_bRun;
    private Thread mNetThread;
    /**
     * Set by Read and cleared by the worker when a chunk is delivered; null means no chunk is
     * wanted yet.
     */
    private byte[] m_pReadBuf;
    private int m_nReadLen;

    public CMNetWork(IMNotifyHttpC pNotify) {
        m_pNotify = pNotify;
        m_response = null;
        m_entity = null;
        m_httpClient = null;
        mNetThread = null;
        m_sUrl = null;
        m_sRangeValue = null;
        m_sAcceptValue = null;

        m_bStartRecv = false;
        m_bRun = false;
    }

    /**
     * @param surl
     * @Title: SetUrl
     * @Description: 设置访问路径
     */
    public void SetUrl(String surl) {
        m_sUrl = surl;
        //不记录查询参数
        int nQuery = surl == null ? -1 : surl.indexOf('?');
        // The query is dropped because CMSession puts the session id and mobile number in the
        // param value.
        Log.e("Request:%s", nQuery < 0 ? surl : surl.substring(0, nQuery));
    }

    /**
     * @param value
     * @Title: SetRangeValue
     * @Description: 设置返回内容范围
     */
    public void SetRangeValue(String value) {
        m_sRangeValue = value;
    }

    /**
     * @param value
     * @Title: SetAcceptValue
     * @Description: 设置返回数据接收内容
     */
    public void SetAcceptValue(String value) {
        m_sAcceptValue = value;
    }

    /**
     * @Title: SendHttpRequest
     * @Description: 调用服务器进行网络访问
     * 收到数据，会调用m_pNotify.OnResponse(0)
     */
    public boolean SendHttpRequest() {
        boolean ret = false;
        try {
            m_bStartRecv = false;
            //调用服务器
            if (m_httpClient == null) {
                // Built once and reused across requests until Cancel clears m_httpClient; both
                // timeouts are 10 seconds.
                HttpParams httpParameters = new BasicHttpParams();
                //设置连接超时
                HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
                //设置socket超时
                HttpConnectionParams.setSoTimeout(httpParameters, 10000);

                HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
                HttpClientParams.setRedirecting(httpParameters, true);
                HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
                m_httpClient = new DefaultHttpClient(httpParameters);
            }
            HttpRequestBase httpRequest = new HttpGet(m_sUrl);
            httpRequest.addHeader("Connection", "Keep-Alive");
            httpRequest.addHeader("User-Agent", "netclient");

            //设置接收的内容
            if (m_sAcceptValue == null)
                httpRequest.addHeader("Accept", "*/*");
            else httpRequest.addHeader("Accept", m_sAcceptValue);
            //设置返回正文的范围
            if (m_sRangeValue == null)
                httpRequest.addHeader("RANGE", "bytes=0-");
            else
                httpRequest.addHeader("RANGE", m_sRangeValue);
            // A Range header always goes out, "bytes=0-" by default, so servers may answer 206
            // even for a whole body; callers accept both 200 and 206.
            m_response = m_httpClient.execute(httpRequest);
            // A 417 status returns false without any callback, which run counts as a failed
            // attempt.
            if (m_response.getStatusLine().getStatusCode() == 417) return false;
            m_bStartRecv = true;
            // OnResponse runs here on the worker thread, before the read loop, so the Read it
            // calls sets the first buffer the loop fills.
            m_entity = m_response.getEntity();
            //开始下载
            m_pNotify.OnResponse(0);
            ret = true;
        } catch (Exception e) {
            // Exceptions from execute or from the OnResponse callback are only logged; ret stays
            // false and run retries the attempt.
            Log.e("SendHttpRequest", e.toString());
        }
        return ret;
    }

    /**
     * @Title: GetHeader
     * @Description: 获取头部信息
     */
    public HttpResponse GetHeader() {
        // Returns null until a response has arrived; callers that chain getEntity on it rely on
        // being inside OnResponse.
        if (m_bStartRecv == false) return null;
        return m_response;
    }

    /**
     * @Title: GetHttpReturn
     * @Description: 获取返回码
     */
    public int GetHttpReturn() {
        int ret = 0;
        if (m_bStartRecv != false && m_response != null) {
            ret = m_response.getStatusLine().getStatusCode();
        }
        return ret;
    }

    /**
     * @Title: GetContentLength
     * @Description: 获取数据长度
     */
    public int GetContentLength() {
        int ret = 0;
        if (m_bStartRecv && m_entity != null) {
            // Cast to int; the entity reports a negative length when it is unknown, which callers
            // treat as no length.
            ret = (int) m_entity.getContentLength();
        }
        return ret;
    }

    /**
     * @Title: GetLocation
     * @Description: 获取跳转地址
     */
    public String GetLocation() {
        String str = null;
        if (m_bStartRecv && m_response != null) {
            Header header = m_response.getFirstHeader("location");
            if (header != null) str = header.getValue();
        }
        return str;
    }

    /**
     * @Title: GetRange
     * @Description: 获取返回内容范围
     */
    public String GetRange() {
        String str = null;
        if (m_bStartRecv && m_response != null) {
            Header header = m_response.getFirstHeader("Content-Range");
            if (header != null) str = header.getValue();
        }
        return str;
    }

    /**
     * @Title: GetContentType
     * @Description: 获取返回内容类型
     */
    public String GetContentType() {
        String str = null;
        if (m_bStartRecv && m_entity != null) {
            Header header = m_entity.getContentType();
            if (header != null) str = header.getValue();
        }
        return str;
    }

    /**
     * @Title: Cancel
     * @Description: 停止线程并释放连接
     */
    public void Cancel() {
        // Joins the worker first, then clears the response and client, so the next SendHttpRequest
        // builds a new client.
        StopRunning();
        m_bStartRecv = false;
        m_response = null;
        m_entity = null;
        m_httpClient = null;
    }

    /**
     * @Title: IsRunning
     * @Description: 返回当前状态，是否接在访问网络
     */
    public boolean IsRunning() {
        return m_bRun;
    }

    /**
     * @Title: StartRunning
     * @Description: 启动线程
     */
    public void StartRunning() {
        // Each call starts a new thread; m_bStartRecv is reset so the getters report nothing until
        // the new response.
        m_bRun = true;
        m_bStartRecv = false;
        mNetThread = new Thread(this);
        mNetThread.start();
    }

    /**
     * @Title: StopRunning
     * @Description: 关闭线程
     */
    private void StopRunning() {
        m_bRun = false;
        try {
            // Waits at most one second; a worker blocked in execute or read only sees m_bRun false
            // once that call returns.
            mNetThread.join(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mNetThread = null;
    }

    /**
     * @Title: run
     * @Description: 网络工作线程
     * @see Runnable#run()
     */
    @Override
    public void run() {
        //没有网络路径或者未指定返回接口，直接返回
        if (m_sUrl == null || m_pNotify == null) return;
        //没有网络，返回错误
        CMCheckNetwork net = CMCheckNetwork.GetInstance();
        if (!net.isNetworkAvailable()) {
            // No retry is tried in this case; the error goes straight to the listener.
            m_pNotify.OnError(711);
            return;
        }
        boolean ret = true;
        boolean rerun = false;
        int nTimes = 0;
        do {
            rerun = false;
            ret = SendHttpRequest();
            //失败的话，再进行2次尝试
            if (!m_bRun) return;
            if (!ret) {
                nTimes++;
                // One first try plus two retries: nTimes reaches 3 on the third failure and the
                // loop stops.
                if (nTimes <= 2) rerun = true;
            }
        } while (rerun);

        if (!ret) {
            m_pNotify.OnError(TResult.ERR_CONN_REFUSED);
            return;
        }

        //读取接收到的内容
        InputStream instream;
        // Returns without any callback when there is no entity or content stream.
        if (m_entity == null) return;
        try {
            instream = m_entity.getContent();
            if (instream == null) {
                return;
            }
        } catch (IllegalStateException e1) {
            m_pNotify.OnError(TResult.ERR_RECV_FAILED);
            return;
        } catch (IOException e1) {
            m_pNotify.OnError(TResult.ERR_RECV_FAILED);
            return;
        }
        try {
            int total = 0;
            while (m_bRun) {
                //读取内容，需要读取m_nReadLen长度
                if (m_pReadBuf == null) {
                    // Polls every 100 ms until Read supplies a buffer, which happens from inside a
                    // listener callback.
                    Thread.sleep(100);
                    continue;
                }
                // Reads into the unfilled tail only; for a 400-byte request, reads of 250 and 150
                // bytes deliver one OnRead(0, 400).
                int len = instream.read(m_pReadBuf, total, m_nReadLen - total);
                if (len > 0) {
                    total += len;
                    if (total == m_nReadLen) {
                        // Cleared before OnRead so that a Read made inside the callback sets the
                        // next buffer without being overwritten here.
                        m_nReadLen = 0;
                        m_pReadBuf = null;
                        m_pNotify.OnRead(0, total);
                        total = 0;
                        continue;
                    } else if (total > m_nReadLen) {
                        m_pNotify.OnRead(TResult.ERR_RECV_FAILED, 0);
                        break;
                    }
                } else if (len == -1) {
                    //对方服务器没有内容了
                    if (m_entity.isChunked()) {
                        m_nReadLen = 0;
                        m_pReadBuf = null;
                        m_pNotify.OnRead(0, total);
                        total = 0;
                        continue;
                    } else {
                        // EOF on a body with a known length means fewer bytes came than were
                        // requested.
                        m_pNotify.OnRead(TResult.ERR_RECV_FAILED, 0);
                        break;
                    }

                }
            }
            // Reached when Cancel clears m_bRun or after an error break; the stream is closed on
            // this thread.
            instream.close();

        } catch (Exception e) {
            e.printStackTrace();
            try {
                instream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // Exceptions thrown by listener callbacks or by the stream also end here as
            // ERR_RECV_FAILED.
            m_pNotify.OnRead(TResult.ERR_RECV_FAILED, 0);
            return;
        }
    }

    /**
     * @param buf
     * @param len
     * @Title: Read
     * @Description: 读取数据，读取后通过m_pNotify返回
     * 在收到响应后才能调用该函数
     */
    public void Read(byte[] buf, int len) {
        // Only stores the request; the worker reads into buf[0..len) and reports through OnRead,
        // so buf must hold at least len bytes and stay untouched until then.
        m_pReadBuf = buf;
        m_nReadLen = len;
    }
}

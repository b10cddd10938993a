/*
 * Fetches a URL with HTTP GET and returns the body as text, carrying cookies between calls through
 * the static cookies map. queryStringWithGet builds the request with browser-style headers via
 * getHttpGet, adds stored cookies with setCookie and executes it through getHttpResponse. On a 200
 * reply it stores any Set-Cookie pairs with saveCookie and then decodes the body. The map is
 * shared by every call in the process, so a session cookie from one request is sent with the next.
 */
package com.evmeria.ccb.utils;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ResponseContentEncoding;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	private static DefaultHttpClient httpClient;
	private static String TAG = "HttpUtil";
	/**
	 * Both timeouts are in milliseconds: 8 s to open the connection and 30 s of waiting for data
	 * before a read fails.
	 */
	private static int timeoutConnection = 8000;
	private static int timeoutSocket = 30000;
	
    /**
     * Filled by saveCookie and read by setCookie, keyed by cookie name; being static, it lives as
     * long as the process.
     */
    static HashMap<String, String> cookies = new HashMap<String, String>();
    
	private static HttpGet getHttpGet(String url) {
		HttpGet request = new HttpGet(url);
		request.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		request.setHeader("Accept-Encoding", "gzip, deflate");
		request.setHeader("Accept-Language", "zh-cn,zh;q=0.8,en-us;q=0.5,en;q=0.3");
		request.setHeader("Host", "life.symetor.com");
		request.setHeader("Proxy-Connection", "keep-alive");
		request.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:14.0) Gecko/20100101 Firefox/14.0.1");
		return request;
	}
	
	private static DefaultHttpClient initDefaultHttpClient() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		DefaultHttpClient dhc = new DefaultHttpClient(httpParameters);
		// Unpacks gzip and deflate bodies, which getHttpGet's Accept-Encoding asks for.
		dhc.addResponseInterceptor(new ResponseContentEncoding());
		
		return dhc; 
	}
	
	public static HttpResponse getHttpResponse(HttpGet request) 
			throws ClientProtocolException, IOException {
		if (httpClient == null) {
			httpClient = initDefaultHttpClient();
		}
		// The request runs on a client built for this call, with the timeouts and decompression
		// set in initDefaultHttpClient.
		DefaultHttpClient hc = initDefaultHttpClient();
		return hc.execute(request);
	}
	
	/**
	 * Returns the decoded body on status 200, null on any other status, and the text 网络异常！ when
	 * the request throws, so callers can only tell these apart by value.
	 */
	public static String queryStringWithGet(String url) {
		Log.d(TAG, "queryStringForGetHttp url is :" + url);
		String result = null;

		HttpGet request = getHttpGet(url);
		try {
            setCookie(request);//定义本次请求的cookies
			HttpResponse httpResponse = getHttpResponse(request);
			// Cookies are saved only from 200 replies; any other status leaves the store
			// unchanged.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				try {
					saveCookie(httpResponse);//获取本次请求反馈的cookies
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Decodes with the charset declared in the response Content-Type, UTF-8 when it names none.
				String charset = EntityUtils.getContentCharSet(httpResponse.getEntity());
				if (charset == null) charset = "UTF-8";
				byte[] rawResult = EntityUtils.toByteArray(httpResponse.getEntity());
				result = new String(rawResult, charset);
				Log.d(TAG, "http response result - " + result);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = "网络异常！";
		} catch (IOException e) {
			e.printStackTrace();
			result = "网络异常！";
		}

		return result;
	}

    private static void setCookie(HttpGet httpRequest){
        if(cookies!=null){
            StringBuffer sb = new StringBuffer();
            // Sends those of these six names that the store holds, in this order, as name=value; pairs.
            String[] cks = {"JSESSIONID", "tranCCBIBS1", "tranFAVOR", "custName", "userType", "ticket"};
            for(String ck : cks){
                if (cookies.get(ck) != null) sb.append(ck + "=" + cookies.get(ck) + ";");
            }
            // If none of the six names is stored, the header is still set, to an empty string.
            httpRequest.setHeader("Cookie", sb.toString());
        }
    }
    
    private static void saveCookie(HttpResponse httpResponse) {
        try {
            Header[] headers = httpResponse.getHeaders("Set-Cookie");
            if(cookies == null){
                cookies = new HashMap<String, String>();
            }
            for(Header h : headers){
                String s = h.getValue();
                // Example: "JSESSIONID=abc; Path=/" stores JSESSIONID→abc and " Path"→"/", with
                // the leading space kept in the key. Parts such as "HttpOnly", or values that hold
                // another "=", do not split into exactly two pieces and are skipped. A later pair
                // with the same name overwrites the earlier value.
                String[] ss = s.split(";");
                for(String st : ss){
                    String[] split = st.split("=");
                    if(split!=null && split.length==2){
                        cookies.put(split[0], split[1]);
                    }
                }			
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

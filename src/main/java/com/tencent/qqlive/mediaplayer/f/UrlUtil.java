/*
 * URL and HTTP helpers. The text helpers strip a JSON prefix, check a URL scheme and read a query
 * parameter, and resolveIp looks up a host's address. get and postWithHeaders pick a shared client
 * by thread: a thread with a Looper calls the main client directly, and any other thread queues
 * the call on ExecutorHolder's executor with the background client. post always uses the main
 * client. Both clients are created on first use.
 */
package com.tencent.qqlive.mediaplayer.f;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.http.BackgroundHttpClient;
import com.tencent.qqlive.mediaplayer.http.MainHttpClient;
import com.tencent.qqlive.mediaplayer.http.RequestParams;
import com.tencent.qqlive.mediaplayer.http.ResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;

import org.apache.http.Header;

/**
 * 统一URL处理
 * 
 *
 */
public class UrlUtil {
	
	/**
	 * Each client is built once by its synchronized getter and then shared by every request.
	 */
	private static MainHttpClient mainClient = null;
	private static BackgroundHttpClient backgroundClient = null;
	
	/**
	 * 去掉QZOutputJson=这组字符串
	 */
	public static String stripJsonPrefix(String str){
		// Only one leading prefix is removed; the same text elsewhere in the string is kept.
		String QZOutputJsonStr = "QZOutputJson=";
		
		if(str == null){
			return str;
		}
		
		if(str.startsWith(QZOutputJsonStr)){
			str = str.substring(QZOutputJsonStr.length());
		}
		return str;
	} 
	
	public static boolean isValidUrl(String remoteUrl) {
		if (TextUtils.isEmpty(remoteUrl)) {
			return false;
		}

		String[] split = remoteUrl.split(":");
		if (split == null) {
			return false;
		}

		// With no colon the whole string is checked, so "http" alone passes and "example.com"
		// fails.
		String protocol = split[0];
		// One of these schemes, in any case: "HTTP:x" passes while ":x" fails.
		return protocol.matches("(?i)(https|http|ftp|rtsp|mms)");
	}
	
	private static synchronized MainHttpClient getMainClient(){
		if( null == mainClient)
		{
			mainClient = new MainHttpClient();
		}
		
		return mainClient;
	}

	private static synchronized BackgroundHttpClient getBackgroundClient(){
		if( null == backgroundClient)
		{
			backgroundClient = new BackgroundHttpClient();
		}
		
		return backgroundClient;
	}
	
	public static void get(final String url, final RequestParams params, final ResponseHandler responseHandler) {
		if( null != Looper.myLooper() )
		{
			getMainClient().get(url, params, responseHandler);
		} else {
			ExecutorHolder.executor.execute(new Runnable() {
				public void run() {
					getBackgroundClient().get(url, params, responseHandler);
				}
			});
		}
	}

	public static void post(String url, RequestParams params,
			ResponseHandler responseHandler) {
		getMainClient().post(url, params, responseHandler);
	}

	public static void postWithHeaders(final Context context, final String url, final Header[] headers, 
			final RequestParams params, final String contentType, final ResponseHandler responseHandler) {
		if( null != Looper.myLooper() )
		{
			getMainClient().postWithHeaders(context, url, headers, params, contentType, responseHandler);
		} else {
			ExecutorHolder.executor.execute(new Runnable() {
				public void run() {
					getBackgroundClient().postWithHeaders(context, url, headers, params, contentType, responseHandler);
				}
			});
		}
	}
	
	/**
	 * Looks up the URL's host, blocking on DNS, and returns that address's text. A null URL, a URL
	 * with no host, or any failure returns "" and logs a message.
	 */
	public static String resolveIp(String url) {
		String resultIp = "";
		try {
			if (url == null)
				return resultIp;
			Uri uri = Uri.parse(url);
			final String host = uri.getHost();
			if( !TextUtils.isEmpty(host))
			{
				InetAddress inetAdd = InetAddress.getByName(host);
				resultIp = inetAdd.getHostAddress();
			}
		} catch (IllegalStateException e) {
			Logger.logExceptionWithMessage("MediaPlayerMgr", e,
					"regex parser failed");
		} catch (UnknownHostException e) {
			Logger.logExceptionWithMessage("MediaPlayerMgr", e,
					"Convert IP failed");
		} catch (Exception e) {
			Logger.logExceptionWithMessage("MediaPlayerMgr", e,
					"ChangeDomain");
		}
		
		return resultIp;
	}

    /**
     * Splits the whole string on '&', so for a full URL the first key includes everything before
     * its '='. Example: "a=1&b=x%20y" with key "b" gives "x y". The first match wins, text after a
     * second '=' stays in the value ("k=a=b" gives "a=b"), and a missing key gives "".
     */
    public static String getQueryParam(String url, String key)
    {
    	String value = "";
    	try {
    	    int index = 0;
    	    if (null != url && url.length() > 0) 
    	    {
    	    	int pos = 0;
    	    	do
    	    	{
    	            String param = "";
    	            // pos is the index after the next '&', or 0 when none remains. For "a=1&b=2"
    	            // the first pass takes "a=1" and moves index to 4; the second finds no '&',
    	            // takes "b=2", and ends the loop.
    	            pos = url.indexOf('&', index);
    				++pos;
    				if (pos > 0){
    	                param = url.substring(index, pos-1);
    	                index = pos;
    				}
    	            else{
    	                param = url.substring(index);
    	            }

    	            String[] keyValuePair = param.split("=", 2);
    	            String k = keyValuePair[0];
    	            String v = keyValuePair.length == 1 ? "" : keyValuePair[1];

    	            String outv = "";
    	            try {
    	                // URLDecoder also turns '+' into a space, so "q=a+b" yields "a b".
    	                outv = URLDecoder.decode(v, "utf-8");
    	            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        // nothing to do
    	            }

    	            // A segment with an empty key never matches, so asking for key "" returns "".
    	            if (!TextUtils.isEmpty(k) && k.equals(key))
    	            {
    	            	value = outv;
    	            	break;
    	            }
    	    	}while(pos > 0);
    	    }
    	} catch (Exception e) {
    		// A malformed escape does not end up here: decode's catch gives its pair an empty
    		// value and the scan goes on.
    		Logger.logExceptionWithMessage("MediaPlayerMgr", e, "ChangeDomain");
    	}

        return value;
    }
}

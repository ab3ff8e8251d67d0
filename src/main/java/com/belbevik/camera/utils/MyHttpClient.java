/*
 * Sends HTTP GET, form POST and multipart upload requests with Apache DefaultHttpClient and
 * returns the body as a string or JSON. Each call builds a fresh client with the current timeouts
 * and user agent, attaches the static cookie store, and shuts down its connection manager when it
 * finishes. The store is shared by all instances and is replaced after each accepted response, so
 * session cookies carry from one request to the next. The upload methods turn FileNameValuePair
 * entries into file parts and other pairs into text parts; uploadMedia also posts progress events
 * on EventBus.
 */
package com.belbevik.camera.utils;

import android.util.Log;

import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.events.EventUpdateUploadProgress;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHttpClient {
	private static final String		TAG			= "MyHttpClient";

	/**
	 * Static, so cookies set on one instance's response are sent by every instance; it is null
	 * until a response has been accepted.
	 */
	private static CookieStore		cookieStore	= null;
	/**
	 * Replaced by every request method and shut down at the end of that request.
	 */
	private DefaultHttpClient		httpClient;
	/**
	 * Held in milliseconds; the setters take seconds, so setConnectionTimeout(3) gives 3000 ms,
	 * which applies from the next request because params are built per call.
	 */
	private int						REQUEST_TIMEOUT = 5 * 1000;						// 设置请求超时5秒钟
	private int						SO_TIMEOUT = 10 * 1000;								// 设置等待数据超时10秒钟

	private String					encode  	= "UTF-8";							// 默认使用的编码
	private String					userAgent 	= "Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)";
	
	public void setConnectionTimeout(int connectionTimeout){
		REQUEST_TIMEOUT = connectionTimeout * 1000;
	}
	
	public void setSoTimeout(int soTimeout){
		SO_TIMEOUT = soTimeout * 1000;
	}

	// 普通get请求
	public String request(String url) {
		// The result is null for any status other than 200 or 302 and for any exception, including
		// a timeout.
		String ret = null;
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		httpClient = new DefaultHttpClient(httpParams);
		HttpGet httpGet = new HttpGet(url);
		httpGet.setHeader("User-Agent", userAgent);
		httpClient.setCookieStore(cookieStore);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == 200 || statusCode == 302) {
				HttpEntity entity = httpResponse.getEntity();
				ret = EntityUtils.toString(entity);
				// Cookies are kept only from accepted responses, so a failed request leaves the
				// previous session in place.
				cookieStore = httpClient.getCookieStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs on success and on failure, freeing the connections of this one-off client.
		httpClient.getConnectionManager().shutdown();
		Log.i(TAG, String.format("request, url: %s, return: %s", url, ret));
		return ret;
	}

	public String request(String url, List<NameValuePair> params) {
		String ret = null;

		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("User-Agent", userAgent);
		try {
			// The form is encoded with the encode charset; if that encoding is unsupported, the
			// POST goes out without a body.
			HttpEntity httpEntity = new UrlEncodedFormEntity(params, encode);
			httpPost.setEntity(httpEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		httpClient.setCookieStore(cookieStore);
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == 200 || statusCode == 302) {
				HttpEntity entity = httpResponse.getEntity();
				ret = EntityUtils.toString(entity);
				cookieStore = httpClient.getCookieStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpClient.getConnectionManager().shutdown();
		return ret;
	}

	public JSONObject requestJson(String url) {
		JSONObject ret = null;
		try {
			String str = request(url);
			// A null or empty body gives null rather than a parse error.
			if (str != null && !"".equals(str)) {
				ret = new JSONObject(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public JSONArray requestJsonArray(String url){
		JSONArray ret = null;
		try{
			String str = request(url);
			if(str != null && !"".equals(str)){
				ret = new JSONArray(str);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	public JSONObject requestJson(String url, List<NameValuePair> params) {
		JSONObject ret = null;
		String str = null;
		try {
			str = request(url, params);
			if (str != null && str.length() > 0) {
				ret = new JSONObject(str);
			}
		} catch (JSONException e) {
			// The raw string is logged so that a non-JSON reply can be inspected; the method then
			// returns null.
			Log.w(TAG, String.format("requestJson, string: %s", str));
			e.printStackTrace();
		}
		return ret;
	}
	
	public JSONObject upload(String url, List<NameValuePair> params) {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		httpClient = new DefaultHttpClient(httpParams);
		// Multipart uploads are sent as HTTP/1.1.
		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("User-Agent", userAgent);
		
		httpClient.setCookieStore(cookieStore);

		CustomMultipartEntity mpEntity = new CustomMultipartEntity();
		
		ContentBody cbFile = null;
		for (NameValuePair nameValuePair : params) {
			if(nameValuePair instanceof FileNameValuePair){
				// The value of a FileNameValuePair is a local file path; a file that does not
				// exist is left out with a warning, and the request is still sent.
				File file = new File(nameValuePair.getValue());
				if(file.exists()){
					Log.i(TAG, String.format("FileNameValuePair, %s", nameValuePair));
					cbFile = new FileBody(file);
					mpEntity.addPart(nameValuePair.getName(), cbFile);
				}else{
					Log.w(TAG, String.format("file not exists, FileNameValuePair, %s", nameValuePair));
				}
			}else{
				Log.i(TAG, String.format("BasicNameValuePair, %s", nameValuePair));
				try {
					// A null value is sent as an empty text part.
					mpEntity.addPart(nameValuePair.getName(), new StringBody(nameValuePair.getValue() == null ? "" : nameValuePair.getValue(),
							Charset.forName(encode)));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		httpPost.setEntity(mpEntity);
		// The length is read before sending and serves as the denominator for progress, so 512 of
		// 2048 bytes logs 25.
		long totalSize = mpEntity.getContentLength();

		final long finalTotalSize = totalSize;
		mpEntity.setProgressListenter(new CustomMultipartEntity.ProgressListener() {
			@Override
			public void transferred(long num) {
				Log.i("num==", ">>>"
						+ (int) ((num / (float) finalTotalSize) * 100));
			}
		});

		HttpEntity resEntity = null;
		try {
			// 发起请求，返回请求的应答
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// 处理应答
			resEntity = httpResponse.getEntity();
			Log.i(TAG, "resEntity===" + resEntity);

		} catch (Exception e) {
			e.printStackTrace();
		}
		totalSize = mpEntity.getContentLength();
		Log.i("total22==", ">>>>" + totalSize);

		String json = "";
		JSONObject jsonResult = null;
		// The status code is not checked here, so any response body is read and parsed; a body
		// that is not a JSON object gives a null result.
		if (resEntity != null) {
			try {
				json = EntityUtils.toString(resEntity);
				Log.i(TAG, "json===" + json);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				jsonResult = new JSONObject(json);
			} catch (JSONException e) {
				Log.w(TAG, String.format("requestJson, string: %s", json));
				e.printStackTrace();
			}
			
			// Unlike request, cookies are kept from any response that carries an entity.
			cookieStore = httpClient.getCookieStore();
		}

		if (resEntity != null) {
			try {
				// Consumes whatever is left of the response stream before the connection manager
				// is shut down.
				resEntity.consumeContent();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		httpClient.getConnectionManager().shutdown();
		return jsonResult;
	}
	
	/**
	 * position is the 1-based index of this file within a batch of totalNum uploads for manuBean,
	 * and it is used to scale the progress events into a share of the whole batch.
	 */
	public JSONObject uploadMedia(final int position, final int totalNum, final ManuBean manuBean, String url, List<NameValuePair> params) {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		httpClient = new DefaultHttpClient(httpParams);
		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("User-Agent", userAgent);
		
		httpClient.setCookieStore(cookieStore);

		CustomMultipartEntity mpEntity = new CustomMultipartEntity();
		
		ContentBody cbFile = null;
		for (NameValuePair nameValuePair : params) {
			if(nameValuePair instanceof FileNameValuePair){
				File file = new File(nameValuePair.getValue());
				if(file.exists()){
					Log.i(TAG, String.format("FileNameValuePair, %s", nameValuePair));
					cbFile = new FileBody(file);
					mpEntity.addPart(nameValuePair.getName(), cbFile);
				}else{
					Log.w(TAG, String.format("file not exists, FileNameValuePair, %s", nameValuePair));
				}
			}else{
				Log.i(TAG, String.format("BasicNameValuePair, %s", nameValuePair));
				try {
					mpEntity.addPart(nameValuePair.getName(), new StringBody(nameValuePair.getValue() == null ? "" : nameValuePair.getValue(),
							Charset.forName(encode)));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		httpPost.setEntity(mpEntity);
		long totalSize = mpEntity.getContentLength();

		final long finalTotalSize = totalSize;
		// The share of the batch already finished; position 1 gives 0.
		final float percent = (position - 1) / (float)totalNum;
		mpEntity.setProgressListenter(new CustomMultipartEntity.ProgressListener() {
			@Override
			public void transferred(long num) {
				// Example: with position 2 of 4, percent is 0.25, and halfway through this file
				// 0.5 / 4 + 0.25 = 0.375, so the event carries 37.
				EventBus.getDefault().post(new EventUpdateUploadProgress(manuBean, (int) ((num / (float) finalTotalSize / totalNum + percent) * 100)));
				
			}
		});

		HttpEntity resEntity = null;
		try {
			// 发起请求，返回请求的应答
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// 处理应答
			resEntity = httpResponse.getEntity();
			Log.i(TAG, "resEntity===" + resEntity);

		} catch (Exception e) {
			e.printStackTrace();
		}
		totalSize = mpEntity.getContentLength();
		Log.i("total22==", ">>>>" + totalSize);

		String json = "";
		JSONObject jsonResult = null;
		if (resEntity != null) {
			try {
				json = EntityUtils.toString(resEntity);
				Log.i(TAG, "json===" + json);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				jsonResult = new JSONObject(json);
			} catch (JSONException e) {
				Log.w(TAG, String.format("requestJson, string: %s", json));
				e.printStackTrace();
			}
			
			cookieStore = httpClient.getCookieStore();
		}

		if (resEntity != null) {
			try {
				resEntity.consumeContent();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		httpClient.getConnectionManager().shutdown();
		return jsonResult;
	}
	
	
}

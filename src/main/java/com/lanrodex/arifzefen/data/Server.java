/*
 * Static HTTP helpers on the Apache HttpClient: each request creates its own DefaultHttpClient,
 * runs one GET or form-encoded POST and turns the body into bytes, a String or a JSONObject.
 * loadJSON picks POST or GET from the RequestType, with GET parameters folded into the URL by
 * AZUtility.getFullURL, then parses the text. Errors are logged and reported as null rather than
 * thrown, so callers have to test for null. getShortURL builds on loadJSON and falls back to the
 * input URL when the response lacks the expected shape.
 */
package com.lanrodex.arifzefen.data;

import com.lanrodex.arifzefen.Constants;
import com.lanrodex.arifzefen.rpc.RPCRequest;
import com.lanrodex.arifzefen.utility.JSONWrapper;
import com.lanrodex.common.util.AZUtility;
import com.lanrodex.common.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Server {
    private static final String TAG = "com.lanrodex.zikister.SERVER";

    public enum RequestType {
        POST,
        GET
    }

	/**
	 * Returns the body bytes only for status 200; other statuses, a missing entity or an exception
	 * give null. The connection manager is shut down in finally, so this client cannot be reused
	 * after the call.
	 */
	public static byte[] downloadData(String url) {
		byte[] imageData = null;
        DefaultHttpClient mHttpClient = new DefaultHttpClient();
        HttpGet mHttpGet = new HttpGet(url);
        HttpResponse mHttpResponse;
		try {
			mHttpResponse = mHttpClient.execute(mHttpGet);
            if(mHttpResponse.getStatusLine().getStatusCode() == 200){
                HttpEntity entity = mHttpResponse.getEntity();

                if(entity != null){
                    imageData = EntityUtils.toByteArray(entity);
                }
            }
		} catch (ClientProtocolException e) {
            Logger.e(TAG + ".DOWNLOAD_DATA", "Error(ClientProtocol) url/" + url, e);
		} catch (IOException e) {
            Logger.e(TAG + ".DOWNLOAD_DATA", "Error(IO) url/" + url, e);
		} finally {
            mHttpClient.getConnectionManager().shutdown();
		}

        return imageData;
	}

    /**
     * Overload that takes the path and the GET or POST choice from the RPCRequest.
     */
    public static JSONObject loadJSON(RPCRequest rpcRequest, Map<String, String> params) {
        return loadJSON(rpcRequest.getPath(), params, rpcRequest.getRequestType());
    }

	public static JSONObject loadJSON(String url, Map<String, String> params, RequestType requestType) {
		JSONObject json = null;
        String jString = null;
        Logger.i(TAG, url);
        if (requestType == RequestType.POST)
		    jString = downloadStringPost(url, params);
        else
            jString = downloadStringGet(AZUtility.getFullURL(url, params).toString());

		// A null string means the download failed; the body is logged only when present. Text that
		// is not a JSON object leaves json null after logging.
		if (jString == null) {
			Logger.e(TAG + ".LOAD_JSON", "Error - got null String for url/" + url);
		}
		else {
            Logger.i(TAG, "Response: " + url + "/" + jString);

            try {
			    json = new JSONObject(jString);
			}
			catch (JSONException e) {
				Logger.e(TAG + ".LOAD_JSON", "Error(JSONException) url/" + url, e);
			}
		}
		return json;
	}

    /**
     * No status code check here, unlike downloadData, so the body of an error response is returned
     * as the result.
     */
    public static String downloadStringGet(String url) {
        String result = null;

        // Create a new HttpClient and Get request
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(url);

        try {
            // Execute HTTP Get Request
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                InputStream instream = entity.getContent();
                result = convertStreamToString(instream);
            }

        } catch (ClientProtocolException e) {
            Logger.e(TAG + ".DOWNLOAD_STRING", "Error(ClientProtocol) url/" + url, e);
        } catch (IOException e) {
            Logger.e(TAG + ".DOWNLOAD_STRING", "Error(IO) url/" + url, e);
        }
        return result;
    }

	public static String downloadStringPost(String url, Map<String, String> params) {
	    String result = null;
	    try {
		    // post returns null when the request threw, which becomes a null entity and thus a
		    // null result.
		    HttpResponse response = post(url, params);
		    HttpEntity entity = response != null ? response.getEntity() : null;
		    
	        if(entity != null){          
	            InputStream instream = entity.getContent();
	            result = convertStreamToString(instream);
	        }
			
		} catch (ClientProtocolException e) {
	        Logger.e(TAG + ".DOWNLOAD_STRING", "Error(ClientProtocol) url/" + url, e);
		} catch (IOException e) {
	        Logger.e(TAG + ".DOWNLOAD_STRING", "Error(IO) url/" + url, e);
		}
	    return result;
	}
	
	/**
	 * Each map entry becomes one form field and a null map sends an empty form. Any exception,
	 * including encoding errors, is caught and logged, so the caller gets null.
	 */
	public static HttpResponse post(String url, Map<String, String> params) {
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(url);
	    
	    List<NameValuePair> _params = new ArrayList<NameValuePair>();        
	    
	    if (params != null) {
		    for (Map.Entry<String, String> p : params.entrySet())
		    	_params.add(new BasicNameValuePair(p.getKey(), p.getValue()));
	    }
	    
	    HttpResponse response = null;
	    try {	    	
	        httppost.setEntity(new UrlEncodedFormEntity(_params));
	        response = httpclient.execute(httppost);
	    } catch (Exception e) {
	        Logger.e(TAG, "Error trying to execute a post to " + url, e);
	    }
		return response;
	}
    
	/**
	 * Reads line by line and appends "\n" after each, so a non-empty result ends with a newline
	 * and CRLF endings become LF. Bytes are decoded with the platform default charset, and a read
	 * error returns what was read so far.
	 */
	private static String convertStreamToString(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	 
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        Logger.e(TAG, "IO Error", e);
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            Logger.e(TAG, "IO Error ", e);
	        }
	    }
	    return sb.toString();
	}

	/**
	 * A null response or a false result from loadJSONObject("data") leaves the original url;
	 * otherwise the "url" string is read, again defaulting to the original.
	 */
	public static String getShortURL(String url) {
		JSONWrapper jw = new JSONWrapper(Server.loadJSON(Constants.SHORT_URL(url), null, RequestType.GET));
		if (jw.json() == null) {
			Logger.e(TAG, "No return for url shortening request /" + url);
		}
		else if (!jw.loadJSONObject("data")) {
			Logger.e(TAG, "No \"data\" element for shortening request /" + url);
		}
		else {
			url = jw.getString("url", url);
		}
		return url;
	}

}

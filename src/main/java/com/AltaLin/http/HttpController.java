package com.AltaLin.http;

import android.content.Context;
import android.net.Uri;

import com.AltaLin.escape.CharEscapers;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.entity.StringEntity;

/**
 *  Singleton to interact with the API server
 */
public class HttpController {
    
    private static final String TAG = HttpController.class.getName();
    
    private static final String SCHEME = "https";
    private static final String AUTHORITY = "api.launchkey.com";
    
    private static final String API_PATH = "v1";
    private static final String SERVER_URL = SCHEME + "://" + AUTHORITY + "/" + API_PATH;
    
    private static final String PING_PATH = "/ping";
    private static final String AUTHS_PATH = "/auths";
    private static final String LOGS_PATH = "/logs";
    private static final String POLL_PATH = "/poll";
    private static final String USERS_PATH = "/users";
    
    private static HttpController INSTANCE;
    
    protected final AsyncHttpClient httpClient;
    
    private HttpController() {
        this.httpClient = new AsyncHttpClient();
    }
    
    /**
     * Created on first call. Every later call returns that same instance and its one client.
     */
    public static HttpController getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HttpController();
        }
        return INSTANCE;
    }
    
    private String getParamString(HashMap<String, String> params) {
        StringBuilder paramString = new StringBuilder();
        // An empty map yields "" with no "?" at all.
        if (params.size() > 0) {
            paramString.append("?");
            String value;
            // Pairs follow HashMap iteration order, which is unspecified. Entries with null values
            // are skipped.
            for (String key: params.keySet()) {
                value = params.get(key);
                if (value != null) {
                    // Not sure if key needs to be escaped
                    paramString.append(key).append("=").append(CharEscapers.escapeUriQuery(value)).append("&");
                }
            }
            // This drops the trailing "&". If every value was null, it drops the "?" instead, so
            // the result is an empty string.
            paramString.deleteCharAt(paramString.length() - 1);
        }
        return paramString.toString();
    }
    
    /**
     * Make a ping request to the server and ensure that’s up and running.
     */
    public void pingGet(AsyncHttpResponseHandler responseHandler) {
        StringBuilder url = new StringBuilder(SERVER_URL);
        url.append(PING_PATH);
        // The ping request carries no parameters.
        RequestParams params = new RequestParams();
        httpClient.get(url.toString(), params, responseHandler);
    }
    
    /**
     * Send a PUT request to the logs endpoint
     * @param params parameter list for the PUT request
     */
    public void logsPut(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        StringBuilder url = new StringBuilder(SERVER_URL);
        url.append(LOGS_PATH);
        httpClient.put(url.toString(), params, responseHandler);
    }
    
    /**
     * Make an auth request
     * @param params parameter list for the POST request
     */
    public void authsPost(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        StringBuilder url = new StringBuilder(SERVER_URL);
        url.append(AUTHS_PATH);
        httpClient.post(url.toString(), params, responseHandler);
    }
    
    /**
     * Make a poll request to the launchKey server
     * 
     * @param params parameter list for the GET request
     * @param responseHandler reference to the listener for the request
     */
    public void pollGet(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        StringBuilder url = new StringBuilder(SERVER_URL);
        url.append(POLL_PATH);
        httpClient.get(url.toString(), params, responseHandler);
    }
    
    /**
     * Send a POST request to the users endpoint
     * @param params parameter list for the POST request
     */
    public void usersPost(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        StringBuilder url = new StringBuilder(SERVER_URL);
        url.append(USERS_PATH);
        httpClient.post(url.toString(), params, responseHandler);
    }
    
    public String buildUsersPostUrl(String signature) {
        // appendPath encodes '/', so the leading slash is dropped
        Uri uri = new Uri.Builder().scheme(SCHEME).authority(AUTHORITY)
                .appendPath(API_PATH).appendPath(USERS_PATH.substring(1))
                .appendQueryParameter("signature", signature).build();
        
        return uri.toString();
    }
    
    public void usersPostJson(Context context, String url, String json, AsyncHttpResponseHandler h) {
        StringEntity se = null;
        try {
            se = new StringEntity(json, "UTF-8");
        } catch (Exception e) {
        }
        
        httpClient.post(context, url, se, "application/json", h);
    }
}

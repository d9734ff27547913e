/*
 * Sends HTTP POST requests through one shared AsyncHttpClient and reports each outcome on the
 * default EventBus rather than returning it. A JSON body with statusCode 200 becomes a
 * ResponseSuccess whose content Gson builds from "object" or "objects". Any other statusCode, an
 * unreadable body or a transport error becomes a ResponseFailure, and every path then posts a
 * ResponseComplete. Because getInstance hands out a single instance, timeout and cancel calls
 * affect all callers, while downloads report only to the caller's handler.
 */
package com.seldevo.nyg.http;

import android.content.Context;
import android.util.Log;

import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.http.interfaces.IRequester;
import com.seldevo.nyg.utils.NetWorkConnectionUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Requester implements IRequester {
    private AsyncHttpClient httpClient;
    private Context context;
    private EventBus eventBus;
    private Gson gson;

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile IRequester requester = null;

    private Requester(Context context) {
        this.context = context;
        httpClient = new AsyncHttpClient();
        httpClient.setTimeout(VALUE_DEFAULT_TIME_OUT);
        // The standard Java proxy setting, when set, reaches the server through that proxy.
        String proxyHost = System.getProperty("http.proxyHost");
        if (proxyHost != null) {
            httpClient.setProxy(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
        }
        eventBus = EventBus.getDefault();
        gson = new Gson();
    }

    /**
     * Only the first call's context is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static IRequester getInstance(Context context) {
        if (requester == null) {
            synchronized (Requester.class) {
                if (requester == null) {
                    requester = new Requester(context);
                }
            }
        }
        return requester;
    }

    /**
     * statusCode and message are required; if either is missing, the JSONException is caught and
     * the object is returned with only the fields set before the throw.
     */
    private ResponseSuccess createResponseSuccess(JSONObject jsonObject, Class<?> clazz, Header[] headers, RequestAction requestAction) {
        ResponseSuccess responseSuccess = null;
        try {
            responseSuccess = new ResponseSuccess();
            responseSuccess.setStatusCode(jsonObject.getInt(TAG_STATUS_CODE));
            responseSuccess.setMessage(jsonObject.getString(TAG_MESSAGE));
            responseSuccess.setHeaders(headers);
            responseSuccess.setRequestAction(requestAction);
            // With a null class no content is set; "object" is chosen over "objects" when both are
            // present.
            if (clazz != null) {
                if (jsonObject.has(TAG_OBJECT)) {
                    // The entry is re-read as a JSON string and given to Gson, so
                    // {"object":{"id":3}} yields one instance of clazz.
                    responseSuccess.setResultContent(gson.fromJson(jsonObject.getString(TAG_OBJECT), clazz));
                } else if (jsonObject.has(TAG_OBJECTS)) {
                    JSONArray jsonArray = jsonObject.getJSONArray(TAG_OBJECTS);
                    int length = jsonArray.length();
                    List<Object> objects = new ArrayList<Object>();
                    for (int i = 0; i < length; i++) {
                        // Each element is converted separately; an empty array gives an empty
                        // list.
                        objects.add(gson.fromJson(jsonArray.getString(i), clazz));
                    }
                    responseSuccess.setResultContent(objects);
                } else {
                    // With neither key present the content is a fixed message string, not an
                    // instance of clazz, so subscribers should check its type.
                    responseSuccess.setResultContent("服务器未返回数据");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return responseSuccess;
    }

    private ResponseFailure createResponseFailure(int statusCode, Header[] headers, String message, RequestAction requestAction) {
        ResponseFailure responseFailure = new ResponseFailure();
        responseFailure.setStatusCode(statusCode);
        responseFailure.setHeaders(headers);
        responseFailure.setMessage(message);
        responseFailure.setRequestAction(requestAction);
        return responseFailure;
    }

    /**
     * Delegates with null parameters, so the POST carries no form body.
     */
    @Override
    public <T> void sendDefaultRequest(String url, final Class<T> clazz, final RequestAction action) {
        sendDefaultRequest(url, null, clazz, action);
    }

    @Override
    public <T> void sendDefaultRequest(String url, RequestParams requestParams, final Class<T> clazz, final RequestAction action) {
        Log.i("json", url);
        httpClient.post(context, url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject responseObj;
                try {
                    responseObj = new JSONObject(new String(responseBody, "UTF-8"));
                    Log.i("json", new String(responseBody, "UTF-8"));
                    int jsonStatusCode = responseObj.getInt(TAG_STATUS_CODE);
                    // Success is decided by the statusCode inside the JSON, not the HTTP status.
                    // An HTTP 200 whose body holds statusCode 201 is posted as a failure carrying
                    // the server's message.
                    if (jsonStatusCode == StatusCode.REQUEST_SUCCESS) {
                        eventBus.post(createResponseSuccess(responseObj, clazz, headers, action));
                    } else {
                        eventBus.post(createResponseFailure(jsonStatusCode, headers, responseObj.getString(TAG_MESSAGE), action));
                    }
                    // ResponseComplete is posted after the success or failure event, so
                    // subscribers can rely on it coming last. If the body is not JSON, lacks
                    // "statusCode", or is a failure without "message", a failure and a completion
                    // are posted in their place.
                    eventBus.post(new ResponseComplete(jsonStatusCode, headers, responseObj.optString(TAG_MESSAGE), action));
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // The action's str names the operation, so the message says that operation
                    // failed.
                    String message = "服务器异常," + action.str + "失败";
                    eventBus.post(createResponseFailure(statusCode, headers, message, action));
                    eventBus.post(new ResponseComplete(statusCode, headers, message, action));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("json", statusCode + "");
                error.printStackTrace();
                String message;
                // A status of 0 means no HTTP response arrived; connectivity is then checked to
                // tell a missing network from an unreachable server.
                if (statusCode == 0) {
                    if (!NetWorkConnectionUtil.isNetworkConnected(context)) {
                        message = "网络连接异常," + action.str + "失败";
                    } else {
                        message = "连接服务器失败," + action.str + "失败";
                    }
                } else {
                    // Any real HTTP error status gets the server-error message.
                    message = "服务器异常," + action.str + "失败";
                }
                eventBus.post(createResponseFailure(statusCode, headers, message, action));
                eventBus.post(new ResponseComplete(statusCode, headers, message, action));
            }
        });
    }

    @Override
    public void cancelAllRequests(boolean mayInterruptIfRunning) {
        if (httpClient != null) {
            httpClient.cancelAllRequests(mayInterruptIfRunning);
        }
    }

    /**
     * Because the instance is shared, the new timeout in milliseconds applies to every later
     * request from any caller.
     */
    @Override
    public void setTimeOut(int timeOut) {
        if (httpClient != null) {
            httpClient.setTimeout(timeOut);
        }
    }

    @Override
    public void downloadFile(String url, FileAsyncHttpResponseHandler handler) {
        // Callbacks then run on the pool thread instead of being handed back to the issuing
        // thread, and no EventBus events are posted for downloads.
        handler.setUsePoolThread(true);
        httpClient.post(url, handler);
    }

    public static final String TAG_STATUS_CODE = "statusCode";
    public static final String TAG_MESSAGE = "message";
    public static final String TAG_OBJECT = "object";
    public static final String TAG_OBJECTS = "objects";
    /**
     * 30 * 1000 = 30000 milliseconds, applied in the constructor.
     */
    public static final int VALUE_DEFAULT_TIME_OUT = 30 * 1000;
}

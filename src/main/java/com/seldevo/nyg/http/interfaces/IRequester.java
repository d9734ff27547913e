/*
 * Declares the network operations the app uses: typed default requests tagged with a
 * RequestAction, with or without parameters, plus file download, cancelling all pending requests
 * and setting a timeout. DownAPKService gets its instance from Requester.getInstance.
 */
package com.seldevo.nyg.http.interfaces;

import com.seldevo.nyg.http.entity.RequestAction;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求及处理Interface
 * 
 * 
 */
public interface IRequester
{

    public <T> void sendDefaultRequest(String url, RequestParams params, Class<T> clazz, RequestAction action);

    public <T> void sendDefaultRequest(String url, Class<T> clazz, RequestAction action);

    @SuppressWarnings("deprecation")
    public void downloadFile(String url, FileAsyncHttpResponseHandler responseHandler);

    public void cancelAllRequests(boolean mayInterruptIfRunning);

    public void setTimeOut(int timeOut);
}

/*
 * Success event filled in through setters; besides status, message, headers and action it carries
 * resultContent, an untyped object that each receiver casts to the type it expects.
 */
package com.seldevo.nyg.http.entity;

import org.apache.http.Header;

/**
 * 请求成功（statusCode 为 200）时由 Requester 发出
 */
public class ResponseSuccess {
    private int statusCode;
    private String message;
    private Header[] headers;
    private RequestAction requestAction;
    /**
     * Declared as Object, so a wrong cast by a receiver fails with ClassCastException at runtime,
     * not at compile time.
     */
    private Object resultContent;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setHeaders(Header[] headers) {
        this.headers = headers;
    }

    public RequestAction getRequestAction() {
        return requestAction;
    }

    public void setRequestAction(RequestAction requestAction) {
        this.requestAction = requestAction;
    }

    public Object getResultContent() {
        return resultContent;
    }

    public void setResultContent(Object resultContent) {
        this.resultContent = resultContent;
    }
}

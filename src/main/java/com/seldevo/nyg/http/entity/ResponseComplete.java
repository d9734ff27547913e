/*
 * Event object whose four values are all set once in the constructor, with no setters.
 */
package com.seldevo.nyg.http.entity;

import org.apache.http.Header;

/**
 * 每个请求结束后（在成功或失败之后）由 Requester 发出
 */
public class ResponseComplete {
    private int statusCode;
    private Header[] headers;
    private String message;
    private RequestAction requestAction;

    public ResponseComplete(int statusCode, Header[] headers, String message, RequestAction requestAction) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.message = message;
        this.requestAction = requestAction;
    }

    /**
     * The RequestAction is the only value with a getter, so receivers identify the finished
     * request through it.
     */
    public RequestAction getRequestAction() {
        return requestAction;
    }
}

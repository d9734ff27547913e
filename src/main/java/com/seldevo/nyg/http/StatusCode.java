package com.seldevo.nyg.http;

/**
 * Description: 响应码
 */
public class StatusCode {
    /**
     * 请求成功
     */
    public static final int REQUEST_SUCCESS = 200;

    /**
     * 没有更多数据
     */
    public static final int NOT_MORE_DATA = 201;

    /**
     * 服务繁忙
     */
    public static final int SERVER_BUSY = 300;
}

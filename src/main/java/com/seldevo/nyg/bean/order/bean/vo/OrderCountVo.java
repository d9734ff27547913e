/*
 * Holds four order counters, one per waiting state (pay, send, take and comment), each read-only.
 */
package com.seldevo.nyg.bean.order.bean.vo;

public class OrderCountVo {
    private int waitPayNum;
    private int waitSendNum;
    private int waitTakeNum;
    private int waitCommentNum;

    public int getWaitPayNum() {
        return waitPayNum;
    }

    public int getWaitSendNum() {
        return waitSendNum;
    }

    public int getWaitTakeNum() {
        return waitTakeNum;
    }

    public int getWaitCommentNum() {
        return waitCommentNum;
    }
}

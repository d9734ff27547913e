/*
 * Read-only holder for one integral record entry: a type flag, a reason, an amount and its
 * creation time.
 */
package com.seldevo.nyg.bean.user.bean.vo;

public class UserIntegralRecordVo {
    private int recordType;// 0 收入
    private String recordWhy;
    private int recordIntegral;
    /**
     * Kept as text, so no date parsing happens in this class.
     */
    private String createTime;

    public int getRecordType() {
        return recordType;
    }

    public String getRecordWhy() {
        return recordWhy;
    }

    public int getRecordIntegral() {
        return recordIntegral;
    }

    public String getCreateTime() {
        return createTime;
    }
}

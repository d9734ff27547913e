/*
 * Holds one notice's id, name and creation time; the time stays a string.
 */
package com.seldevo.nyg.bean.index.bean.vo;

/**
 * 公告
 */
public class InformationVo {
    private int informationId;
    private String informationName;
    private String createTime;

    public int getInformationId() {
        return informationId;
    }

    public String getInformationName() {
        return informationName;
    }

    public String getCreateTime() {
        return createTime;
    }
}

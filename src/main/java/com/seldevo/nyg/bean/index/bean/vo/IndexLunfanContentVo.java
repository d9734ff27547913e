/*
 * Holds one entry's image address, an int type code and fkId, all read-only.
 */
package com.seldevo.nyg.bean.index.bean.vo;

public class IndexLunfanContentVo {
    private String showImg;
    private int lunfanType;// 0 商品 1 公告
    private int fkId;

    public String getShowImg() {
        return showImg;
    }

    public int getLunfanType() {
        return lunfanType;
    }

    public int getFkId() {
        return fkId;
    }
}

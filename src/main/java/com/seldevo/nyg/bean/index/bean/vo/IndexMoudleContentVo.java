/*
 * Holds an image address and the shopId it belongs to, both read-only.
 */
package com.seldevo.nyg.bean.index.bean.vo;

public class IndexMoudleContentVo {
    private String showImg;
    private int shopId;

    public String getShowImg() {
        return showImg;
    }

    public int getShopId() {
        return shopId;
    }
}

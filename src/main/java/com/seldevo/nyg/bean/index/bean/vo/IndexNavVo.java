/*
 * One navigation entry with a name, a remote image address, a local drawable resource id and a
 * shop type id. Only the name and the local resource have setters.
 */
package com.seldevo.nyg.bean.index.bean.vo;

public class IndexNavVo {
    private String navName;
    private String showImg;
    private int showImgRes;// 本地的图标
    private int shopTypeId;

    public String getNavName() {
        return navName;
    }

    public void setNavName(String navName) {
        this.navName = navName;
    }

    public String getShowImg() {
        return showImg;
    }

    public int getShowImgRes() {
        return showImgRes;
    }

    public void setShowImgRes(int showImgRes) {
        this.showImgRes = showImgRes;
    }

    public int getShopTypeId() {
        return shopTypeId;
    }
}

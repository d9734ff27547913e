/*
 * Holds the address of one image attached to a comment, read-only.
 */
package com.seldevo.nyg.bean.shop.bean.vo;

public class ShopCommentImgVo {
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }
}

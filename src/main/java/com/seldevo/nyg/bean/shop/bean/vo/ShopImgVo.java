/*
 * Holds one image URL, exposed read-only through its getter, with no setter or constructor.
 */
package com.seldevo.nyg.bean.shop.bean.vo;

public class ShopImgVo {
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }
}

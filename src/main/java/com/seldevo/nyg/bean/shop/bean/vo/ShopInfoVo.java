/*
 * Read-only holder for everything one item's detail view shows, nesting a ShopCommentVo and lists
 * of ShopImgVo and ShopSpecVo objects. Every field has only a getter, so nothing in this class
 * sets the values.
 */
package com.seldevo.nyg.bean.shop.bean.vo;

import java.util.List;

/**
 * 商品
 */
public class ShopInfoVo {
    private int shopId;
    private String shopName;
    private String shopIcon;
    private String shopDesc;
    /**
     * Prices are binary doubles, so values such as 0.1 are not stored exactly and sums can drift
     * in the last digits.
     */
    private double showPrice;
    private double delPrice;
    private int shopSaleNum;
    private int shopPjNum;
    private float shopZhPj;// 综合评分
    private int isCollection;// 0 未收藏
    private int shopStock;
    private double diKouPrice;
    /**
     * A single comment object rather than a list, unlike images and specs.
     */
    private ShopCommentVo shopComment;
    /**
     * Neither list has an initializer, so each stays null unless whatever fills this object sets
     * it.
     */
    private List<ShopImgVo> shopImgList;
    private List<ShopSpecVo> shopSpecList;// 没有规格时为空

    public int getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopIcon() {
        return shopIcon;
    }

    public String getShopDesc() {
        return shopDesc;
    }

    public double getShowPrice() {
        return showPrice;
    }

    public double getDelPrice() {
        return delPrice;
    }

    public int getShopSaleNum() {
        return shopSaleNum;
    }

    public int getShopPjNum() {
        return shopPjNum;
    }

    public float getShopZhPj() {
        return shopZhPj;
    }

    public int getIsCollection() {
        return isCollection;
    }

    public int getShopStock() {
        return shopStock;
    }

    public double getDiKouPrice() {
        return diKouPrice;
    }

    public ShopCommentVo getShopComment() {
        return shopComment;
    }

    public List<ShopImgVo> getShopImgList() {
        return shopImgList;
    }

    public List<ShopSpecVo> getShopSpecList() {
        return shopSpecList;
    }
}

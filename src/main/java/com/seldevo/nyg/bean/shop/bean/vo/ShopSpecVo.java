/*
 * Read-only holder for one variant of an item, carrying a price and stock of its own next to the
 * item-level values in ShopInfoVo.
 */
package com.seldevo.nyg.bean.shop.bean.vo;

/**
 * 商品规格
 */
public class ShopSpecVo {
    private int specId;
    private String specName;
    private double specPrice;
    private int specStock;

    public int getSpecId() {
        return specId;
    }

    public String getSpecName() {
        return specName;
    }

    public double getSpecPrice() {
        return specPrice;
    }

    public int getSpecStock() {
        return specStock;
    }
}

/*
 * One item inside an order, parceled so it can travel inside OrderInfoVo's item list and between
 * components. The Parcel constructor and writeToParcel list all twelve fields in the same order.
 * shopNum is the only field with a setter, so quantity is the one value that can change after
 * construction.
 */
package com.seldevo.nyg.bean.order.bean.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单中的一个商品
 */
public class OrderDetailVo implements Parcelable {
    private int detailId;
    private int shopId;
    private String shopName;
    private String shopImg;
    private double shopPrice;
    private int shopNum;
    private double shopDikou;
    private int yuStock;
    private int shopSpecId;
    private String shopSpecName;
    private int isGuge;// -1 没有规格
    private int isComment;// 1 已评价

    public OrderDetailVo() {
    }

    /**
     * Reads ints, strings and doubles in writeToParcel's order. shopPrice and shopDikou are both
     * doubles, so swapping them would not fail but would mix their values.
     */
    protected OrderDetailVo(Parcel in) {
        detailId = in.readInt();
        shopId = in.readInt();
        shopName = in.readString();
        shopImg = in.readString();
        shopPrice = in.readDouble();
        shopNum = in.readInt();
        shopDikou = in.readDouble();
        yuStock = in.readInt();
        shopSpecId = in.readInt();
        shopSpecName = in.readString();
        isGuge = in.readInt();
        isComment = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(detailId);
        dest.writeInt(shopId);
        dest.writeString(shopName);
        dest.writeString(shopImg);
        dest.writeDouble(shopPrice);
        dest.writeInt(shopNum);
        dest.writeDouble(shopDikou);
        dest.writeInt(yuStock);
        dest.writeInt(shopSpecId);
        dest.writeString(shopSpecName);
        dest.writeInt(isGuge);
        // isComment goes last, so a field added after it must also be read after it.
        dest.writeInt(isComment);
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors.
        return 0;
    }

    /**
     * OrderInfoVo passes this CREATOR to createTypedArrayList to rebuild its item list.
     */
    public static final Creator<OrderDetailVo> CREATOR = new Creator<OrderDetailVo>() {
        @Override
        public OrderDetailVo createFromParcel(Parcel in) {
            return new OrderDetailVo(in);
        }

        @Override
        public OrderDetailVo[] newArray(int size) {
            return new OrderDetailVo[size];
        }
    };

    public int getDetailId() {
        return detailId;
    }

    public int getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopImg() {
        return shopImg;
    }

    public double getShopPrice() {
        return shopPrice;
    }

    public int getShopNum() {
        return shopNum;
    }

    public void setShopNum(int shopNum) {
        this.shopNum = shopNum;
    }

    public double getShopDikou() {
        return shopDikou;
    }

    public int getYuStock() {
        return yuStock;
    }

    public int getShopSpecId() {
        return shopSpecId;
    }

    public String getShopSpecName() {
        return shopSpecName;
    }

    public int getIsGuge() {
        return isGuge;
    }

    public int getIsComment() {
        return isComment;
    }
}

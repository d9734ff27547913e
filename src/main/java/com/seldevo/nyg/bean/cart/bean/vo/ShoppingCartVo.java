/*
 * A shopping cart entry that LitePal's DataSupport keeps in the local database and that can also
 * be passed between components as a Parcelable. It keeps product, spec, quantity, prices, stock, a
 * checked flag and a user id together. writeToParcel and the Parcel constructor must list all
 * twelve fields in the same order.
 */
package com.seldevo.nyg.bean.cart.bean.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

/**
 * 购物车中的一条商品，保存在本地数据库
 */
public class ShoppingCartVo extends DataSupport implements Parcelable {
    private int shopId;
    private int specId;
    private int isSpec;// -1 没有规格
    private int shopNum;
    private String shopIcon;
    private String shopName;
    private String specName;
    private double price;
    private double diKouPrice;
    private int shopStock;
    private boolean isChecked;
    private int userId;

    public ShoppingCartVo() {
    }

    /**
     * Reads the twelve fields back in writeToParcel's order. Swapping, say, price and diKouPrice
     * would go unnoticed, because both are doubles and would just exchange values.
     */
    protected ShoppingCartVo(Parcel in) {
        shopId = in.readInt();
        specId = in.readInt();
        isSpec = in.readInt();
        shopNum = in.readInt();
        shopIcon = in.readString();
        shopName = in.readString();
        specName = in.readString();
        price = in.readDouble();
        diKouPrice = in.readDouble();
        shopStock = in.readInt();
        // Any non-zero byte reads back as true.
        isChecked = in.readByte() != 0;
        userId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(shopId);
        dest.writeInt(specId);
        dest.writeInt(isSpec);
        dest.writeInt(shopNum);
        dest.writeString(shopIcon);
        dest.writeString(shopName);
        dest.writeString(specName);
        dest.writeDouble(price);
        dest.writeDouble(diKouPrice);
        dest.writeInt(shopStock);
        // The flag goes into the parcel as a byte: 1 for true, 0 for false.
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeInt(userId);
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors are in the parcel.
        return 0;
    }

    /**
     * Used by the framework to rebuild the object and to make typed arrays of it.
     */
    public static final Creator<ShoppingCartVo> CREATOR = new Creator<ShoppingCartVo>() {
        @Override
        public ShoppingCartVo createFromParcel(Parcel in) {
            return new ShoppingCartVo(in);
        }

        @Override
        public ShoppingCartVo[] newArray(int size) {
            return new ShoppingCartVo[size];
        }
    };

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public int getSpecId() {
        return specId;
    }

    public void setSpecId(int specId) {
        this.specId = specId;
    }

    public int getIsSpec() {
        return isSpec;
    }

    public void setIsSpec(int isSpec) {
        this.isSpec = isSpec;
    }

    public int getShopNum() {
        return shopNum;
    }

    public void setShopNum(int shopNum) {
        this.shopNum = shopNum;
    }

    public String getShopIcon() {
        return shopIcon;
    }

    public void setShopIcon(String shopIcon) {
        this.shopIcon = shopIcon;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getDiKouPrice() {
        return diKouPrice;
    }

    public void setDiKouPrice(double diKouPrice) {
        this.diKouPrice = diKouPrice;
    }

    public int getShopStock() {
        return shopStock;
    }

    public void setShopStock(int shopStock) {
        this.shopStock = shopStock;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * userId has only a setter here; it is still parceled.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }
}

/*
 * Category node that can travel between Android components as a Parcelable, nesting child
 * categories of the same type. The Parcel constructor reads fields in the same order writeToParcel
 * writes them, and the child list is rebuilt through the same CREATOR, so a whole tree is
 * flattened and restored recursively.
 */
package com.seldevo.nyg.bean.shop.bean.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 商品分类
 */
public class ShopTypeVo implements Parcelable {
    private int typeId;
    private String typeName;
    private String typeIcon;
    private List<ShopTypeVo> sonShopTypeList;// 二级分类

    public ShopTypeVo() {
    }

    /**
     * Reads must keep the order and types of writeToParcel, so a new field goes at the same
     * position in both.
     */
    protected ShopTypeVo(Parcel in) {
        typeId = in.readInt();
        typeName = in.readString();
        typeIcon = in.readString();
        // A null child list is written as a null marker and comes back null here, not as an empty
        // list.
        sonShopTypeList = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeId);
        dest.writeString(typeName);
        dest.writeString(typeIcon);
        dest.writeTypedList(sonShopTypeList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShopTypeVo> CREATOR = new Creator<ShopTypeVo>() {
        @Override
        public ShopTypeVo createFromParcel(Parcel in) {
            return new ShopTypeVo(in);
        }

        @Override
        public ShopTypeVo[] newArray(int size) {
            return new ShopTypeVo[size];
        }
    };

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTypeIcon() {
        return typeIcon;
    }

    public List<ShopTypeVo> getSonShopTypeList() {
        return sonShopTypeList;
    }
}

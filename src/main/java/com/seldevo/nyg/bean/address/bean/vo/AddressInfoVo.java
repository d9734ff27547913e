/*
 * A delivery address that can be sent between Android components through a Parcel. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and CREATOR is what
 * the framework uses to rebuild instances. A new field must go into both methods at the same
 * position.
 */
package com.seldevo.nyg.bean.address.bean.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收货地址
 */
public class AddressInfoVo implements Parcelable {
    private int dsptId;
    private String dsptName;
    private String dsptPhone;
    private String dsptArea;
    private String dsptAddress;
    private Integer isDefault;// 1 默认地址
    private int userId;

    public AddressInfoVo() {
    }

    protected AddressInfoVo(Parcel in) {
        dsptId = in.readInt();
        dsptName = in.readString();
        dsptPhone = in.readString();
        dsptArea = in.readString();
        dsptAddress = in.readString();
        // readValue and writeValue carry a type tag, so a null isDefault survives the round trip,
        // which readInt could not do.
        isDefault = (Integer) in.readValue(Integer.class.getClassLoader());
        userId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dsptId);
        dest.writeString(dsptName);
        dest.writeString(dsptPhone);
        dest.writeString(dsptArea);
        dest.writeString(dsptAddress);
        dest.writeValue(isDefault);
        dest.writeInt(userId);
    }

    @Override
    public int describeContents() {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<AddressInfoVo> CREATOR = new Creator<AddressInfoVo>() {
        @Override
        public AddressInfoVo createFromParcel(Parcel in) {
            return new AddressInfoVo(in);
        }

        @Override
        public AddressInfoVo[] newArray(int size) {
            // newArray lets the framework build typed arrays of this class, as
            // Parcel.createTypedArray does.
            return new AddressInfoVo[size];
        }
    };

    public int getDsptId() {
        return dsptId;
    }

    public void setDsptId(int dsptId) {
        this.dsptId = dsptId;
    }

    public String getDsptName() {
        return dsptName;
    }

    public void setDsptName(String dsptName) {
        this.dsptName = dsptName;
    }

    public String getDsptPhone() {
        return dsptPhone;
    }

    public void setDsptPhone(String dsptPhone) {
        this.dsptPhone = dsptPhone;
    }

    public String getDsptArea() {
        return dsptArea;
    }

    public void setDsptArea(String dsptArea) {
        this.dsptArea = dsptArea;
    }

    public String getDsptAddress() {
        return dsptAddress;
    }

    public void setDsptAddress(String dsptAddress) {
        this.dsptAddress = dsptAddress;
    }

    public Integer getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Integer isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * userId is written to and read from the parcel but has no getter here.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }
}

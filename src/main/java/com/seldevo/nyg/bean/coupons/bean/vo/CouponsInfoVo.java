/*
 * A coupon or a user's coupon record, carried between components as a Parcelable. Only the Parcel
 * constructor assigns fields, and the class exposes getters only. The constructor reads the fields
 * in the order writeToParcel writes them, one by one.
 */
package com.seldevo.nyg.bean.coupons.bean.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 优惠券 / 用户的优惠券记录
 */
public class CouponsInfoVo implements Parcelable {
    private int couponsId;
    private int recordId;
    private String couponsName;
    private int useTerm;// 满多少可用
    /**
     * useTerm is an int while money is a double, so the threshold and the amount are kept in
     * different types.
     */
    private double money;
    /**
     * Start and end times are kept as plain strings; no parsing happens here.
     */
    private String startTime;
    private String endTime;
    private int status;// -2 已过期 -3 已使用
    private int isTask;// 0 未领取

    public CouponsInfoVo() {
    }

    protected CouponsInfoVo(Parcel in) {
        couponsId = in.readInt();
        recordId = in.readInt();
        couponsName = in.readString();
        useTerm = in.readInt();
        money = in.readDouble();
        startTime = in.readString();
        endTime = in.readString();
        status = in.readInt();
        isTask = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(couponsId);
        dest.writeInt(recordId);
        dest.writeString(couponsName);
        dest.writeInt(useTerm);
        dest.writeDouble(money);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeInt(status);
        // isTask is written last and must stay last in the constructor too.
        dest.writeInt(isTask);
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors.
        return 0;
    }

    public static final Creator<CouponsInfoVo> CREATOR = new Creator<CouponsInfoVo>() {
        @Override
        public CouponsInfoVo createFromParcel(Parcel in) {
            return new CouponsInfoVo(in);
        }

        @Override
        public CouponsInfoVo[] newArray(int size) {
            return new CouponsInfoVo[size];
        }
    };

    public int getCouponsId() {
        return couponsId;
    }

    public int getRecordId() {
        return recordId;
    }

    public String getCouponsName() {
        return couponsName;
    }

    public int getUseTerm() {
        return useTerm;
    }

    public double getMoney() {
        return money;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getStatus() {
        return status;
    }

    public int getIsTask() {
        return isTask;
    }
}

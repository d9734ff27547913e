/*
 * An order with its totals, payment details, address text, express number and item list, parceled
 * so it can be passed between components. Its items travel as a typed list of OrderDetailVo inside
 * the same parcel, and two optional amounts travel as nullable Doubles. status is the only field
 * with a setter.
 */
package com.seldevo.nyg.bean.order.bean.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 订单
 */
public class OrderInfoVo implements Parcelable {
    private int orderId;
    private String orderNo;
    private int status;// -1 已过期 0 待付款 1 待发货 2 待收货 3 待评价 4 售后
    private int payType;// 0 支付宝 1 微信 2 银联 3 余额 4 货到付款
    private int pay_from;
    private double orderTotal;
    private double orderNeedPay;
    /**
     * These two amounts are boxed Doubles, unlike the primitive totals, so they can be absent.
     */
    private Double integralMoney;
    private Double couponsMoney;
    private String createTime;
    private String userAvatar;
    private String dsptAddress;
    private String orderExpressNo;
    private List<OrderDetailVo> orderDetailList;

    public OrderInfoVo() {
    }

    protected OrderInfoVo(Parcel in) {
        orderId = in.readInt();
        orderNo = in.readString();
        status = in.readInt();
        payType = in.readInt();
        pay_from = in.readInt();
        orderTotal = in.readDouble();
        orderNeedPay = in.readDouble();
        // readValue returns null when null was written, so a missing amount stays null rather than
        // becoming 0.0.
        integralMoney = (Double) in.readValue(Double.class.getClassLoader());
        couponsMoney = (Double) in.readValue(Double.class.getClassLoader());
        createTime = in.readString();
        userAvatar = in.readString();
        dsptAddress = in.readString();
        orderExpressNo = in.readString();
        // createTypedArrayList rebuilds each element with OrderDetailVo.CREATOR and returns null
        // when writeTypedList was given null.
        orderDetailList = in.createTypedArrayList(OrderDetailVo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orderId);
        dest.writeString(orderNo);
        dest.writeInt(status);
        dest.writeInt(payType);
        dest.writeInt(pay_from);
        dest.writeDouble(orderTotal);
        dest.writeDouble(orderNeedPay);
        dest.writeValue(integralMoney);
        dest.writeValue(couponsMoney);
        dest.writeString(createTime);
        dest.writeString(userAvatar);
        dest.writeString(dsptAddress);
        dest.writeString(orderExpressNo);
        // The item list is written last, after all the plain fields, and the constructor reads it
        // last as well.
        dest.writeTypedList(orderDetailList);
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors, nested items included.
        return 0;
    }

    /**
     * Rebuilds an order, items included, from a parcel written by writeToParcel.
     */
    public static final Creator<OrderInfoVo> CREATOR = new Creator<OrderInfoVo>() {
        @Override
        public OrderInfoVo createFromParcel(Parcel in) {
            return new OrderInfoVo(in);
        }

        @Override
        public OrderInfoVo[] newArray(int size) {
            return new OrderInfoVo[size];
        }
    };

    public int getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPayType() {
        return payType;
    }

    public int getPay_from() {
        return pay_from;
    }

    public double getOrderTotal() {
        return orderTotal;
    }

    public double getOrderNeedPay() {
        return orderNeedPay;
    }

    public Double getIntegralMoney() {
        return integralMoney;
    }

    public Double getCouponsMoney() {
        return couponsMoney;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getDsptAddress() {
        return dsptAddress;
    }

    public String getOrderExpressNo() {
        return orderExpressNo;
    }

    public List<OrderDetailVo> getOrderDetailList() {
        return orderDetailList;
    }
}

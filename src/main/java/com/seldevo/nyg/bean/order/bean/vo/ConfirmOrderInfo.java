/*
 * Bundles what an order confirmation needs: the default address, the order's items, a coupon count
 * and two integral figures, all read-only. isInteger is an int flag rather than a boolean.
 */
package com.seldevo.nyg.bean.order.bean.vo;

import com.seldevo.nyg.bean.address.bean.vo.AddressInfoVo;

import java.util.List;

/**
 * 确认订单的信息
 */
public class ConfirmOrderInfo {
    private AddressInfoVo userDspt;// 默认收货地址
    private List<OrderDetailVo> orderDetailList;
    private int couponsCount;
    private int isInteger;// 0 可以使用积分
    private int myInteger;

    public AddressInfoVo getUserDspt() {
        return userDspt;
    }

    public List<OrderDetailVo> getOrderDetailList() {
        return orderDetailList;
    }

    public int getCouponsCount() {
        return couponsCount;
    }

    public int getIsInteger() {
        return isInteger;
    }

    public int getMyInteger() {
        return myInteger;
    }
}

/*
 * Pairs a user's integral total with a list of UserIntegralRecordVo entries, both read-only.
 */
package com.seldevo.nyg.bean.integral.bean.vo;

import com.seldevo.nyg.bean.user.bean.vo.UserIntegralRecordVo;

import java.util.List;

public class IntegralUpdateRecord {
    private int userIntegral;
    private List<UserIntegralRecordVo> userIntegralRecordList;

    public int getUserIntegral() {
        return userIntegral;
    }

    public List<UserIntegralRecordVo> getUserIntegralRecordList() {
        return userIntegralRecordList;
    }
}

/*
 * Holds a province id and name; the id field is named provinceid, all lower case.
 */
package com.seldevo.nyg.bean.address.bean.vo;

public class ProviceInfoVo {
    private int provinceid;
    private String province;

    public int getProvinceid() {
        return provinceid;
    }

    public String getProvince() {
        return province;
    }
}

/*
 * Holds a single area name, exposed only through a getter.
 */
package com.seldevo.nyg.bean.address.bean.vo;

public class AreaInfoVo {
    private String area;

    public String getArea() {
        return area;
    }
}

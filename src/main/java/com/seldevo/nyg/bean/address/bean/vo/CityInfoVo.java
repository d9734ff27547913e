/*
 * Holds a city's id and name, both exposed only through getters.
 */
package com.seldevo.nyg.bean.address.bean.vo;

public class CityInfoVo {
    private int cityId;
    private String city;

    public int getCityId() {
        return cityId;
    }

    public String getCity() {
        return city;
    }
}

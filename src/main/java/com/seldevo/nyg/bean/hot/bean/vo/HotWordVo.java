/*
 * Holds one hot word name, exposed only through a getter.
 */
package com.seldevo.nyg.bean.hot.bean.vo;

public class HotWordVo {
    private String hotName;

    public String getHotName() {
        return hotName;
    }
}

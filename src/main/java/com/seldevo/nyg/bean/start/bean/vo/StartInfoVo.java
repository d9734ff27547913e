/*
 * LitePal-stored record holding the path of one launch-screen image.
 */
package com.seldevo.nyg.bean.start.bean.vo;

import org.litepal.crud.DataSupport;

/**
 * 启动页图片
 */
public class StartInfoVo extends DataSupport {
    private String imgUrl;// 相对路径

    public String getImgUrl() {
        return imgUrl;
    }
}

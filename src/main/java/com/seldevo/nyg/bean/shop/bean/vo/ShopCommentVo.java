/*
 * One product comment: a float rating, the text, the commenter's name and avatar, the time, the
 * spec name and any attached images, all read-only. The image list is null, not empty, if it was
 * never assigned.
 */
package com.seldevo.nyg.bean.shop.bean.vo;

import java.util.List;

/**
 * 商品评价
 */
public class ShopCommentVo {
    private float commentLv;
    private String commentCon;
    private String userName;
    private String userAvatar;
    private String createTime;
    private String shopSpecName;
    private List<ShopCommentImgVo> shopCommentImgList;

    public float getCommentLv() {
        return commentLv;
    }

    public String getCommentCon() {
        return commentCon;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getShopSpecName() {
        return shopSpecName;
    }

    public List<ShopCommentImgVo> getShopCommentImgList() {
        return shopCommentImgList;
    }
}

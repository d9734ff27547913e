/*
 * LitePal-stored login record whose overridden save leaves only the most recent user in the table.
 */
package com.seldevo.nyg.bean.user.bean.vo;

import org.litepal.crud.DataSupport;

/**
 * 登录的用户，保存在本地数据库用于自动登录
 */
public class UserInfoVo extends DataSupport {
    private int userId;
    private String userName;
    private String userPwd;
    private String userAvatar;

    /**
     * 本地只保留最后登录的用户，退出登录删除它之后就不会再自动登录
     */
    @Override
    public boolean save() {
        delete();
        // Removes every stored UserInfoVo row, other users included, so after super.save this
        // user's row is the only one stored.
        DataSupport.deleteAll(UserInfoVo.class);
        return super.save();
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }
}

/*
 * One home page module: a name, a flag for whether that name is shown, a type code and its list of
 * content entries, all read-only.
 */
package com.seldevo.nyg.bean.index.bean.vo;

import java.util.List;

public class IndexMoudleVo {
    private int isShowName;// 0 显示模块名称
    private String moudleName;
    private int moudleType;
    private List<IndexMoudleContentVo> indexMoudleContentList;

    public int getIsShowName() {
        return isShowName;
    }

    public String getMoudleName() {
        return moudleName;
    }

    public int getMoudleType() {
        return moudleType;
    }

    public List<IndexMoudleContentVo> getIndexMoudleContentList() {
        return indexMoudleContentList;
    }
}

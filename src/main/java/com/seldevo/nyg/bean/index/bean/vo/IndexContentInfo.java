/*
 * Groups the three lists that make up the home page content; each getter returns null when its
 * list was never assigned.
 */
package com.seldevo.nyg.bean.index.bean.vo;

import java.util.List;

/**
 * 首页内容：轮番图、模块、导航
 */
public class IndexContentInfo {
    private List<IndexLunfanContentVo> indexLunfanContentList;
    private List<IndexMoudleVo> indexMoudleList;
    private List<IndexNavVo> indexNavList;

    public List<IndexLunfanContentVo> getIndexLunfanContentList() {
        return indexLunfanContentList;
    }

    public List<IndexMoudleVo> getIndexMoudleList() {
        return indexMoudleList;
    }

    public List<IndexNavVo> getIndexNavList() {
        return indexNavList;
    }
}

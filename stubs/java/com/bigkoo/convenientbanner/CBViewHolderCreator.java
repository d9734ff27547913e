// Stand-in for ConvenientBanner's CBViewHolderCreator (com.bigkoo:convenientbanner), written from its callers.
package com.bigkoo.convenientbanner;

/**
 * 为每一页创建一个CBPageAdapter.Holder
 */
public interface CBViewHolderCreator {
    Object createHolder();
}

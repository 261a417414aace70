/*
 * Groups three banner lists for different places, each null when absent. Only the hot list has a
 * setter, so it alone can be replaced on the object while the other two stay as received.
 */
package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

import java.util.List;

/**
 * 横幅广告列表结果：热门、推荐和动态三处的横幅
 */
public class BannerP extends BaseProtocol {
    private List<BannerB> hot_banners;
    private List<BannerB> recommend_banners;
    private List<BannerB> feed_banners;

    public List<BannerB> getHot_banners() {
        return hot_banners;
    }

    public void setHot_banners(List<BannerB> hot_banners) {
        this.hot_banners = hot_banners;
    }

    public List<BannerB> getRecommend_banners() {
        return recommend_banners;
    }

    public List<BannerB> getFeed_banners() {
        return feed_banners;
    }
}

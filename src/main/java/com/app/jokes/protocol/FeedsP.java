/*
 * Holds one page of feed data plus counters and a follow flag, on top of BaseListProtocol. Every
 * member is a plain field with a getter and setter, and nothing here computes or checks values.
 * The two lists, feeds and top_feeds, are kept apart, and no code here merges or deduplicates
 * them.
 */
package com.app.jokes.protocol;

import com.app.jokes.protocol.model.FeedsB;
import com.app.model.protocol.BaseListProtocol;

import java.util.List;

public class FeedsP extends BaseListProtocol {

    /**
     * The setter and getter pass this reference through unchanged, so changes a caller makes to
     * the returned list show up here as well. It stays null until set.
     */
    private List<FeedsB> feeds;
    private int increased_feed_num;//新增动态数量
    private int feed_num;//总动态数量
    private int browse_users_num;//动态浏览用户数量
    private boolean is_follow;    //当前用户是否已关注
    private int browse_num;//浏览数量
    private List<FeedsB> top_feeds;

    public boolean isIs_follow() {
        return is_follow;
    }

    public void setIs_follow(boolean is_follow) {
        this.is_follow = is_follow;
    }

    public void setBrowse_num(int browse_num) {
        this.browse_num = browse_num;
    }

    public int getBrowse_num() {
        return browse_num;
    }

    public void setTop_feeds(List<FeedsB> top_feeds) {
        this.top_feeds = top_feeds;
    }

    public List<FeedsB> getTop_feeds() {
        return top_feeds;
    }

    public void setIncreased_feed_num(int increased_feed_num) {
        this.increased_feed_num = increased_feed_num;
    }

    public int getIncreased_feed_num() {
        return increased_feed_num;
    }

    public void setFeed_num(int feed_num) {
        this.feed_num = feed_num;
    }

    public int getFeed_num() {
        return feed_num;
    }

    public void setBrowse_users_num(int browse_users_num) {
        this.browse_users_num = browse_users_num;
    }

    public int getBrowse_users_num() {
        return browse_users_num;
    }

    public List<FeedsB> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<FeedsB> feeds) {
        this.feeds = feeds;
    }
}

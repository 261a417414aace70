/*
 * Carries feed, topic, message and banner data in a Form subclass, as plain fields with accessors
 * and no logic.
 */
package com.app.jokes.protocol;

import com.app.jokes.protocol.model.FeedsB;
import com.app.model.form.Form;
import com.app.model.protocol.bean.BannerB;
import com.app.model.protocol.bean.ShareDetailsP;

import java.util.ArrayList;
import java.util.List;

public class MessageForm extends Form {
    private boolean isTop;
    /**
     * Starts as an empty ArrayList, so getList returns a usable list before any setter runs.
     * setList replaces the reference and can leave it null.
     */
    private List<FeedsB> list = new ArrayList<>();
    private String message;
    private String topicId;
    /**
     * Reads as 0 when never set, since it is a primitive int rather than a nullable value.
     */
    private int user_id;
    private String feedId;
    private String topicName;
    private ShareDetailsP shareDetailsP;
    /**
     * Like list, it begins empty rather than null, and setListBanners swaps in the caller's list
     * object without copying it.
     */
    private List<BannerB> listBanners = new ArrayList<>();

    public void setListBanners(List<BannerB> listBanners) {
        this.listBanners = listBanners;
    }

    public List<BannerB> getListBanners() {
        return listBanners;
    }

    public boolean isTop() {
        return isTop;
    }

    /**
     * Writes the isTop field through the accessor pair isTop/setTop, whose names drop the field's
     * prefix.
     */
    public void setTop(boolean top) {
        isTop = top;
    }

    public void setShareDetailsP(ShareDetailsP shareDetailsP) {
        this.shareDetailsP = shareDetailsP;
    }

    public ShareDetailsP getShareDetailsP() {
        return shareDetailsP;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setList(List<FeedsB> list) {
        this.list = list;
    }

    public List<FeedsB> getList() {
        return list;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}

/*
 * Holds the latest user detail and a feed counter, and writes them into five header views looked
 * up once in the constructor. A view missing from the layout is simply skipped. refresh fills
 * every view from userDetail, while setFeedsCount redraws only the counts line. The feed total
 * adds to the detail's feed_num only the posts counted after that detail arrived, with
 * countAtDetail as the baseline.
 */
package com.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.protocol.UserDetailP;
import com.app.presenter.ImageLoader;
import com.yougeng.main.R;

/**
 * 用户资料页（动态列表上方）的头部：头像、昵称、一行资料（ID、性别年龄、城市）、个人独白，
 * 以及关注、粉丝和动态的数量。isSelf 时是自己的资料（"我的动态"），否则是别人的（"TA的动态"）。
 * setUserDetail / setFeedsCount 改数据，refresh 把数据显示到头部的控件上：
 * img_detailstop_photo、txt_details_nickname、txt_details_info、txt_details_monologue、txt_details_counts
 */
public class UserProfileHeader {
    private final boolean isSelf;
    private final ImageLoader imageLoader = new ImageLoader(R.drawable.avatar_default_round);
    private final ImageView avatarImage;
    private final TextView nicknameText;
    private final TextView infoText;
    private final TextView monologueText;
    private final TextView countsText;

    /**
     * A detail passed to the constructor keeps a baseline of 0, so every counted post is added to
     * its feed_num.
     */
    private UserDetailP userDetail;
    /** 页面报来的动态计数（页面每发一条新动态加一） */
    private int feedsCount = 0;
    /** 拿到当前资料时的计数：资料里的 feed_num 已经算进了这之前新发的动态 */
    private int countAtDetail = 0;

    public UserProfileHeader(Context context, UserDetailP userDetail, View header, boolean isSelf) {
        this.userDetail = userDetail;
        this.isSelf = isSelf;
        avatarImage = (ImageView) header.findViewById(R.id.img_detailstop_photo);
        nicknameText = (TextView) header.findViewById(R.id.txt_details_nickname);
        infoText = (TextView) header.findViewById(R.id.txt_details_info);
        monologueText = (TextView) header.findViewById(R.id.txt_details_monologue);
        countsText = (TextView) header.findViewById(R.id.txt_details_counts);
    }

    public void setUserDetail(UserDetailP userDetail) {
        this.userDetail = userDetail;
        // Snapshot of the counter at arrival. Example: with the count at 2 when a detail with
        // feed_num 10 arrives, a later count of 5 shows 10 + 3 = 13.
        countAtDetail = feedsCount;
    }

    /**
     * 页面的动态计数：页面每新发一条动态把它加一，头部显示资料里的 feed_num 加上拿到资料之后新发的条数
     */
    public void setFeedsCount(int count) {
        feedsCount = count;
        showCounts();
    }

    /** 把当前的资料显示出来 */
    public void refresh() {
        UserDetailP user = userDetail;
        // With no detail yet, the views keep whatever they already show.
        if (user == null) {
            return;
        }
        if (avatarImage != null) {
            // The full avatar is preferred, the small one is the fallback, and the default
            // drawable is used when both are empty.
            String avatar = !TextUtils.isEmpty(user.getAvatar_url()) ? user.getAvatar_url() : user.getAvatar_small_url();
            if (TextUtils.isEmpty(avatar)) {
                avatarImage.setImageResource(R.drawable.avatar_default_round);
            } else {
                imageLoader.displayAvatar(avatar, avatarImage);
            }
        }
        if (nicknameText != null) {
            nicknameText.setText(user.getNickname());
        }
        if (infoText != null) {
            StringBuilder info = new StringBuilder();
            // Shows uid when it is positive, and id otherwise.
            info.append("ID ").append(user.getUid() > 0 ? user.getUid() : user.getId());
            // Sex 0 shows as female; any other value shows as male.
            info.append(" · ").append(user.getSex() == 0 ? "女" : "男");
            // Age appears only when positive; the city falls back to the province name.
            if (user.getAge() > 0) {
                info.append(' ').append(user.getAge()).append('岁');
            }
            String city = !TextUtils.isEmpty(user.getCity_name()) ? user.getCity_name() : user.getProvince_name();
            if (!TextUtils.isEmpty(city)) {
                info.append(" · ").append(city);
            }
            infoText.setText(info);
        }
        if (monologueText != null) {
            monologueText.setText(TextUtils.isEmpty(user.getMonologue())
                    ? (isSelf ? "还没有写个人独白" : "TA还没有写个人独白") : user.getMonologue());
        }
        showCounts();
    }

    private void showCounts() {
        if (countsText == null) {
            return;
        }
        UserDetailP user = userDetail;
        int follows = user == null ? 0 : user.getFollow_num();
        int fans = user == null ? 0 : user.getFollowed_num();
        // max(0, ...) stops a counter below the baseline from lowering feed_num. Without a detail,
        // the three numbers start from 0.
        int feeds = (user == null ? 0 : user.getFeed_num()) + Math.max(0, feedsCount - countAtDetail);
        countsText.setText("关注 " + follows + " · 粉丝 " + fans + " · " + (isSelf ? "我的动态 " : "TA的动态 ") + feeds);
    }
}

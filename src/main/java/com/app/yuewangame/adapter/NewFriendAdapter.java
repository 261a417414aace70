/*
 * Puts two fixed entry rows in front of the friend requests that BaseListAdapter holds and pages
 * through onRefresh and onLoadMore. Adapter position p of 2 or more maps to request p − 2, and
 * positions 0 and 1 draw the counts last given to updateCounts. Two view types keep recycled entry
 * rows and request rows apart. Accepting a request calls UserManager itself, shows progress and
 * errors through NewFriendView, and reloads the whole list when the call succeeds.
 */
package com.app.yuewangame.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.form.UserForm;
import com.app.model.ViewHolder;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserP;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.presenter.ImageLoader;
import com.app.widget.BaseListAdapter;
import com.app.widget.CircleImageView;
import com.app.yuewangame.chatMessage.ContactActivity;
import com.app.yuewangame.presenter.NewFriendPresenter;
import com.app.yuewangame.view.NewFriendView;
import com.yougeng.main.R;

/**
 * New-friend screen list. Two entry rows come first: add friends (with the number of new friend
 * requests) and my groups (with how many groups the user is in). The friend requests follow, one
 * row each; accepting one follows the user back, which makes the two friends. refreshData and
 * loadMoreData ask the presenter for the first or the next page, which comes back through addData.
 */
public class NewFriendAdapter extends BaseListAdapter<UserSimpleB> {

    /**
     * getEntryView only tells position 0 from the rest, so changing this count also needs changes
     * there.
     */
    private static final int ENTRY_COUNT = 2;
    /**
     * ListView needs view types from 0 to getViewTypeCount() − 1, which these two values fill.
     */
    private static final int TYPE_ENTRY = 0;
    private static final int TYPE_FRIEND = 1;
    /** friend_status of a request that is already a friendship */
    private static final int STATUS_FRIEND = 1;

    private Context context;
    private NewFriendView view;
    private NewFriendPresenter presenter;
    private ImageLoader imageLoader;
    /**
     * Both counts start at 0, which keeps the entry badges hidden until updateCounts runs.
     */
    private int addFriendCount;
    private int myGroupCount;

    public NewFriendAdapter(Context context, NewFriendView view, NewFriendPresenter presenter, ListView listView) {
        super(listView);
        this.context = context;
        this.view = view;
        this.presenter = presenter;
        this.imageLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);
    }

    @Override
    protected void onRefresh() {
        presenter.refreshNewFriends();
    }

    @Override
    protected void onLoadMore() {
        presenter.loadMoreNewFriends();
    }

    /**
     * A page of friend requests: the first after a refresh replaces the rows, later pages are
     * appended. After the last page the list stops loading by itself.
     */
    public void addData(UserP page) {
        // A null page changes no rows and does not stop loading.
        if (page == null) {
            return;
        }
        addItems(page.getUsers());
        if (page.isLastPaged()) {
            stopLoadMore();
        }
    }

    /**
     * The numbers shown on the two entry rows.
     */
    public void updateCounts(int addFriendCount, int myGroupCount) {
        this.addFriendCount = addFriendCount;
        this.myGroupCount = myGroupCount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For example, 5 requests give 7 rows; with no requests the two entry rows still show.
        return ENTRY_COUNT + super.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Entry rows have no item, so getItem returns null for positions 0 and 1, and callers must
        // allow for that.
        return position < ENTRY_COUNT ? null : getItemAt(position - ENTRY_COUNT);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values that getItemViewType returns.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < ENTRY_COUNT ? TYPE_ENTRY : TYPE_FRIEND;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Entry rows return here, before any request-row inflation, so a request layout is never
        // built for them.
        if (getItemViewType(position) == TYPE_ENTRY) {
            return getEntryView(position, convertView, parent);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_new_friend, parent, false);
        }
        CircleImageView avatarView = ViewHolder.get(convertView, R.id.img_new_friend_avatar);
        TextView nicknameText = ViewHolder.get(convertView, R.id.txt_new_friend_nickname);
        TextView monologueText = ViewHolder.get(convertView, R.id.txt_new_friend_monologue);
        TextView agreeButton = ViewHolder.get(convertView, R.id.txt_new_friend_agree);

        // For example, position 2 gives the first request, at index 0.
        final UserSimpleB user = getItemAt(position - ENTRY_COUNT);
        imageLoader.displayImage(user.getAvatar_small_url(), avatarView, R.drawable.img_default_photo);
        nicknameText.setText(TextUtils.isEmpty(user.getNickname()) ? "" : user.getNickname());
        monologueText.setText(TextUtils.isEmpty(user.getMonologue()) ? "" : user.getMonologue());
        // Each branch sets the text, the enabled state and the listener, because a recycled row
        // may still carry the other state.
        if (user.getFriend_status() == STATUS_FRIEND) {
            agreeButton.setText("已添加");
            agreeButton.setEnabled(false);
            agreeButton.setOnClickListener(null);
        } else {
            agreeButton.setText("添加");
            agreeButton.setEnabled(true);
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptFriend(user);
                }
            });
        }
        // A tap anywhere else on the row opens the requester's profile by id, apart from the
        // accept button.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserForm form = new UserForm();
                form.user_id = user.getId();
                AppController.getInstance().openUserDetail(form);
            }
        });
        return convertView;
    }

    private View getEntryView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_new_friend_entry, parent, false);
        }
        TextView titleText = ViewHolder.get(convertView, R.id.txt_entry_title);
        TextView countText = ViewHolder.get(convertView, R.id.txt_entry_count);
        // Position 0 is the add-friend entry; every other entry position is treated as my groups.
        final boolean addFriend = position == 0;
        int count = addFriend ? addFriendCount : myGroupCount;
        titleText.setText(addFriend ? "添加好友" : "我的群组");
        // The badge is hidden at zero, and its text is still set for the next time it shows.
        countText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        countText.setText(String.valueOf(count));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addFriend) {
                    AppController.getInstance().startAddFriend();
                } else {
                    context.startActivity(new Intent(context, ContactActivity.class));
                }
            }
        });
        return convertView;
    }

    /**
     * Follows the requester back; once both follow each other they are friends, and the list is
     * reloaded to show it.
     */
    private void acceptFriend(UserSimpleB user) {
        // requestDataFinish runs first in the callback, so the progress shown here ends on both
        // success and failure.
        view.startRequestData();
        UserManager.getInstance().followUser(user.getId(), new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                view.requestDataFinish();
                // A null result is taken as a network failure and gets a fixed message; otherwise
                // the server's error_reason is shown.
                if (result == null || !result.isErrorNone()) {
                    view.requestDataFail(result == null ? "网络连接失败，请稍后再试" : result.getError_reason());
                } else {
                    // Reloads from the first page, so the accepted request comes back with its new
                    // friend_status.
                    refreshData();
                }
            }
        });
    }
}

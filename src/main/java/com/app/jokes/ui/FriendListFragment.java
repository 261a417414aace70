package com.app.jokes.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.form.MessageChatForm;
import com.app.fragment.BaseFragment;
import com.app.imageloader.ImageLoader;
import com.app.jokes.activity.ShareInfoActivity;
import com.app.jokes.feed2.GroupChatPresenter;
import com.app.jokes.view.GroupMemberView;
import com.app.model.protocol.bean.ShareDetailsP;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.presenter.BasePresenter;
import com.app.widget.CircleImageView;
import com.example.funnyjokeprojects.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享页（ShareInfoActivity）的"好友"一栏：一页页列出自己的好友，点一位就把要分享的内容作为私聊消息发给他，
 * 然后关掉分享页
 */
public class FriendListFragment extends BaseFragment implements GroupMemberView {

    private GroupChatPresenter presenter;
    private PullToRefreshListView listView;
    private final List<UserSimpleB> friends = new ArrayList<>();
    private final ImageLoader imageLoader = new ImageLoader(0);

    @Override
    protected BasePresenter createPresenter() {
        if (presenter == null) {
            presenter = new GroupChatPresenter(this);
        }
        return presenter;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sharelist, container, false);
        setRootView(view);
        return view;
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        listView = findView(R.id.prl_view);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setAdapter(adapter);
        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0 && position < friends.size()) {
                    shareTo(friends.get(position));
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.loadMore();
            }
        });
        presenter.refresh();
    }

    /**
     * 一页好友：刷新时换掉原有的，加载更多时接在后面
     */
    @Override
    public void showMembers(List<UserSimpleB> users) {
        if (presenter.isRefreshing()) {
            friends.clear();
        }
        if (users != null) {
            friends.addAll(users);
        }
        adapter.notifyDataSetChanged();
        requestDataFinish();
    }

    @Override
    public void requestDataFail(String message) {
        showToast(message);
        requestDataFinish();
    }

    @Override
    public void requestDataFinish() {
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    private void shareTo(UserSimpleB user) {
        ShareDetailsP details = getActivity() instanceof ShareInfoActivity
                ? ((ShareInfoActivity) getActivity()).getShareDetails() : null;
        if (details == null) {
            showToast("没有要分享的内容");
            return;
        }
        MessageChatForm form = new MessageChatForm();
        form.toUserId = String.valueOf(user.getId());
        form.toNickName = user.getNickname();
        form.toUserAvatar = user.getAvatar_small_url();
        form.setChatType("user");
        AppController.getRouter().shareToChat(form, details);
        showToast("分享成功");
        getActivity().finish();
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_view, parent, false);
            }
            UserSimpleB user = friends.get(position);
            CircleImageView avatar = (CircleImageView) convertView.findViewById(R.id.civ_avatar);
            String url = !TextUtils.isEmpty(user.getAvatar_100x100_url()) ? user.getAvatar_100x100_url() : user.getAvatar_small_url();
            imageLoader.loadImage(url, avatar, R.drawable.avatar_default_round);
            ((TextView) convertView.findViewById(R.id.txt_name)).setText(user.getNickname());
            return convertView;
        }
    };
}

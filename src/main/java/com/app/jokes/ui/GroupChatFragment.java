package com.app.jokes.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.app.jokes.view.GroupChatView;
import com.app.model.protocol.bean.GroupChatB;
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
 * 分享页（ShareInfoActivity）的"群聊"一栏：一页页列出自己所在的群，点一个就把要分享的内容发到这个群里，
 * 然后关掉分享页
 */
public class GroupChatFragment extends BaseFragment implements GroupChatView {

    private GroupChatPresenter presenter;
    private PullToRefreshListView listView;
    private final List<GroupChatB> groups = new ArrayList<>();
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
                if (position >= 0 && position < groups.size()) {
                    shareTo(groups.get(position));
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.refreshGroupChats();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.loadMoreGroupChats();
            }
        });
        presenter.refreshGroupChats();
    }

    /**
     * 一页群：刷新时换掉原有的，加载更多时接在后面
     */
    @Override
    public void showGroupChats(List<GroupChatB> list) {
        if (presenter.isRefreshing()) {
            groups.clear();
        }
        if (list != null) {
            groups.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 这一栏只列群，不取群成员（presenter 的成员列表用在好友一栏）
     */
    @Override
    public void showMembers(List<UserSimpleB> group) {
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

    private void shareTo(GroupChatB group) {
        ShareDetailsP details = getActivity() instanceof ShareInfoActivity
                ? ((ShareInfoActivity) getActivity()).getShareDetails() : null;
        if (details == null) {
            showToast("没有要分享的内容");
            return;
        }
        AppController.getRouter().shareToChat(new MessageChatForm(group), details);
        showToast("分享成功");
        getActivity().finish();
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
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
            GroupChatB group = groups.get(position);
            CircleImageView avatar = (CircleImageView) convertView.findViewById(R.id.civ_avatar);
            imageLoader.loadImage(group.getAvatar_file_small_url(), avatar, R.drawable.avatar_default_round);
            ((TextView) convertView.findViewById(R.id.txt_name)).setText(group.getName());
            return convertView;
        }
    };
}

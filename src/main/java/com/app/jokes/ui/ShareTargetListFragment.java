/*
 * Base of the share page's tabs. It keeps a pull-to-refresh list backed by targets and fills it
 * page by page through showPage; subclasses supply the fetch calls, the row binding and the chat
 * form. A tap maps the row to a target, takes the share details from the hosting ShareInfoActivity
 * and hands them to the router's shareToChat. It then hooks a status callback on the newest
 * message of that conversation, so the toast and the closing of the page wait for the send result.
 */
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
import com.app.jokes.view.GroupMemberView;
import com.app.model.protocol.bean.ShareDetailsP;
import com.app.presenter.BasePresenter;
import com.app.widget.CircleImageView;
import com.example.funnyjokeprojects.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享页（ShareInfoActivity）的一栏：一页页列出可以分享给的对象（好友或群），点一个就把要分享的内容
 * 作为聊天消息发过去；发成功了提示并关掉分享页，发不出去提示失败。子类决定取哪一种列表、每行怎么显示、发给谁
 */
public abstract class ShareTargetListFragment<T> extends BaseFragment implements GroupMemberView {

    /**
     * Created once in createPresenter and reused; showPage reads its isRefreshing flag, so it must
     * exist before the first page arrives.
     */
    protected GroupChatPresenter presenter;
    private PullToRefreshListView listView;
    /**
     * Backs both the adapter and the tap handler; it changes only in showPage, which always
     * notifies the adapter afterwards, so row positions and indexes stay in step.
     */
    private final List<T> targets = new ArrayList<>();
    private final ImageLoader imageLoader = new ImageLoader(0);

    /** 取第一页 */
    protected abstract void refresh();

    /** 取下一页 */
    protected abstract void loadMore();

    /** 这一行的头像地址和名字 */
    protected abstract void bindItem(T target, CircleImageView avatar, TextView name);

    /** 发到 target 的聊天 */
    protected abstract MessageChatForm chatFormFor(T target);

    @Override
    protected BasePresenter createPresenter() {
        // Reusing the first presenter keeps the isRefreshing state that showPage checks on a
        // single object.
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
        // BOTH turns on pull-down for the first page and pull-up for the next.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setAdapter(adapter);
        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list may carry header rows, so the click position is shifted by the header
                // count; a tap on a header gives a negative index and is ignored.
                position -= ((ListView) parent).getHeaderViewsCount();
                if (position >= 0 && position < targets.size()) {
                    shareTo(targets.get(position));
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
        // Asks for the first page as soon as the views are ready.
        refresh();
    }

    /**
     * 一页：刷新时换掉原有的，加载更多时接在后面
     */
    protected void showPage(List<T> page) {
        // Relies on the presenter still reporting refreshing while the page is delivered: with 20
        // targets shown, a loadMore page of 20 makes 40, while a refresh page of 20 replaces them
        // and leaves 20.
        if (presenter.isRefreshing()) {
            targets.clear();
        }
        // A null page adds nothing but still redraws; after a refresh this leaves the list empty.
        if (page != null) {
            targets.addAll(page);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void requestDataFail(String message) {
        showToast(message);
        requestDataFinish();
    }

    @Override
    public void requestDataFinish() {
        // Can be called before onFragmentCreated has found the list view, hence the null check.
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    private void shareTo(T target) {
        // Share details come only from a hosting ShareInfoActivity; any other host counts as
        // having nothing to share.
        ShareDetailsP details = getActivity() instanceof ShareInfoActivity
                ? ((ShareInfoActivity) getActivity()).getShareDetails() : null;
        if (details == null) {
            showToast("没有要分享的内容");
            return;
        }
        MessageChatForm form = chatFormFor(target);
        AppController.getRouter().shareToChat(form, details);
        // 刚发的分享是这个会话的最后一条消息：等它发送的结果再提示
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(form.toUserId);
        // With no conversation or no last message, the send cannot be observed, and it is reported
        // as a failure.
        EMMessage sent = conversation == null ? null : conversation.getLastMessage();
        if (sent == null) {
            showToast("分享失败");
            return;
        }
        // The result can arrive after the fragment is detached, so both outcomes check isAdded
        // before showing a toast or finishing the activity.
        sent.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                if (isAdded()) {
                    showToast("分享成功");
                    getActivity().finish();
                }
            }

            @Override
            public void onError(int code, String error) {
                if (isAdded()) {
                    showToast("分享失败");
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return targets.size();
        }

        @Override
        public Object getItem(int position) {
            return targets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view is inflated only when none is handed back, and bindItem
            // rewrites both avatar and name each time.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_view, parent, false);
            }
            bindItem(targets.get(position), (CircleImageView) convertView.findViewById(R.id.civ_avatar),
                    (TextView) convertView.findViewById(R.id.txt_name));
            return convertView;
        }
    };

    /** 头像 */
    protected void loadAvatar(String url, CircleImageView avatar) {
        // Shows the default round avatar as the placeholder.
        imageLoader.loadImage(url, avatar, R.drawable.avatar_default_round);
    }
}

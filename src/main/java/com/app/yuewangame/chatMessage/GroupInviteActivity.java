/*
 * Shows a searchable, pageable list of users that can be picked and invited into the group chat
 * passed in as the screen's parameter. The presenter owns the user list and the search key, and
 * each user records its own selection, so the adapter and the select-all toggle both read and
 * change that shared state. A search, a pull-down or a pull-up asks the presenter for data, and
 * the presenter calls back through showGroupNotice and requestDataFinish. After a successful
 * invite the presenter calls refresh, which closes the screen after a short delay.
 */
package com.app.yuewangame.chatMessage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.core.BasePresenter;
import com.app.core.ImageLoader;
import com.app.model.protocol.GroupChatP;
import com.app.model.protocol.bean.GroupChatB;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.yuewangame.chatMessage.presenter.GroupInvitePresenter;
import com.app.yuewangame.chatMessage.view.GroupNoticeView;
import com.app.yy.message.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 邀请加群
 */
public class GroupInviteActivity extends YWBaseActivity implements View.OnClickListener, GroupNoticeView {
    private GroupInvitePresenter presenter = null;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private InviteAdapter adapter;
    private ImageLoader imageLoader = new ImageLoader(-1);
    private EditText searchEdit;
    private TextView checkAllText;
    private TextView inviteText;
    private ImageView checkImage;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_groupinvite);
        super.onCreateContent(savedInstanceState);

        GroupChatB group = (GroupChatB) getParam();
        if (group == null) {
            finish();
        }
        presenter.setGroupChat(group);

        refreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView = refreshListView.getRefreshableView();
        adapter = new InviteAdapter(getActivity());
        listView.setAdapter(adapter);

        searchEdit = (EditText) findViewById(R.id.edt_search);
        checkAllText = (TextView) findViewById(R.id.txt_check_all);
        inviteText = (TextView) findViewById(R.id.txt_invite);
        checkImage = (ImageView) findViewById(R.id.imgView_check);
        // The select-all toggle keeps its state as a Boolean tag, and onClick unboxes that tag, so
        // it must be set here before any click or the cast would fail on null.
        checkImage.setTag(false);
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        this.setTitle("邀请好友");
        this.setRightText("取消", this);
        refreshListView.setOnRefreshListener(refreshListener);
        findViewById(R.id.txt_search).setOnClickListener(this);
        findViewById(R.id.imgView_clear).setOnClickListener(this);
        inviteText.setOnClickListener(this);
        checkAllText.setOnClickListener(this);
        checkImage.setOnClickListener(this);
        // The first load uses an empty key, so the list starts with unfiltered results.
        presenter.searchUsers("");
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        refreshListView.onRefreshComplete();
    }

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new GroupInvitePresenter(this);
        }
        return presenter;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.txt_invite) {  //邀请
            presenter.invite();
        } else if (id == R.id.txt_check_all || id == R.id.imgView_check) { //全选全销
            // A true tag means everything is selected now, so this tap clears all selections;
            // otherwise it selects all. The icon and the tag are changed together so the next tap
            // reads the right state.
            if ((boolean) checkImage.getTag()) {
                presenter.unselectAll();
                checkImage.setTag(false);
                checkImage.setImageResource(R.drawable.activity_groupinvite_item_basketry);
            } else {
                presenter.selectAll();
                checkImage.setImageResource(R.drawable.activity_groupinvite_item_check);
                checkImage.setTag(true);
            }
            // Selection lives on the presenter's user objects, so the rows only show the new check
            // marks after the adapter is told to redraw.
            adapter.notifyDataSetChanged();
            // The invite button looks active only while at least one user is selected.
            if (presenter.hasSelected()) {
                inviteText.setBackgroundResource(R.drawable.selector_button_maincolor);
            } else {
                inviteText.setBackgroundResource(R.drawable.shape_button_maincolor_pressed);
            }

        } else if (id == R.id.btn_top_right || id == R.id.iv_top_right || id == R.id.view_top_right || id == R.id.view_top_left) {  //右上角取消
            finish();
        } else if (id == R.id.txt_search) {  //搜索
            String key = searchEdit.getText().toString();
            // An empty search box is ignored, so there is no request and no progress display;
            // clearing is handled by the clear button instead.
            if (!TextUtils.isEmpty(key)) {
                startRequestData();
                presenter.searchUsers(key);
            }
        } else if (id == R.id.imgView_clear) {
            // Clearing resets only the stored key and the text box and does not reload, so the
            // next pull-down fetches the unfiltered list.
            presenter.setSearchKey("");
            searchEdit.setText("");
        }
    }

    //下拉刷新
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down re-runs the search with the key the presenter holds, so a refresh keeps
            // the current filter.
            presenter.searchUsers(presenter.getSearchKey());
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up asks the presenter for the next page of the same list.
            presenter.loadMore();
        }
    };

    /**
     * Reads the presenter's user list on every call and keeps no copy of its own, so any change to
     * that list must be followed by notifyDataSetChanged.
     */
    public class InviteAdapter extends BaseAdapter implements View.OnClickListener {
        private Context context;
        private LayoutInflater inflater;

        public InviteAdapter(Context c) {
            this.context = c;
            this.inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return presenter.getUsers().size();
        }

        @Override
        public Object getItem(int position) {
            return presenter.getUsers().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserSimpleB user = presenter.getUsers().get(position);
            ViewHolder2 viewHolder2;
            // A recycled row is reused only if it carries a holder in its plain tag; otherwise a
            // new row is inflated and given one.
            if (convertView != null && convertView.getTag() != null) {
                viewHolder2 = (ViewHolder2) convertView.getTag();
            } else {
                viewHolder2 = new ViewHolder2();
                convertView = inflater.inflate(R.layout.activity_groupinvite_item, parent, false);
                convertView.setTag(null);
                viewHolder2.avatarImage = (ImageView) convertView.findViewById(R.id.imgView_avatar);
                viewHolder2.nameText = (TextView) convertView.findViewById(R.id.txt_name);
                viewHolder2.numberText = (TextView) convertView.findViewById(R.id.txt_number);
                viewHolder2.checkImage = (ImageView) convertView.findViewById(R.id.imgView_check);
                convertView.setTag(viewHolder2);
            }
            viewHolder2.nameText.setText(user.getNickname() + ""); //昵称
            // The default avatar is set first so that a recycled row never shows the previous
            // user's picture while a new one loads, or when this user has no avatar URL.
            viewHolder2.avatarImage.setImageResource(R.drawable.avatar_default_round);
            if (!TextUtils.isEmpty(user.getAvatar_small_url())) {
                imageLoader.displayImage(user.getAvatar_small_url(), viewHolder2.avatarImage); //头像
            }
            viewHolder2.numberText.setText(user.getMonologue() + ""); //独白
            if (user.isSeletor()) {  //选中
                viewHolder2.checkImage.setImageResource(R.drawable.activity_groupinvite_item_check);
            } else {  //不选中
                viewHolder2.checkImage.setImageResource(R.drawable.activity_groupinvite_item_basketry);
            }
            // The keyed tags bind the current user and its check icon to the row, so the one
            // shared click handler can act on the right user without a position lookup; they sit
            // beside the holder in the plain tag.
            convertView.setTag(R.layout.activity_groupinvite_item, user);
            convertView.setTag(R.id.imgView_check, viewHolder2.checkImage);
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.imgView_avatar) {
                showToast("去用户资料");
            } else {
                // The user comes from the keyed tag set in getView; a view without that tag yields
                // null and the click is ignored.
                UserSimpleB user = (UserSimpleB) v.getTag(R.layout.activity_groupinvite_item);
                if (user != null) {
                    ImageView imageView = (ImageView) v.getTag(R.id.imgView_check);
                    // Unchecking any row means not all users are selected, so the select-all
                    // toggle is reset to unchecked. The invite button stays active only if another
                    // user is still selected.
                    if (user.isSeletor()) {  //是选中的  取消选中
                        if (imageView != null) {
                            imageView.setImageResource(R.drawable.activity_groupinvite_item_basketry);
                        }
                        user.setSeletor(false);
                        checkImage.setTag(false);
                        checkImage.setImageResource(R.drawable.activity_groupinvite_item_basketry);
                        if (presenter.hasSelected()) {
                            inviteText.setBackgroundResource(R.drawable.selector_button_maincolor);
                        } else {
                            inviteText.setBackgroundResource(R.drawable.shape_button_maincolor_pressed);
                        }
                    } else {  //选中
                        if (imageView != null) {
                            imageView.setImageResource(R.drawable.activity_groupinvite_item_check);
                        }
                        // Checking a row always leaves at least one selection, so the invite
                        // button is made active without asking the presenter. The select-all
                        // toggle is not updated, even when this row was the last one left
                        // unchecked.
                        user.setSeletor(true);
                        inviteText.setBackgroundResource(R.drawable.selector_button_maincolor);
                    }
                }
            }
        }

        private class ViewHolder2 {
            private ImageView avatarImage;
            private TextView nameText;
            private TextView numberText;
            private ImageView checkImage;
        }
    }

    @Override
    public void showGroupNotice(GroupChatP chatP) {
        // With no users, the empty tips appear and the invite button is disabled.
        if (presenter.getUsers().size() <= 0) {
            showEmptyTips();
        } else {
            hideEmptyTips();
        }
        adapter.notifyDataSetChanged();
    }

    private void showEmptyTips() {
        findViewById(R.id.txt_tips).setVisibility(View.VISIBLE);

        findViewById(R.id.mgView_tips).setVisibility(View.VISIBLE);

        inviteText.setEnabled(false);
    }

    private void hideEmptyTips() {
        findViewById(R.id.txt_tips).setVisibility(View.GONE);
        findViewById(R.id.mgView_tips).setVisibility(View.GONE);
        inviteText.setEnabled(true);
    }


    @Override
    public void refresh() {
        // Disabling the button stops a second invite during the 222 ms before the screen closes.
        inviteText.setEnabled(false);
        presenter.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 222);
    }
}

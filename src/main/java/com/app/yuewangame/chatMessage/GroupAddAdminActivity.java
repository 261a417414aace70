/*
 * Shows a group's members in a pull-to-refresh list and lets the user pick one to make a group
 * admin. The group passed in as the screen parameter goes to GroupMemberPresenter, which runs the
 * searches and paging and holds both the member list and the current keyword. The adapter keeps no
 * copy and reads that list directly. Searches start from the initial load, the search button and
 * pull-down refresh, while pull-up loads more. Results arrive through showGroupChat, which toggles
 * the empty tips and redraws the list. Tapping a row asks the presenter to add that member as
 * manager, and updateGroupChat then closes the screen with RESULT_OK.
 */
package com.app.yuewangame.chatMessage;

import android.app.Activity;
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
import com.app.base.ImageLoader;
import com.app.base.BasePresenter;
import com.app.model.protocol.GroupChatP;
import com.app.model.protocol.bean.GroupChatB;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.yuewangame.chatMessage.presenter.GroupMemberPresenter;
import com.app.yuewangame.chatMessage.view.GroupChatView;
import com.app.yy.message.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class GroupAddAdminActivity extends YWBaseActivity implements View.OnClickListener, GroupChatView {

    /**
     * Stays null until getPresenter first runs. Every other use in this class reads the field
     * directly, so getPresenter must have been called before onCreateContent reaches setGroupChat.
     */
    private GroupMemberPresenter presenter = null;
    private PullToRefreshListView refreshList;
    private EditText searchInput;
    private ListView listView;
    private ImageLoader imageLoader = new ImageLoader(-1);
    private AdminAdapter adapter;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_groupsearch);
        super.onCreateContent(savedInstanceState);

        // The group whose members are listed. It is handed to the presenter so that its searches
        // and manager calls apply to this group.
        GroupChatB param = (GroupChatB)getParam();
        if(param == null){
            finish();
        }
        presenter.setGroupChat(param);

        refreshList = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView = refreshList.getRefreshableView();
        // The adapter holds no data of its own and calls presenter.getMembers() on every count,
        // item and bind request.
        adapter = new AdminAdapter(getActivity());
        listView.setAdapter(adapter);

        searchInput = (EditText) findViewById(R.id.edt_search);

        // The shared search layout is relabelled here for member search: a nickname hint, a "group
        // members" header and a "no group members" empty message.
        searchInput.setHint("请输入群成员昵称");
        ((TextView)findViewById(R.id.txt_head)).setText("群成员");

        ((TextView)findViewById(R.id.txt_tips)).setText("无群成员");
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        setTitle("添加管理员");
        setLeftPic(R.drawable.icon_return_arrow,this);

        refreshList.setOnRefreshListener(refreshListener);
        findViewById(R.id.txt_search).setOnClickListener(this);
        findViewById(R.id.imgView_clear).setOnClickListener(this);

        // Loads the first page with an empty keyword as soon as the screen's actions are wired.
        presenter.search("");
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Stops the pull-to-refresh indicator after every request, whether it came from a pull,
        // the search button or the initial load.
        refreshList.onRefreshComplete();
    }

    @Override
    protected BasePresenter getPresenter() {
        if(presenter == null){
            presenter = new GroupMemberPresenter(this);
        }
        return presenter;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Any of the top-bar ids closes the screen without a result.
        if (id == R.id.btn_top_right || id == R.id.iv_top_right || id == R.id.view_top_right || id == R.id.view_top_left) {
            finish();
        }else if (id == R.id.txt_search) {
            String keyword = searchInput.getText().toString();
            // An empty box sends nothing. Otherwise startRequestData runs before the search,
            // pairing with requestDataFinish above.
            if (!TextUtils.isEmpty(keyword)) {
                startRequestData();
                presenter.search(keyword);
            }
        }else if (id == R.id.imgView_clear) {
            // Clearing resets the stored keyword and the box but sends no request. The list keeps
            // its last results until the next search, and a pull-down refresh after this uses the
            // empty keyword.
            presenter.setKeyword("");
            searchInput.setText("");
        }
    }

    /**
     * The empty-state text and image are always shown or hidden together.
     */
    private void showEmptyTips(){
        findViewById(R.id.txt_tips).setVisibility(View.VISIBLE);
        findViewById(R.id.mgView_tips).setVisibility(View.VISIBLE);
    }

    private void hideEmptyTips(){
        findViewById(R.id.txt_tips).setVisibility(View.GONE);
        findViewById(R.id.mgView_tips).setVisibility(View.GONE);
    }


    /**
     * Binds each member to a row and acts as the click listener for every row it builds.
     */
    public class AdminAdapter extends BaseAdapter implements View.OnClickListener {
        private LayoutInflater inflater;
        private Context context;

        public AdminAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return presenter.getMembers().size();
        }

        @Override
        public Object getItem(int position) {
            return presenter.getMembers().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it refers to a different member once the list is
            // reloaded or filtered.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder2 holder;
            UserSimpleB p = (UserSimpleB) presenter.getMembers().get(position);
            // Reuses a recycled row only if it already carries a holder; otherwise it inflates a
            // new row and caches its child views.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder2) convertView.getTag();
            } else {
                holder = new ViewHolder2();
                convertView = inflater.inflate(R.layout.activity_groupsearch_item, parent, false);
                convertView.setTag(null);

                holder.avatarView =  (ImageView) convertView.findViewById(R.id.imgView_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
                holder.numberView = (TextView) convertView.findViewById(R.id.txt_number);
                holder.addView = (TextView) convertView.findViewById(R.id.txt_add);

                convertView.setTag(holder);
            }

            // The add label stays hidden because the whole row acts as the button.
            holder.addView.setVisibility(View.GONE);
            // The string concatenation shows the text "null" for a null nickname instead of
            // throwing.
            holder.nameView.setText("" + p.getNickname());
            // The default avatar is set first so that a recycled row never keeps the previous
            // member's picture when this member has no small avatar URL.
            holder.avatarView.setImageResource(R.drawable.avatar_default_round);

            if(!TextUtils.isEmpty(p.getAvatar_small_url())){
                imageLoader.displayImage(p.getAvatar_small_url(), holder.avatarView);
            }
            // Shows the uid in brackets, e.g. uid 1024 becomes "(1024)".
            holder.numberView.setText("("+p.getUid()+")");
            // the member is kept under a keyed tag so the holder tag stays intact
            convertView.setTag(R.layout.activity_groupinvite_item, p);
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.imgView_avatar) {
                showToast("去用户资料");
            } else {
                // Reads the member stored under the keyed tag. The request sends getId() as a
                // string, not the uid shown in the row.
                UserSimpleB p = (UserSimpleB) v.getTag(R.layout.activity_groupinvite_item);
                if (p != null) {
                    presenter.addManager(""+p.getId());
                }
            }
        }

        private class ViewHolder2 {
            private ImageView avatarView;
            private TextView nameView,numberView,addView;
        }
    }

    /**
     * Pull-down repeats the search with the presenter's stored keyword, and pull-up asks the
     * presenter for the next page.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            presenter.search(presenter.getKeyword());
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            presenter.loadMore();
        }
    };

    @Override
    public void showGroupChat(GroupChatP p) {
        // Decides on the presenter's list, not on p. For example, 0 members shows the empty tips
        // and 3 members hides them, and the list is redrawn either way.
        if(presenter.getMembers().size() <= 0){
            showEmptyTips();
        }else{
            hideEmptyTips();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateGroupChat(GroupChatP p) {
        // Closes with RESULT_OK so that a caller that started this screen for a result can tell a
        // manager was added.
        setResult(Activity.RESULT_OK);
        finish();
    }
}

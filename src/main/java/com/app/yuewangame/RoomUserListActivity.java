/*
 * Lists the users of a live room in a pull-to-refresh list and lets the user search them by
 * keyword. The adapter drives loading through the presenter, and results come back in
 * onUsersLoaded. When room_src is 0 the list shows every user and marks the adapter as admin if
 * the current user has role 5 or 10. Otherwise it lists users to bring onto a seat: roles 0 and
 * 20, plus role 10 except the current user. Search state (keyword, searching) is set by the search
 * button, cleared by the close button and by either pull gesture, and reset once results arrive.
 * getRoomId, getSeatId and getKeyword expose the form values and the keyword through
 * RoomUserListView.
 */
package com.app.yuewangame;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.form.UserForm;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.LiveRoomInfoP;
import com.app.model.protocol.LiveUserP;
import com.app.model.protocol.bean.AgroaMsg;
import com.app.model.protocol.bean.LiveSeatB;
import com.app.model.protocol.bean.LiveUserB;
import com.app.util.LogUtil;
import com.app.yuewangame.adapter.RoomUserAdapter;
import com.app.yuewangame.iview.RoomUserListView;
import com.app.yuewangame.presenter.RoomUserListPresenter;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.io.agoralib.AgoraHelper;
import com.umeng.analytics.MobclickAgent;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间用户列表详情页面
 */
public class RoomUserListActivity extends YWBaseActivity implements View.OnClickListener, RoomUserListView {
    private RoomUserAdapter adapter;
    private PullToRefreshListView listView;
    private RoomUserListPresenter presenter;
    private TextView emptyText; //空View
    private ImageView searchIcon;//搜索图标
    private EditText searchEdit;//搜索输入框
    private TextView searchButton;//搜索按钮
    private ImageView searchCloseButton;//关闭搜索图标
    /**
     * Rebuilt on every load when room_src is not 0, holding only the users that pass the seat
     * filter.
     */
    private LiveUserP filteredUsers = null;
    /**
     * True between a search with a non-empty keyword and the next onUsersLoaded, which makes that
     * load replace the list instead of adding to it.
     */
    private boolean searching;
    private String keyword;


    private int userId;
    private int roomSrc;         //直播间类型
    private int roomId;          //当前直播间id
    private int seatId;
    private String channelName;
    private List<Integer> managerIds= new ArrayList<>();

    //初始化
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_roomuserlist);
        super.onCreateContent(savedInstanceState);
        initViews();
        initTitleAndRefresh();
    }


    //初始化所有控件
    private void initViews() {
        if (this.getParam() != null) {
            UserForm form = (UserForm) this.getParam();
            roomId  = form.room_id;
            userId  = form.user_id;
            roomSrc = form.room_src;
            channelName = form.channel_name;
            seatId = form.seat_id;
            // managerArray may be null, in which case managerIds stays empty.
            if(form.managerArray!=null) managerIds.addAll(form.managerArray);
        }

        emptyText = (TextView) findViewById(R.id.txt_null_persol);
        listView = (PullToRefreshListView) findViewById(R.id.prl_room_user);

        /*搜索*/
        searchIcon = (ImageView) findViewById(R.id.img_search);
        searchCloseButton = (ImageView) findViewById(R.id.img_search_close);
        searchCloseButton.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchButton = (TextView) findViewById(R.id.tv_search);
        searchButton.setOnClickListener(this);
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The icon is hidden once the input gains focus and is not shown again when
                    // focus is lost.
                    searchIcon.setVisibility(View.GONE);
                }
            }
        });


        //检索用户在房间内角色、增加管理员标识
        adapter = new RoomUserAdapter(this, listView.getRefreshableView(), presenter,roomSrc);
        // BOTH enables pull-down refresh and pull-up load more, handled in initTitleAndRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setAdapter(adapter);
        adapter.refreshData();
    }


    //标题、返回键
    private void initTitleAndRefresh() {
        // room_src 0 is the plain room user list; any other value is the bring-user-onto-seat
        // mode, which also filters users in onUsersLoaded.
        if (roomSrc == 0) {
            setTitle("房间用户人数");
            MobclickAgent.onEvent(this, "chatroom_online");
        } else {
            setTitle("抱用户上麦");
            MobclickAgent.onEvent(this, "byuser_online");
        }
        setLeftPic(com.app.hx.R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Either pull clears the search first, so the reload covers all users rather than
                // the last keyword.
                searchEdit.setText("");
                keyword = "";
                searching = false;
                adapter.refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                searchEdit.setText("");
                keyword = "";
                searching = false;
                adapter.loadMoreData();
            }
        });
    }

    @Override
    protected BasePresenter getPresenter() {
        // Created on first call and reused afterwards, so the adapter and the base class share one
        // presenter.
        if (presenter == null) {
            presenter = new RoomUserListPresenter(this);
        }
        return presenter;
    }

    @Override
    public void onUsersLoaded(LiveUserP result) {
        if (searching) {//直接刷新
            // A search result replaces the list; a plain load is handed to setData with searching
            // false.
            adapter.clearData();
            if(result.getUsers().size()==0)showToast("暂无用户");
        }
        if (roomSrc == 0) {
            //加入管理员标识,当前用户设置为房主标识
            for (LiveUserB user : result.getUsers()) {
                if (user.getId() == this.userId) {
                    // Only the current user's own entry decides admin mode; roles 5 and 10 both
                    // count.
                    if (user.getUser_role() == 5||user.getUser_role()==10) {
                        adapter.setAdmin(true);
                    }
                }
            }
            adapter.setData(result, searching);
        } else {
            if (filteredUsers!= null) filteredUsers = null;
            filteredUsers = new LiveUserP();
            List<LiveUserB> infos = new ArrayList<LiveUserB>();
            for (LiveUserB user : result.getUsers()) {
                // Example: for users with roles 0, 5, 10 (the current user), 10 (someone else) and
                // 20, the list keeps 0, the other 10 and 20.
                if (user.getUser_role() == 0 || user.getUser_role() == 20 || (user.getId() != userId&&user.getUser_role() == 10)) {
                    infos.add(user);

                }
            }
            if (infos.size() > 0) {
                filteredUsers.setUsers(infos);
                adapter.setData(filteredUsers, searching);
                emptyText.setVisibility(View.GONE);
            } else {
                filteredUsers.setUsers(infos);
                adapter.setData(filteredUsers, searching);
                // An empty filtered list is still handed to the adapter so old rows are replaced,
                // and the empty text is shown.
                emptyText.setVisibility(View.VISIBLE);
            }
        }
        listView.onRefreshComplete();
        searchButton.setEnabled(true);
        // Search mode ends with each result, so the next load without a new search is a plain
        // load.
        searching = false;
    }

    @Override
    public int getRoomId() {
        return roomId;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_search_close:
                searchEdit.setText("");
                keyword = "";
                searching = false;
                adapter.refreshData();
                break;
            case R.id.tv_search:
                LogUtil.log("XX测试","参数:"+searchEdit.getText().toString());
                keyword = searchEdit.getText().toString();
                // An empty keyword turns this into a plain reload of all users.
                if (!TextUtils.isEmpty(keyword)) {
                    searching = true;
                } else {
                    searching = false;
                }
                // The button stays disabled until onUsersLoaded, requestDataFinish or
                // requestDataFail enables it again.
                searchButton.setEnabled(false);
                adapter.refreshData();
                break;
        }
    }

    @Override
    public void leaveRoom(LiveRoomInfoP liveRoomInfoP, int receive_uid,int position) {
        AgroaMsg msg = new AgroaMsg();
        msg.action = AgroaMsg.ActionType.LEAVEROOM.getVelue();
        msg.receive_uid = receive_uid;
        // The LEAVEROOM message names receive_uid and goes to the channel of the given room info,
        // then the list reloads.
        AgoraHelper.getInstance(this).sendChannelMessage(liveRoomInfoP.getChannel_name(), new Gson().toJson(msg));
        adapter.refreshData();
        requestDataFinish();
    }

    /**
     * 麦位变更通知
     */
    @Override
    public void onSeatModified(LiveSeatB seatInfo) {
        AgroaMsg msg = new AgroaMsg();
        msg.action = AgroaMsg.ActionType.MODIFYRSEAT.getVelue();
        msg.seatInfo = seatInfo;
        // The seat change is broadcast on the channel name from the form, and the activity closes
        // after sending.
        AgoraHelper.getInstance(this).sendChannelMessage(channelName, new Gson().toJson(msg));
        finish();
    }


    @Override
    public void requestDataFinish() {
        listView.onRefreshComplete();
        searchButton.setEnabled(true);
    }

    @Override
    public void requestDataFail(String message) {
        showToast(message);
        searchButton.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs the same event name as on opening, chosen by room_src.
        if (roomSrc == 0) {
            MobclickAgent.onEvent(this, "chatroom_online");
        } else {
            MobclickAgent.onEvent(this, "byuser_online");
        }
    }

    @Override
    public int getSeatId() {
        return seatId;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }
}

/*
 * Shows the managers of the room given by the UserForm parameter in a swipe list whose rows each
 * offer a "移除" action, with an empty layout when there are none. onResume calls loadManagers,
 * which asks the presenter to query managers; the presenter answers through onManagersLoaded,
 * which refills the shared managers list in place, sorts it and switches between the list and the
 * empty layout. A swipe removal records selectedUserId and calls the presenter, whose
 * removeManager callback broadcasts a ROOMADMIN message with adminActionType 0 on the Agora signal
 * channel and queries again. onAdminAdded broadcasts adminActionType 1 and queries again in the
 * same way.
 */
package com.app.yuewangame;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.form.UserForm;
import com.app.model.protocol.RManagerP;
import com.app.model.protocol.bean.AgroaMsg;
import com.app.model.protocol.bean.RManagerB;
import com.app.yuewangame.adapter.RoomManagerAdapter;
import com.app.yuewangame.iview.RoomManagerView;
import com.app.yuewangame.chatMessage.widget.SwipeMenu;
import com.app.yuewangame.chatMessage.widget.SwipeMenuItem;
import com.app.yuewangame.chatMessage.widget.SwipeMenuListView;
import com.app.yuewangame.chatMessage.widget.SwipeMenuCreator;
import com.app.yuewangame.presenter.RoomManagerPresenter;
import com.google.gson.Gson;
import com.io.agoralib.AgoraHelper;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RoomManagerActivity extends YWBaseActivity implements RoomManagerView {
    LinearLayout emptyLayout;
    SwipeMenuListView menuListView;
    Button addButton;
    /**
     * The adapter is built on this list object, so reloads clear and refill it rather than
     * assigning a new list.
     */
    List<RManagerB> managers = new ArrayList<>();
    TextView contentText;
    RoomManagerPresenter presenter;
    RoomManagerAdapter adapter;
    UserForm form;
    /**
     * Holds the user id of the last swiped row, so the removeManager callback can name that user
     * in its broadcast.
     */
    private int selectedUserId = 0;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The layout is set before the base setup, and initViews runs last because it looks up
        // views from this layout and uses txtTitle from the base class.
        setContentView(R.layout.activity_roommanager);
        super.onCreateContent(savedInstanceState);
        initViews();

    }

    /**
     * 查询管理员
     */
    private void loadManagers() {
        // Without a form or with room_id 0 there is no room to query, so the list keeps its
        // current contents.
        if (form == null) return;
        if (form.room_id == 0) return;
        presenter.queryManagers(form.room_id);
    }

    private void initViews() {
        txtTitle.setText("管理员");
        // form.room_id is read a few lines below, so this activity needs a non-null UserForm
        // parameter.
        form = (UserForm) getParam();
        presenter = new RoomManagerPresenter(this);
        managers = new ArrayList<>();
        emptyLayout = (LinearLayout) findViewById(R.id.ll_room_manager);
        menuListView = (SwipeMenuListView) findViewById(R.id.listview_room_manger);
        addButton = (Button) findViewById(R.id.btn_add_manager);
        contentText = (TextView) findViewById(R.id.txt_room_manager_content);

        adapter = new RoomManagerAdapter(managers, this, presenter, form.room_id);
        menuListView.setAdapter(adapter);


        SpannableStringBuilder stringBuilder= new SpannableStringBuilder("您还没有“添加”管理员哦～");
        // Indices 5 to 7 (end exclusive) cover the two characters 添加 inside the quotes, so only
        // that word is drawn in the accent pink.
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#F45189")), 5, 7,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(stringBuilder);

        // create the menu
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#F45189")));
                // set item width
                deleteItem.setWidth(dipToPx(90));
                // set item title

                deleteItem.setTitle("移除");
                // set item title fontsize
                deleteItem.setTitleSize(16);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        menuListView.setMenuCreator(creator);
    }

    private void sortManagers(){
        // Orders managers by ascending user id; for ids 30 and 12 the list becomes 12, 30.
        Comparator comparator = new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareManagers((RManagerB) lhs, (RManagerB) rhs);
            }

            public int compareManagers(RManagerB r1, RManagerB r2) {
                if (r1.getUser_id() > r2.getUser_id()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        };
        Collections.sort(managers, comparator);
    }


    private int dipToPx(int dip) {
        // applyDimension multiplies by the display density, and the int cast drops any fraction,
        // so 90dp at density 1.5 gives 135 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        setLeftPic(com.app.hx.R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setRightText("添加", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar button and the in-page add button both open the add screen with
                // the same form.
                goTo(AddRoomManagerActivity.class, form);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTo(AddRoomManagerActivity.class, form);

            }
        });

        menuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The presenter does the removal; the managers list itself changes only when
                // onManagersLoaded runs after the follow-up query.
                presenter.removeManager(form.room_id, managers.get(position).getUser_id());
                selectedUserId = managers.get(position).getUser_id();
                // Visibility here follows the list size as it is at the time of the swipe.
                if (managers.size() == 0) {
                    menuListView.setVisibility(View.GONE);
                    showEmptyView(R.drawable.img_empty_manager, "您还没有添加管理员哦");
                    addButton.setVisibility(View.VISIBLE);
                } else {
                    menuListView.setVisibility(View.VISIBLE);
                    hideEmptyView();
                    addButton.setVisibility(View.GONE);

                }
                return false;
            }
        });
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onManagersLoaded(RManagerP result) {
        //直接刷新
        if (adapter != null) adapter.release();
        // Clearing and refilling in place keeps the adapter on the same list; a null manager list
        // from the result leaves it empty, which shows the empty layout.
        if(managers!=null) managers.clear();
        if(result.getManagers()!=null)managers.addAll(result.getManagers());
        sortManagers();
        if (managers.size() > 0) {//更新管理员
            menuListView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            // The adapter is only notified when rows exist; the empty case just hides the list.
            adapter.notifyDataSetChanged();
        } else {
            menuListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying on every resume also refreshes the list after returning from the add screen.
        loadManagers();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The adapter is released on stop and again before each reload in onManagersLoaded.
        if (adapter != null) adapter.release();
    }

    /**
     * 移除管理员回调
     */
    @Override
    public void removeManager(RManagerB admin) {
        //发送个人通知
        AgroaMsg msg = new AgroaMsg();
        msg.action = AgroaMsg.ActionType.ROOMADMIN.getVelue();
        msg.user_id = selectedUserId;
        msg.adminActionType = 0;
        msg.admin = admin;
        // The message goes as JSON on the signal channel that AgoraHelper reports, carrying the
        // removed admin object and the swiped user id.
        AgoraHelper.getInstance(this).sendChannelMessage(AgoraHelper.getInstance(this).getSignalChannel(), new Gson().toJson(msg));

        // Re-querying after the broadcast reloads the list without the removed manager.
        presenter.queryManagers(form.room_id);
    }

    /**
     * 新增管理员
     */
    @Override
    public void onAdminAdded() {

        AgroaMsg msg = new AgroaMsg();
        msg.action = AgroaMsg.ActionType.ROOMADMIN.getVelue();
        msg.user_id = selectedUserId;
        msg.adminActionType = 1;
        AgoraHelper.getInstance(this).sendChannelMessage(AgoraHelper.getInstance(this).getSignalChannel(), new Gson().toJson(msg));

        setRightText("添加", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到添加管理员界面
                goToForResult(AddRoomManagerActivity.class,form,1);
            }
        });
        //添加成功后刷新列表
        presenter.queryManagers(form.room_id);
    }
}

/*
 * Lists the gifts held by AgChannelMsgManager, newest timer first, and opens the sender's details
 * page when a row is tapped. With an empty list no adapter or layout manager is set, so the
 * recycler stays blank. Sorting reorders whatever list object the manager's getter returns.
 */
package com.app.yuewangame;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.activity.YWBaseActivity;
import com.app.form.UserForm;
import com.app.model.AgChannelMsgManager;
import com.app.model.protocol.bean.GiftNotifyB;
import com.app.yuewangame.adapter.GiftListAdapter;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RoomGiftActivity extends YWBaseActivity {

    private RecyclerView giftRecycler;

    private GiftListAdapter adapter;

    private List<GiftNotifyB> giftList = new ArrayList<>();


    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setTransparentStatusbar();
        setContentView(R.layout.activity_roomgift);
        super.onCreateContent(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setTitle("房间礼物列表");
        setLeftPic(com.app.hx.R.drawable.icon_back_color_red, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        giftList = AgChannelMsgManager.getInstance().getmGiftList();
        giftRecycler = (RecyclerView) findViewById(R.id.recy_list_gift);
        // An empty list skips sorting and all recycler setup.
        if (giftList.size() > 0) {
            sortGifts();
            adapter = new GiftListAdapter(RoomGiftActivity.this, giftList);
            giftRecycler.setLayoutManager(new LinearLayoutManager(RoomGiftActivity.this));
            giftRecycler.setItemAnimator(new DefaultItemAnimator());
            giftRecycler.setAdapter(adapter);
            adapter.setOnGiftClickListener(new GiftListAdapter.OnGiftClickListener() {
                @Override
                public void onUserClick(int user_id) {
                    UserForm userForm = new UserForm();
                    userForm.user_id = user_id;
                    // Passes only user_id in a fresh UserForm, then closes the gift list.
                    goTo(DetailsActivity.class, userForm);
                    finish();
                }
            });
        }
    }

    private void sortGifts() {
        Collections.sort(giftList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByTimer((GiftNotifyB) lhs, (GiftNotifyB) rhs);
            }

            public int compareByTimer(GiftNotifyB lhs, GiftNotifyB rhs) {
                int l = (int) lhs.getTimer();
                int r = (int) rhs.getTimer();
                // Sorts in descending order. With timers 100 (lhs) and 250 (rhs) it returns 150,
                // so rhs comes first. Both values are cast to int before subtracting.
                return  r-l;
            }
        });
    }
}

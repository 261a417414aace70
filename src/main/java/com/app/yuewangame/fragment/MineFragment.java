/*
 * Shows the user's profile and a grid of account features. Profile data is requested from the
 * presenter when the views are found and again on every resume. onUserDetailLoaded then refills
 * the screen from the detail held by UserManager, not from the object it receives. Grid positions
 * 0 to 6 are fixed indexes that open web pages or activities. An activity result with request code
 * 1314 stops audio, resets a stored flag, binds the returned sid through the web controller and
 * finishes the host activity.
 */
package com.app.yuewangame.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.BaseFragment;
import com.app.hx.R;
import com.app.controller.web.UserManager;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.UserDetailP;
import com.app.service.AudioPlayManager;
import com.app.util.SharedPrefs;
import com.app.widget.CircleImageView;
import com.app.widget.NoScrollGridView;
import com.app.yuewangame.AutoActivity;
import com.app.yuewangame.DetailsActivity;
import com.app.yuewangame.MakeMoneyActivity;
import com.app.yuewangame.SettingActivity;
import com.app.yuewangame.adapter.MineMenuAdapter;
import com.app.yuewangame.iview.MineView;
import com.app.yuewangame.presenter.MinePresenter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 描述：我的
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, MineView {

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView detailView;
    private TextView idView;
    private TextView areaView;
    private ImageView gradeView;
    private NoScrollGridView menuGrid;
    private MinePresenter presenter;
    private MineMenuAdapter menuAdapter;
    /**
     * Its default image is the round default avatar; refreshUserInfo passes a different default
     * image when it displays the avatar.
     */
    private ImageLoader avatarOptions = new ImageLoader(R.drawable.avatar_default_round);

    private String sid = "";

    /**
     * Creates the presenter on the first call and returns that same instance afterwards.
     */
    @Override
    protected BasePresenter createPresenter() {
        if (presenter == null) {
            presenter = new MinePresenter(this);
        }
        return presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.yougeng.main.R.layout.fragment_mine, container, false);
        findViews(view);
        setupListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.loadUserInfo();
    }

    private void setupListeners() {
        detailView.setOnClickListener(MineFragment.this);
        avatarView.setOnClickListener(MineFragment.this);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {//账户
                    HashMap<String,String> maps=new HashMap<>();
                   MobclickAgent.onEvent(getActivity(),"10025" ,maps);
                    presenter.getControllerProvider().getWebController().openUrl("/m/users/account", true);

                } else if (position == 1) {//赚钻石
                    openActivity(MakeMoneyActivity.class);
                } else if (position == 2) {//收益
                    presenter.getControllerProvider().getWebController().openUrl("/m/gift_orders", true);
                } else if (position == 3) {//座驾
                    openActivity(AutoActivity.class);
                } else if (position == 4) {//公会
                    HashMap<String, String> maps = new HashMap<>();
                    MobclickAgent.onEvent(getActivity(), "10025", maps);
                    presenter.getControllerProvider().getWebController().openUrl("/m/unions", true);
                } else if (position == 5) {//实名认证
                    presenter.getControllerProvider().getWebController().openUrl("m/id_card_auths", true);
                } else if (position == 6) {//设置
                    openActivity(SettingActivity.class);
                }
            }
        });
    }

    /**
     * Finds the profile views, requests user data and attaches the menu adapter; onResume requests
     * the data again.
     */
    private void findViews(View view) {
        avatarView = (CircleImageView) view.findViewById(com.yougeng.main.R.id.img_mine_photo);
        nameView = (TextView) view.findViewById(com.yougeng.main.R.id.txt_mine_name);
        idView = (TextView) view.findViewById(com.yougeng.main.R.id.txt_mine_id);
        areaView = (TextView) view.findViewById(com.yougeng.main.R.id.txt_mine_area);
        detailView = (TextView) view.findViewById(com.yougeng.main.R.id.txt_mine_detail);
        menuGrid = (NoScrollGridView) view.findViewById(com.yougeng.main.R.id.lst_mine_menu);
        gradeView = (ImageView) view.findViewById(com.yougeng.main.R.id.img_details_grades);
        //绑定数据
        presenter.loadUserInfo();
        menuAdapter = new MineMenuAdapter(getActivity());
        menuGrid.setAdapter(menuAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.yougeng.main.R.id.txt_mine_detail:
                openActivity(DetailsActivity.class);
                break;
            case com.yougeng.main.R.id.img_mine_photo:
                openActivity(DetailsActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Left empty with no super call, so finishing a request changes nothing on this screen.
     */
    @Override
    public void requestDataFinish() {

    }

    @Override
    public void requestDataFail(String message) {
        showToast(message);
    }

    /**
     * The loaded object is not read here; refreshUserInfo uses the copy cached in UserManager.
     */
    @Override
    public void onUserDetailLoaded(UserDetailP userDetail) {
        refreshUserInfo();
    }

    /**
     * 刷新用户信息
     */
    public void refreshUserInfo() {
        // If no detail is cached, nothing is updated. An empty nickname or city keeps the text the
        // view already shows, while the id is always overwritten.
        UserDetailP userDetailP = UserManager.getInstance().getUserDetail();
        if (userDetailP != null) {
            //头像
            avatarOptions.display(userDetailP.getAvatar_url(), avatarView, com.yougeng.main.R.drawable.img_default_photo);
            //昵称
            if (!TextUtils.isEmpty(userDetailP.getNickname())) {
                nameView.setText(userDetailP.getNickname());
            }
            //ID
            idView.setText("" + userDetailP.getUid());
            //城市名
            if (!TextUtils.isEmpty(userDetailP.getCity_name())) {
                areaView.setText(userDetailP.getCity_name());
            }

            // A non-empty segment shows the grade icon that getSegmentIcon resolves from it; an
            // empty one hides the icon.
            if (!TextUtils.isEmpty(userDetailP.getSegment())) {
                gradeView.setVisibility(View.VISIBLE);
                gradeView.setImageResource(getSegmentIcon(userDetailP.getSegment()));
            } else {
                gradeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only on request code 1314 with non-null data. It reads sid from the data, stops
     * playback, sets third_auth to false only when that key already exists, binds the sid with an
     * empty second argument and closes the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1314 && data != null) {
            String sid = data.getStringExtra("sid");
            // 停止音乐播放
            AudioPlayManager.instance().stop();
            if (SharedPrefs.getInstance().contains("third_auth")) {
                SharedPrefs.getInstance().put("third_auth", false);
            }
            this.presenter.getControllerProvider().getWebController().bindAuth(sid, "");
            getActivity().finish();
        }
    }

    /**
     * 根据userdetailb的segment得到对应的段位图标
     */
    public int getSegmentIcon(String segment) {
        // Uses reflection to find a static field in that R.drawable class whose name equals the
        // segment, and returns its resource id. If no field has that name, or any other exception
        // occurs, the trace is printed and a fixed drawable from com.app.hx.R is returned.
        Class<com.app.yy.yuewangame.R.drawable> drawableClass = com.app.yy.yuewangame.R.drawable.class;
        com.app.yy.yuewangame.R.drawable drawable = new com.app.yy.yuewangame.R.drawable();
        try {
            int resId = drawableClass.getField(segment).getInt(drawable);
            return resId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return R.drawable.abc_btn_switch_to_on_mtrl_00001;
    }
}

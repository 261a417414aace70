/*
 * Shows the gold-coin screen. On every resume the presenter reloads sign-in data, and
 * showSignInResult draws the total, the sign-in button, the phone-binding row, the daily message
 * and the task list. Signing in goes through a treasure-box dialog: showTreasureBoxTip shows it,
 * picking a box calls the presenter's openBox, and openTreasureBox and closeTreasureBox animate
 * and dismiss it. Sharing a task goes through ShareManager, whose callback stores the work id in
 * shareType and reports to the presenter; onWorkCompleted then marks the task done. The signedIn
 * and phoneBound flags decide what the two buttons do when clicked.
 */
package com.app.yuewangame;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.form.UserForm;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.SignInResultP;
import com.app.model.protocol.bean.ShareDetailsP;
import com.app.model.protocol.bean.SignInResultB;
import com.app.util.LogUtil;
import com.app.utils.CommonUtils;
import com.app.widget.NoScrollListView;
import com.app.yuewangame.adapter.MoneyListAdapter;
import com.app.yuewangame.iview.MakeMoneyView;
import com.app.yuewangame.presenter.MakeMoneyPresenter;
import com.app.yuewangame.views.DialogTreasureBox;
import com.umeng.share.ShareResultCallback;
import com.umeng.share.ShareManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 赚金币
 */
public class MakeMoneyActivity extends YWBaseActivity implements View.OnClickListener,MakeMoneyView{

    private TextView everydayMessageText;
    private RelativeLayout bindLayout;
    private TextView totalMoneyText;
    private TextView signInButton;
    private TextView bindPhoneText;
    private TextView addMoneyText;
    private NoScrollListView listView;
    private MoneyListAdapter adapter;
    private MakeMoneyPresenter presenter;
    private List<SignInResultB> signInList = new ArrayList<>();
    /**
     * True once the server reports status 1 or a box is opened; while set, the sign-in button only
     * shows a toast.
     */
    private boolean signedIn;
    /**
     * Set by showSignInResult from the bind status; while true, the bind row does not open account
     * security.
     */
    private boolean phoneBound = false;
    /**
     * Last non-negative total from the server; onBalanceChanged shows this plus the new balance
     * without changing it.
     */
    private int totalGold = 0;
    /**
     * Work id from the most recent share callback, checked by onWorkCompleted.
     */
    private int shareType;
    private DialogTreasureBox.Builder treasureBoxBuilder;

    @Override
    public BasePresenter getPresenter() {
        return getMakeMoneyPresenter();
    }

    /**
     * 初始化宝箱
     */
    private void initTreasureBox() {
        // Built once and reused for every show. Any box choice, whichever index it has, makes the
        // same openBox request.
        treasureBoxBuilder = new DialogTreasureBox.Builder(this)
                .setOnBoxSelectedListener(new DialogTreasureBox.OnBoxSelectedListener() {
                    @Override
                    public void onBoxSelected(TextView textView, int which) {
                        presenter.openBox();
                    }
                });
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setTransparentStatusbar();
        setContentView(R.layout.activity_makemoney);
        // The box builder is created before any presenter callback can use it. Data loads in
        // onResume, not here, so it refreshes each time the screen returns, e.g. after binding a
        // phone.
        super.onCreateContent(savedInstanceState);
        initTreasureBox();
        initViews();
        initListeners();
    }

    public MakeMoneyPresenter getMakeMoneyPresenter() {
        if (presenter == null) {
            presenter = new MakeMoneyPresenter(this);
        }
        return presenter;
    }

    private void initViews(){
        everydayMessageText = (TextView)findViewById(R.id.txt_everyday_message);
        totalMoneyText = (TextView)findViewById(R.id.txt_total_money);
        signInButton = (TextView)findViewById(com.app.hx.R.id.btn_sign_in);
        bindPhoneText = (TextView)findViewById(R.id.txt_bind_phone);
        bindLayout = (RelativeLayout)findViewById(R.id.rl_bind);
        listView = (NoScrollListView)findViewById(R.id.list_view);
        addMoneyText = (TextView)findViewById(R.id.txt_add_money);
        // The adapter is given the presenter along with the list; later task lists arrive through
        // setData.
        adapter = new MoneyListAdapter(this,signInList,presenter);
        listView.setAdapter(adapter);
    }

    void initListeners() {
        setTitle("赚金币");
        setLeftPic(R.drawable.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        signInButton.setOnClickListener(this);
        bindLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.loadSignInInfo();
    }

    @Override
    public void showSignInResult(SignInResultP p) {

        // 签到结果
        signedIn = p.getSign_in_status() == 1;

        // 总金币展示
        if (p.getGold() >= 0) {
            totalGold = p.getGold();
            totalMoneyText.setText(String.valueOf(totalGold));
        }
        // 签到按钮状态
        if (p.getSign_in_status() == 1) {
            signInButton.setText("已签到");
            signInButton.setTextColor(Color.parseColor("#969696"));
            signInButton.setBackground(getResources().getDrawable(R.drawable.shape_sign_in));
        } else {
            signInButton.setText("去开宝箱");
            signInButton.setTextColor(Color.parseColor("#FFFFFF"));
            signInButton.setBackground(getResources().getDrawable(com.app.hx.R.drawable.shape_sure_dialog));
        }

        // 绑定手机按钮呈现与参数传递
        if (p.getBind_mobile_status() == 1) {
            bindPhoneText.setText("已绑定");
            bindPhoneText.setTextColor(Color.parseColor("#969696"));
            bindPhoneText.setBackground(getResources().getDrawable(R.drawable.shape_sign_in));
            phoneBound = true;
        } else {
            bindPhoneText.setText("绑定");
            bindPhoneText.setTextColor(Color.parseColor("#FFFFFF"));
            bindPhoneText.setBackground(getResources().getDrawable(com.app.hx.R.drawable.shape_sure_dialog));
            phoneBound = false;
        }
        // 绑定金额
        addMoneyText.setText("+" + p.getBind_mobile_gold() + "金币");
        // 每日信息
        everydayMessageText.setText(p.getSign_in_message());
        // 赚金币任务列表
        adapter.setData(p.getGold_works());
    }

    @Override
    public void shareDetails(ShareDetailsP p, SHARE_MEDIA share_medi) {
        // When the chosen platform's app is not installed, only a toast is shown and no share
        // starts.
        if(!ShareManager.getInstance().isInstalled(this,share_medi)){
            showToast("亲，请安装此app！");
        }else{
            ShareManager.getInstance().shareDetailsWithCallback(this,share_medi,p, new ShareResultCallback() {
                @Override
                public void onShareResult(int platform, int eCode, int workId) {
                    shareType = workId;
                    presenter.shareResult(platform, eCode, workId);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes results to ShareManager so the share flow can finish its callback.
        ShareManager.getInstance().onActivityResult2(getApplication(),requestCode, resultCode, data);
    }

    @Override
    public void requestDataFail(String message) {
        // Empty failure messages are dropped with no toast.
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        }
    }

    //前端分享完成，调用
    @Override
    public void onWorkCompleted(int workStatus) {
        // Acts only when the last share callback gave work id 1; workStatus is used as the list
        // position of the row marked done.
        if (shareType ==1) {
            ((SignInResultB) adapter.getList().get(workStatus)).setWork_status(1);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBalanceChanged(int balance) {
        // The new total is totalGold plus balance, and totalGold itself is not updated. With
        // totalGold 100 and balance 20 the screen shows 120, and a second call with 20 still shows
        // 120.
        signedIn = true;
        signInButton.setText("已签到");
        totalMoneyText.setText(String.valueOf(totalGold + balance));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareManager.getInstance().release2(this);
    }

    @Override
    public void onClick(View v) {
        // The button id comes from the other R class, matching the view looked up in initViews.
        if (v.getId() == com.app.hx.R.id.btn_sign_in) {
            if (signedIn) {
                showToast("今天你已经签到过了");
            } else {
                presenter.signIn();
            }
        } else if (v.getId() == R.id.rl_bind) {
            if (phoneBound) {
                showToast("你已经绑定过手机号了");
            } else {
                // The form carries "makemoney" as click_from to the account security screen.
                UserForm form = new UserForm();
                form.click_from = "makemoney";
                goTo(AccountSecurityActivity.class,form);
            }
        }
    }

    @Override
    public void showTreasureBoxTip(String tip) {
        // Errors while showing the dialog are logged with their cause, not rethrown.
        try {
            treasureBoxBuilder.setPrompt(tip).show();
        }catch (Exception e){
            LogUtil.log("XX","展示宝箱出了问题+"+e.getCause());
        }
    }

    /**
     * 打开宝箱
     */
    @Override
    public void openTreasureBox(String tip) {
        // Plays the opening animation with the result text, then puts the sign-in button in its
        // signed-in state, as showSignInResult does for status 1.
        try {
            treasureBoxBuilder.setPrompt2(tip);
            treasureBoxBuilder.playOpenAnimation();
            //按钮
            signedIn = true;
            signInButton.setText("已签到");
            signInButton.setTextColor(Color.parseColor("#969696"));
            signInButton.setBackground(getResources().getDrawable(R.drawable.shape_sign_in));
        }catch (Exception e){
            LogUtil.log("XX","开宝箱出了问题+"+e.getCause());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing on pause stops the dialog from staying up while the screen is hidden.
        treasureBoxBuilder.dismiss();
    }

    @Override
    public void closeTreasureBox(String tip) {
        try {
            // An empty tip closes the box silently. Otherwise it is toasted, then the loading
            // state ends and the dialog is dismissed.
            if(!CommonUtils.isEmpty(tip)) {
                showToast(tip);
            }
            requestDataFinish();
            treasureBoxBuilder.dismiss();
        }catch (Exception e){
            LogUtil.log("XX","关宝箱出了问题+"+e.getCause());
        }
    }
}

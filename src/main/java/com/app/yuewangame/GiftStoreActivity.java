/*
 * A gift shop for sending a gift to the user named in the UserForm param. Two pull-to-refresh
 * grids, the gift catalogue and the backpack, are switched by a radio group. Both adapters share
 * the presenter and are reloaded on every onResume. Selecting a gift swaps the tabs for
 * GiftPayFragment. Confirming there calls sendGift, and onGiftSent returns the result to the
 * caller through setResult and closes. Other presenter callbacks fill in the gold and diamond
 * balances, the recharge URL and the backpack empty state.
 */
package com.app.yuewangame;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.form.UserForm;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.GiftBackP;
import com.app.model.protocol.GiftInfoP;
import com.app.model.protocol.bean.GiftB;
import com.app.ui.ToastManager;
import com.app.widget.ConfirmDialog;
import com.app.yuewangame.adapter.GiftAdapter;
import com.app.yuewangame.fragment.GiftPayFragment;
import com.app.yuewangame.iview.IGiftStoreView;
import com.app.yuewangame.presenter.GiftPresenter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;
import com.yougeng.main.R;

public class GiftStoreActivity extends YWBaseActivity implements
        View.OnClickListener, IGiftStoreView {
    private ImageView backButton;
    private TextView goldText;
    private TextView diamondNumText;
    private TextView fillDiamondText;
    private PullToRefreshGridView backpackGridView;
    private RadioGroup tabRadioGroup;
    private TextView titleText;
    /**
     * Created once and reused: showPayFragment adds or removes this same instance.
     */
    private GiftPayFragment payFragment;

    private int userId;
    private GiftPresenter presenter;
    private UserForm userForm;
    private PullToRefreshGridView giftGridView;
    private RadioButton giftRadio;
    private RadioButton backpackRadio;
    private LinearLayout emptyLayout;
    private View backpackLayout;
    private GiftAdapter backpackAdapter;
    private GiftAdapter giftAdapter;
    private int diamondCount = 0;
    private int pageIndex = 0;
    /**
     * Stays empty until gift info supplies a non-empty pay URL. It is used by the recharge link
     * and by launchPayment.
     */
    private String payUrl = "";
    /**
     * Overwritten from userForm.src in initViews and passed to sendGift.
     */
    private String sourceType = "room";
    private GiftB selectedGift;
    private String nickName = "";
    private String giftName = "";
    /**
     * The last backpack result, kept so that switching tabs can choose between the grid and the
     * empty layout.
     */
    private GiftInfoP giftInfo = null;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setTransparentStatusbar();
        setContentView(R.layout.activity_giftstore);
        // initViews needs the inflated layout, and initPayFragment must run before initListeners,
        // which registers a listener on the fragment.
        super.onCreateContent(savedInstanceState);
        MobclickAgent.onEvent(this, "giftshop");
        initViews();
        initPayFragment();
        initListeners();
    }

    private void initPayFragment() {
        payFragment = new GiftPayFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MobclickAgent.onEvent(this, "giftshop");
    }

    private void initViews() {
        if (getParam() != null) {
            userForm = (UserForm) getParam();
        }
        // A UserForm param is required here, since userForm is dereferenced without a null check.
        sourceType = userForm.src;
        presenter.setKeyword(sourceType);
        if (!TextUtils.isEmpty(userForm.nickName)) {
            nickName = userForm.nickName;
        }
        backButton = (ImageView) findViewById(R.id.icon_back);
        userId = userForm.user_id;
        if (presenter != null) {
            presenter.setGiftType(userId);
        }
        goldText = (TextView) findViewById(R.id.txt_total_money);
        diamondNumText = (TextView) findViewById(R.id.txt_diamond_bottom_nums);
        fillDiamondText = (TextView) findViewById(R.id.txt_filling_diamond);
        giftRadio = (RadioButton) findViewById(R.id.rbtn_top_gift);
        backpackRadio = (RadioButton) findViewById(R.id.rbtn_top_backpack);
        tabRadioGroup = (RadioGroup) findViewById(R.id.rgroup);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_gift_empty);
        backpackLayout = findViewById(R.id.ll_gift_backpack);
        titleText = (TextView) findViewById(R.id.txt_center_top);
        giftGridView = (PullToRefreshGridView) findViewById(R.id.prl_view_gift);
        giftGridView.setMode(PullToRefreshBase.Mode.BOTH);
        // Both grids share one presenter. The catalogue adapter is built with 0 and the backpack
        // adapter with 1.
        giftAdapter = new GiftAdapter(this, presenter,
                (GridView) this.giftGridView.getRefreshableView(), 0);
        giftGridView.setAdapter(giftAdapter);
        backpackGridView = (PullToRefreshGridView) findViewById(R.id.prl_view_backpack);
        backpackGridView.setMode(PullToRefreshBase.Mode.BOTH);
        backpackAdapter = new GiftAdapter(this, presenter,
                (GridView) this.backpackGridView.getRefreshableView(), 1);
        backpackGridView.setAdapter(backpackAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists reload each time the screen returns to the foreground, for example after
        // MakeMoneyActivity or the recharge page.
        giftAdapter.refreshGifts();
        backpackAdapter.refreshBackpack();
    }

    private void initListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon first closes an open pay panel and finishes the activity only when
                // no panel is shown.
                if (GiftStoreActivity.this.payFragment != null
                        && GiftStoreActivity.this.payFragment.isVisible()) {
                    showPayFragment(false);
                } else {
                    finish();
                }
            }
        });

        giftGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> baseView) {
                giftAdapter.refreshGifts();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> baseView) {
                giftAdapter.loadMoreGifts();
            }
        });
        backpackGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> baseView) {
                backpackAdapter.refreshBackpack();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> baseView) {
                backpackAdapter.loadMoreBackpack();
            }
        });
        payFragment.setOnPayListener(new GiftPayFragment.OnPayListener() {
            @Override
            public void onPayConfirmed(int payType, int amount, String giftName, String giftEffectUrl) {
                // The gift name is kept so that launchPayment can show it in the confirm dialog.
                GiftStoreActivity.this.giftName = giftName;
                GiftStoreActivity.this.presenter.sendGift(payType, amount, userId, sourceType, giftEffectUrl);
            }
        });
        this.goldText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GiftStoreActivity.this.goTo(MakeMoneyActivity.class);
            }
        });
        tabRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == giftRadio.getId()) {
                            giftGridView.setVisibility(View.VISIBLE);
                            backpackLayout.setVisibility(View.GONE);
                        } else {
                            giftGridView.setVisibility(View.GONE);
                            backpackLayout.setVisibility(View.VISIBLE);
                            // On the backpack tab, the empty layout shows while no backpack result
                            // has arrived or the list is empty.
                            if (giftInfo == null || giftInfo.getBackpacks() == null
                                    || giftInfo.getBackpacks().size() == 0) {
                                backpackGridView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                backpackGridView.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new GiftPresenter(this);
        }
        return presenter;
    }

    @Override
    public void onGiftInfoLoaded(GiftInfoP giftInfo) {
        // The recharge link is wired only when the pay URL is non-empty. Otherwise it keeps no
        // click handling from this code.
        diamondCount = giftInfo.getDiamond();
        this.goldText.setText("" + giftInfo.getGold());
        diamondNumText
                .setText("" + giftInfo.getDiamond());
        if (!TextUtils.isEmpty(giftInfo.getPay_url())) {
            payUrl = giftInfo.getPay_url();
            fillDiamondText.setTag(giftInfo.getPay_url());
            fillDiamondText.setOnClickListener(this);
        }
        giftAdapter.setGiftData(giftInfo);
        // Ends the refresh indicator on both grids.
        requestDataFinish();
    }

    @Override
    public void onBackpackLoaded(GiftInfoP backpacks) {
        // Stored even when empty, so that a later tab switch shows the same empty state.
        this.giftInfo = backpacks;
        if (backpacks.getBackpacks() != null
                && backpacks.getBackpacks().size() != 0) {
            emptyLayout.setVisibility(View.GONE);
            backpackGridView.setVisibility(View.VISIBLE);
            backpackAdapter.setBackpackData(backpacks);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            backpackGridView.setVisibility(View.GONE);
        }
    }

    public GiftB getSelectedGift() {
        return selectedGift;
    }

    @Override
    public void onGiftSelected(GiftB gift) {
        // Selections are ignored while the pay panel is open. The gift is tagged "gift" or
        // "backpack" by the checked tab before the panel opens.
        if (this.payFragment.isVisible()) {
            return;
        }
        if (giftRadio.isChecked()) {
            gift.setGift_type("gift");
        } else {
            gift.setGift_type("backpack");
        }
        selectedGift = gift;
        showPayFragment(true);
    }

    private void showPayFragment(boolean show) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // Showing hides the tabs and puts the panel into fragment_cirlce; hiding restores the tabs
        // and removes the panel.
        if (show) {
            tabRadioGroup.setVisibility(View.GONE);
            transaction.replace(R.id.fragment_cirlce, payFragment);
        } else {
            tabRadioGroup.setVisibility(View.VISIBLE);
            transaction.remove(payFragment);
        }
        transaction.commit();
    }

    // Back closes the pay panel first while it is shown
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isKeyUp = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && payFragment.isVisible()) {
            showPayFragment(false);
        } else {
            isKeyUp = super.onKeyUp(keyCode, event);
        }
        return isKeyUp;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_filling_diamond) {
            // Opens the stored recharge URL through the presenter's navigator.
            presenter.getController().getNavigator().openUrl(payUrl);
        }
    }

    @Override
    public void requestDataFail(String error) {
        ToastManager.getInstance().showToast(this.getApplication(), error);
    }

    @Override
    public void requestDataFinish() {
        this.giftGridView.onRefreshComplete();
        this.backpackGridView.onRefreshComplete();
    }

    @Override
    public void launchPayment() {
        // Shows the name of the last confirmed gift together with the recharge URL.
        ConfirmDialog.getInstance().show(this, giftName,payUrl);
    }

    @Override
    public void onGiftSent(GiftBackP payData) {
        Intent i = new Intent();
        // Copies positions and payment fields onto the returned data object so that the caller
        // gets everything under the single "data" extra. Without a UserForm the data is returned
        // unchanged.
        if(userForm != null){
            payData.getData().send_position = userForm.send_position;
            payData.getData().receive_position = userForm.receive_position;
            payData.getData().setPay_type(payData.getPay_type());
            payData.getData().setTotal_amount(payData.getTotal_amount());
            payData.getData().setGift_effect_image_url(payData.getGift_effect_image_url());
        }
        i.putExtra("data", payData.getData());
        setResult(RESULT_OK, i);
        finish();
    }
}

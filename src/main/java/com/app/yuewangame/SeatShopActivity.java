/*
 * Shop screen for sending a vehicle gift to the user passed in as a UserForm param. initData asks
 * GiftActionHandler to load gifts for the form's gift_src. showGiftInfo keeps the pay URL and
 * hands the data to GiftShopAdapter. In the grid, a preview tap plays the gift's SVGA animation
 * once in an overlay view, and a purchase tap remembers the channel and calls buyGift. onBuyGift
 * opens a confirmation dialog whose confirm button calls sendGift; showRechargeDialog opens
 * ConfirmDialog with the remembered channel and URL.
 */
package com.app.yuewangame;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.form.UserForm;
import com.app.model.protocol.GiftInfoP;
import com.app.model.protocol.bean.GiftB;
import com.app.presenter.BasePresenter;
import com.app.util.LogUtil;
import com.app.util.ScreenUtil;
import com.app.widget.ConfirmDialog;
import com.app.widget.GiftManager;
import com.app.yuewangame.adapter.GiftShopAdapter;
import com.app.yuewangame.iview.SeatShopView;
import com.app.yuewangame.presenter.GiftActionHandler;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;
import java.util.List;

public class SeatShopActivity extends YWBaseActivity implements SeatShopView {
    /**
     * Stays empty until showGiftInfo receives a non-empty pay URL; after that it keeps the last
     * non-empty value.
     */
    String payUrl = "";
    /**
     * Set on every purchase tap, so the recharge dialog uses the channel of the last item bought.
     */
    String payChannel = "";
    UserForm userForm;
    GridView giftGrid;
    GiftShopAdapter giftAdapter;
    GiftActionHandler presenter;
    List<GiftB> gifts;
    int selectedIndex;
    private SVGAImageView svgaView;
    private SVGACallback svgaCallback;
    /**
     * Empty unless the UserForm carries gift_src; it is the argument of loadGifts.
     */
    private String giftSrc = "";

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(com.yougeng.main.R.layout.activity_seat_shop);
        super.onCreateContent(savedInstanceState);
        // A null param is tolerated here: the title stays as it was, giftSrc stays empty and the
        // adapter gets user id 0.
        userForm = (UserForm) getParam();
        if (userForm != null) {
            if (!TextUtils.isEmpty(userForm.nickName)) {
                // For example, a nickName "A" gives the title "给A送座驾".
                setTitle("给" + userForm.nickName + "送座驾");
            }
            giftSrc = userForm.gift_src;
        }
        // initViews must come before initListeners, since it creates giftAdapter, which the
        // listener setup dereferences.
        initViews();
        initListeners();
        initData();
    }

    @Override
    public BasePresenter getPresenter() {
        // Both the base class and this class reach the same GiftActionHandler through
        // getSeatPresenter.
        return getSeatPresenter();
    }

    public GiftActionHandler getSeatPresenter() {
        if (presenter == null) {
            presenter = new GiftActionHandler(this);
        }
        return presenter;
    }

    private void initData() {
        presenter.loadGifts(giftSrc);
    }

    private void initListeners() {
        setLeftPic(com.yougeng.main.R.drawable.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        giftAdapter.setClickListener(new GiftShopAdapter.GiftClickListener() {
            @Override
            public void onGiftClick(View v, GiftB data, String gift_channel) {

                switch (v.getId()) {
                    case com.yougeng.main.R.id.ll_autoshop_test:
                        // The overlay is shown before playback starts; onFinished hides it again,
                        // and so does playSvgaGift when the render type is not SVGA.
                        if (!TextUtils.isEmpty(data.getSvga_image_url())) {
                            svgaView.setVisibility(View.VISIBLE);
                            playSvgaGift(data);
                        } else {
                            showToast("座驾动画不存在！");
                        }
                        break;

                    case com.yougeng.main.R.id.btn_autoshop_purchase:
                        payChannel = gift_channel;
                        presenter.buyGift(data);
                        break;
                }

            }
        });
    }

    private void initViews() {
        gifts = new ArrayList<>();
        giftGrid = (GridView) findViewById(com.yougeng.main.R.id.grid_seat_shop);
        svgaView = (SVGAImageView) findViewById(com.yougeng.main.R.id.imgView_SVGA);
        // One loop only, so onFinished fires after a single pass and hides the view.
        svgaView.setLoops(1);
        // When no UserForm was passed, 0 is given as the user id.
        giftAdapter = new GiftShopAdapter(this, presenter, gifts, userForm != null ? userForm.user_id : 0);
        giftGrid.setAdapter(giftAdapter);
        svgaCallback = new SVGACallback() {
            @Override
            public void onPause() {
            }

            @Override
            public void onFinished() {
                LogUtil.e("XX", "SVGA礼物播放完了");
                svgaView.setVisibility(View.GONE);
            }

            @Override
            public void onRepeat() {
            }

            @Override
            public void onStep(int i, double v) {
            }
        };
        svgaView.setCallback(svgaCallback);
    }

    private void playSvgaGift(GiftB gift) {

        // The click already runs on the UI thread, where runOnUiThread executes the Runnable at
        // once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gift.getRender_type() != null) {
                    // Only gifts whose render type equals RENDER_TYPE_SVGA are played; a null or
                    // other type hides the animation view again.
                    if (gift.getRender_type().equals(GiftB.RENDER_TYPE_SVGA)) {
                        // The animation is looked up by name and URL through the GiftManager
                        // singleton.
                        GiftManager.getIntance().showLocalGift(svgaView, gift.getSvga_image_name(), gift.getSvga_image_url());
                        return;
                    }
                }
                svgaView.setVisibility(View.GONE);

            }
        });

    }

    @Override
    public void showGiftInfo(GiftInfoP p) {
        // An empty pay URL in a later response does not overwrite a value already kept.
        if (!TextUtils.isEmpty(p.getPay_url())) {
            payUrl = p.getPay_url();
        }
        giftAdapter.updateGifts(p);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (svgaView != null) {
            // Stops a running animation when the screen is destroyed.
            svgaView.stopAnimation();
        }
    }

    @Override
    public void onGiftSent() {

    }

    /**
     * Created on the first purchase and reused for every later one.
     */
    Dialog purchaseDialog = null;
    View purchaseView = null;

    @Override
    public void onBuyGift(GiftB gift) {
        showPurchaseDialog(gift);
    }


    /**
     * 充值弹窗
     */
    @Override
    public void showRechargeDialog() {
        ConfirmDialog.getInstance().show(getActivity(), payChannel, payUrl);
    }

    /**
     * 支付确认弹窗
     */
    public void showPurchaseDialog(final GiftB gift) {
        // Only the first call inflates and builds the dialog. Every call rebinds the buttons, so
        // confirm always acts on the gift from the latest call.
        if (purchaseDialog == null) {
            purchaseView = LayoutInflater.from(this).inflate(com.yougeng.main.R.layout.pop_autoshop_purchase, null, false);
            purchaseDialog = new Dialog(this, com.app.hx.R.style.custom_dialog2);
        }

        purchaseDialog.setContentView(purchaseView);
        purchaseDialog.setCancelable(true);

        TextView content = (TextView) purchaseView.findViewById(com.yougeng.main.R.id.txt_center_content);
        content.setText("是否赠送该座驾？");
        View cancel_Button = purchaseView.findViewById(com.yougeng.main.R.id.btn_pop_cancel);
        View define_Button = purchaseView.findViewById(com.yougeng.main.R.id.btn_pop_define);
        cancel_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseDialog.dismiss();
            }
        });
        define_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dereferences userForm, so this path needs the screen to have been opened with a
                // UserForm.
                presenter.sendGift(gift.getId(), userForm.user_id, selectedIndex);
                purchaseDialog.dismiss();
            }
        });

        purchaseDialog.show();
        // The attributes are read and changed after show(), when the dialog's window is in use.
        WindowManager.LayoutParams dialogWindowAttributes = purchaseDialog.getWindow().getAttributes();
        dialogWindowAttributes.gravity = Gravity.CENTER;
        // The dialog is 80% of the screen width; for example 1080 px gives 864 px.
        dialogWindowAttributes.width = (int) (ScreenUtil.getScreenWidth(this) * 0.8);
        dialogWindowAttributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        purchaseDialog.getWindow().setAttributes(dialogWindowAttributes);
    }
}

/*
 * Shows the user's vehicle gifts in a grid and handles buying, renewing, using and previewing
 * them, with all network work done by the presenter. Each load result arrives in onGiftInfoLoaded.
 * It clears and refills the list given to the adapter, rebuilds the index-to-owned map from each
 * item's status, and switches between the grid and the my-vehicle layout. Purchase, refresh and
 * visibility callbacks all answer by asking the presenter to load again. initData builds views and
 * the adapter before binding the item listener, because bindAdapterActions uses that adapter. A
 * preview shows the SVGA view, plays it once and hides it when it finishes.
 */
package com.app.yuewangame.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.base.BaseFragment;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.GiftInfoP;
import com.app.model.protocol.bean.GiftB;
import com.app.model.protocol.bean.UserCarGift;
import com.app.util.LogUtil;
import com.app.util.ScreenUtil;
import com.app.widget.ConfirmDialog;
import com.app.widget.GiftManager;
import com.app.yuewangame.adapter.AutoShopAdapter;
import com.app.yuewangame.iview.AutoShopView;
import com.app.yuewangame.presenter.AutoShopPresenter;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：座驾商城界面
 */
public class AutoShopFragment2 extends BaseFragment implements AutoShopView {

    GridView giftGrid;
    AutoShopPresenter presenter;
    AutoShopAdapter adapter;
    /**
     * The list instance handed to the adapter in initViews; onGiftInfoLoaded clears and refills
     * this same instance rather than assigning a new one.
     */
    List<UserCarGift> gifts;
    LinearLayout myAutoLayout;
    int position;

    private SVGAImageView svgaView;
    private SVGACallback svgaCallback;

    Map<Integer, Boolean> purchaseStates = new HashMap<Integer, Boolean>();
    /**
     * Tag of the item whose purchase button was last pressed, kept so showPurchaseMessage can pass
     * it to the confirm dialog.
     */
    String purchaseTag = "";
    /**
     * Set in onCreate so that setUserVisibleHint asks the presenter for data only after the
     * fragment has been created.
     */
    boolean created = false;

    public static AutoShopFragment2 newInstance(Bundle args) {
        AutoShopFragment2 fragment = new AutoShopFragment2();
        return fragment;
    }

    /**
     * Creates the presenter on the first call and returns the same instance afterwards, so this
     * field and the base class share one presenter.
     */
    @Override
    protected BasePresenter createPresenter() {
        if (presenter == null) {
            presenter = new AutoShopPresenter(this);
        }
        return presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_autoshop, null, false);
        initViews(view);
        return view;
    }

    /**
     * Order matters: initViews creates the adapter and views, bindAdapterActions needs that
     * adapter, and only then is the first load requested.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        initViews();
        bindAdapterActions();
        requestGifts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
    }

    /**
     * Requests a fresh list every time the page becomes visible, provided onCreate has already
     * run.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (created && isVisibleToUser) {
            presenter.loadGifts();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void reloadGifts() {
        presenter.loadGifts();
    }

    /**
     * Routes item clicks by the clicked view's id. The purchase button saves the tag and starts a
     * purchase request, the my-vehicle row asks to use the vehicle only when its status is 0, and
     * the test area previews the animation when an SVGA URL exists. Any other id is ignored.
     */
    private void bindAdapterActions() {
        adapter.setItemListener(new AutoShopAdapter.AutoShopItemListener() {
            @Override
            public void onItemAction(View view, final UserCarGift gift, String tag) {
                switch (view.getId()) {
                    case R.id.btn_autoshop_purchase:
                        // Saved before the request so the message the presenter reports later is
                        // shown with this item's tag.
                        purchaseTag = tag;
                        presenter.requestPurchase(gift);
                        break;
                    case R.id.rl_myauto:
                        //如果gift的getstatus为0，请求使用该座驾的网络请求，
                        if (gift.getStatus() == 0) {
                            presenter.useGift(gift.getGift_id());
                        } else {
                            showToast("该座驾已经在使用中！");
                        }
                        break;
                    case R.id.ll_autoshop_test:
                        if (!TextUtils.isEmpty(gift.getSvga_image_url())) {
                            // Made visible first; playGiftAnimation hides it again for non-SVGA
                            // items, and onFinished hides it after playback.
                            svgaView.setVisibility(View.VISIBLE);
                            playGiftAnimation(gift);
                        } else {
                            showToast("座驾动画不存在！");
                        }
                        break;
                }
            }
        });
    }


    private void playGiftAnimation(final UserCarGift gift) {
        // Posted to the UI thread. Only the SVGA render type is played; null and other types hide
        // the animation view again.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != gift.getRender_type() && gift.getRender_type().equals(GiftB.RENDER_TYPE_SVGA)) {
                    // GiftManager plays into svgaView, whose single loop and callback were set in
                    // initViews.
                    GiftManager.getIntance().showLocalGift(svgaView, gift.getSvga_image_name(), gift.getSvga_image_url());
                } else {
                    svgaView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void requestGifts() {
        presenter.loadGifts();
    }

    /**
     * Builds the grid over an empty list, passes the presenter to the adapter, and sets up the
     * animation view to play once and hide itself when done.
     */
    private void initViews() {
        gifts = new ArrayList<UserCarGift>();
        giftGrid = (GridView) findView(R.id.grid_autoshop);
        myAutoLayout = (LinearLayout) findView(R.id.ll_myauto);
        adapter = new AutoShopAdapter(getActivity(), gifts, presenter);
        giftGrid.setAdapter(adapter);
        svgaView = (SVGAImageView) findView(R.id.imgView_SVGA);
        // One loop, so onFinished runs after a single playback and the view disappears.
        svgaView.setLoops(1);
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

    /**
     * Replaces the list with the new result and records ownership per position: status 1 is owned,
     * anything else is not. For example, statuses [1, 0, 2] give {0: true, 1: false, 2: false}. A
     * non-empty result shows the grid and hides the my-vehicle layout, and an empty result does
     * the opposite.
     */
    @Override
    public void onGiftInfoLoaded(GiftInfoP giftInfoP) {
        if (gifts.size() > 0) {
            gifts.clear();
        }
        if (giftInfoP.getUser_car_gifts().size() > 0) {
            gifts.addAll(giftInfoP.getUser_car_gifts());
            for (int i = 0; i < giftInfoP.getUser_car_gifts().size(); i++) {
                if (giftInfoP.getUser_car_gifts().get(i).getStatus() == 1) {
                    ownedMap.put(i, true);
                } else {
                    ownedMap.put(i, false);
                }
            }
            if (ownedMap.size() > 0) {
                adapter.setOwnedMap(ownedMap);
            }
            adapter.notifyDataSetChanged();
            myAutoLayout.setVisibility(View.GONE);
            giftGrid.setVisibility(View.VISIBLE);
        } else {
            giftGrid.setVisibility(View.GONE);
            myAutoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the presenter's message in a confirm dialog, using the tag saved by the last purchase
     * click.
     */
    @Override
    public void showPurchaseMessage(String message) {
        ConfirmDialog.getInstance().show(getActivity(), purchaseTag, message);
    }

    /**
     * Position-to-owned flags matching the order of gifts; the same map instance is passed to the
     * adapter after each load.
     */
    private Map<Integer, Boolean> ownedMap = new HashMap<>();

    /**
     * The presenter's answer to requestPurchase; it opens the renewal confirmation for that gift.
     */
    @Override
    public void onPurchaseRequested(UserCarGift gift) {
        showPurchaseDialog(gift);
    }

    @Override
    public void onRefreshNeeded() {
        presenter.loadGifts();
    }

    /**
     * Reloads after a purchase so the statuses and the owned map reflect the new state.
     */
    @Override
    public void onPurchaseDone() {
        presenter.loadGifts();
    }

    @Override
    public void onAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the progress indicator for every request. Both requestDataFail and requestDataFinish
     * hide it, and a failure also toasts the message.
     */
    @Override
    public void startRequestData() {
        super.startRequestData();
        showProgress(getString(R.string.txt_progress));
    }

    @Override
    public void requestDataFail(String message) {
        showToast(message);
        hideProgress();
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        hideProgress();
    }

    /**
     * Created on the first showPurchaseDialog call and reused afterwards, together with the
     * dialogView inflated at that time.
     */
    Dialog purchaseDialog = null;
    View dialogView = null;

    /**
     * Reuses one dialog across calls and rebinds both buttons each time, so the confirm handler
     * always holds the gift just clicked. Confirming calls purchaseGift with that gift's id and 0,
     * then dismisses the dialog.
     */
    public void showPurchaseDialog(final UserCarGift gift) {
        if (purchaseDialog == null) {
            dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_autoshop_purchase, null, false);

            purchaseDialog = new Dialog(getActivity(), com.app.hx.R.style.custom_dialog2);
        }
        purchaseDialog.setContentView(dialogView);
        purchaseDialog.setCancelable(true);
        //取消按钮
        dialogView.findViewById(R.id.btn_pop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchaseDialog.dismiss();
            }
        });
        //确定按钮
        dialogView.findViewById(R.id.btn_pop_define).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.purchaseGift(gift.getGift_id(), 0);
                purchaseDialog.dismiss();
            }
        });

        //显示礼物数量的TextView
        LinearLayout autoLayout = (LinearLayout) dialogView.findViewById(R.id.ll_pop_auto);
        TextView moneyView = (TextView) dialogView.findViewById(R.id.txt_pop_money);
        TextView contentView = (TextView) dialogView.findViewById(R.id.txt_center_content);
        autoLayout.setVisibility(View.VISIBLE);
        // Concatenating with an empty string turns the amount into the text the TextView needs.
        moneyView.setText("" + gift.getAmount());
        contentView.setText("是否续费该座驾？");

        // The window attributes are changed after show().
        purchaseDialog.show();
        //居中显示，宽度为屏幕宽度的80%
        Dialog dialog = purchaseDialog;
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // The width is 80% of the screen width, truncated to an int; a 1080 px wide screen gives
        // 864 px.
        params.width = (int) (ScreenUtil.getScreenWidth(getActivity()) * 0.8);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}

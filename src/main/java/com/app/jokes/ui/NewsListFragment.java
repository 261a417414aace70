/*
 * Shows one feed list, of the type passed in the "type" argument, inside a pull-to-refresh
 * ListView, and builds it lazily. Nothing is set up until onFragmentFirstVisible, which registers
 * with EventBus, runs initViews once and asks the FeedAdapter to refresh. FeedPresenter and the
 * adapter load the data and report back through the FeedsDetailsView callbacks showFeeds,
 * finishRequest, requestDataFinish and requestDataFail. These fill the list, stop the indicators
 * and show a short tip. The "new" type also loads banners and takes banner updates from events,
 * "essence" renders compactly, and fetched feeds can trigger a native ad request whose results go
 * into the adapter.
 */
package com.app.jokes.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.controller.AppController;
import com.app.fragment.LazyFragment;
import com.app.gdtunionlib.GDTUnionController;
import com.app.gdtunionlib.IGDTNativeAdListener;
import com.app.jokes.adapter.FeedAdapter;
import com.app.jokes.feed.FeedNavigator;
import com.app.jokes.feed2.FeedPresenter;
import com.app.jokes.protocol.FeedCommentP;
import com.app.jokes.protocol.FeedsP;
import com.app.jokes.protocol.MessageEvent;
import com.app.jokes.protocol.MessageForm;
import com.app.jokes.protocol.model.FeedCommentB;
import com.app.jokes.protocol.model.FeedsB;
import com.app.jokes.view.FeedsDetailsView;
import com.app.jokes.widgets.BannerHeaderView;
import com.app.model.RuntimeData;
import com.app.model.protocol.bean.BannerB;
import com.app.presenter.BasePresenter;
import com.app.util.LogUtil;
import com.app.utils.CommonUtils;
import com.app.utils.GifLoader;
import com.example.funnyjokeprojects.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.imagepicker.bean.ImageItem;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

public class NewsListFragment extends LazyFragment implements IGDTNativeAdListener, FeedsDetailsView {

    private PullToRefreshListView listView;
    /**
     * Created lazily in createPresenter. initViews uses it without a null check, so
     * createPresenter must have run before the fragment first becomes visible.
     */
    private FeedPresenter presenter;
    private FeedAdapter adapter;
    /**
     * Set from the "type" argument in onCreateView and compared with "new", "essence" and "follow"
     * to choose banners, layout and tips.
     */
    private String type = "";
    private Handler handler = new Handler();
    private BannerHeaderView bannerView = null;
    /**
     * Held between onAttach and onDetach. initViews falls back to the context from RuntimeData
     * when it is null.
     */
    private Context context;
    private GifImageView loadingView;
    private RelativeLayout loadingLayout;
    /**
     * Guards initViews so the views, adapter and listeners are built only once, even if
     * onFragmentFirstVisible runs again.
     */
    private boolean loaded = false;// 是否初始化数据
    /**
     * Zero means no ads have been received yet. It is set only in onAdViewsLoaded when ads arrive,
     * so a request that returns nothing leaves it unchanged and the next feed page asks again.
     */
    private long lastAdRequestTime = 0; //上次广告请求时间
    private TextView tipView; //提示有多少条内容更新

    /**
     * Kept so onDestroy can cancel a running tip animation.
     */
    private AnimatorSet tipAnimator;

    @Override
    protected BasePresenter createPresenter() {
        if (presenter == null) {
            presenter = new FeedPresenter(this);
        }
        return presenter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    protected void onFragmentVisibleChange(boolean isFragmentVisible) {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.log("xyz", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_newlatest, container, false);
        if (getArguments() != null) {
            this.type = getArguments().getString("type");
        }
        setRootView(view);
        return view;
    }

    private void initViews() {
        if (context == null) {
            context = RuntimeData.getInstance().getContext();
        }
        // Only a YWBaseActivity gets initFlowerView; any other context skips it.
        if (context != null && context instanceof YWBaseActivity) {
            YWBaseActivity baseActivity = (YWBaseActivity) context;
            baseActivity.initFlowerView(context);
        }

        loadingLayout = (RelativeLayout) findView(R.id.rl_gif_loading);
        loadingView = (GifImageView) findView(R.id.giftView_loading);
        // The GIF loading indicator stays on until requestDataFinish hides its layout and clears
        // the drawable.
        GifLoader.load(getActivity(), loadingView);

        tipView = (TextView) findView(R.id.txt_new_tip);

        // Mode and type are set on the presenter before the adapter that receives it can start any
        // load.
        presenter.setMode("main");
        listView = (PullToRefreshListView) findView(R.id.prl_view_newlatest);
        // BOTH enables pull-down to refresh and pull-up to load more, which bindRefreshListener
        // handles.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        presenter.setType(type);
        // Routes item actions: action requests go to the presenter, while image, detail and topic
        // taps go to FeedNavigator. Details open only for a non-null feed.
        adapter = new FeedAdapter(context, presenter, listView.getRefreshableView()) {
            @Override
            public void requestAction(String action, String id) {
                presenter.handleAction(context, action, id);
            }

            @Override
            public void openImagePreview(FeedsB feeds, ArrayList<ImageItem> images, int index) {
                FeedNavigator.getInstance().openImagePreview(feeds, images, index);
            }

            @Override
            public void openFeedDetail(FeedsB feeds) {
                if (feeds != null) {
                    FeedNavigator.getInstance().openFeedDetails(feeds);
                }
            }

            @Override
            public void sendMessage(MessageForm mf) {
                FeedNavigator.getInstance().openTopicMain(mf);
            }

            @Override
            public void deleteFeed(String feedId, int position) {
            }
        };

        bindRefreshListener();

        if (type.equals("new")) {
            presenter.loadBanners();
        }

        listView.setAdapter(adapter);

        if (type.equals("essence")) {
            adapter.setCompact(true);
        }
    }

    /**
     * 绑定下拉刷新上拉加载监听
     */
    private void bindRefreshListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads banners for the "new" list and restarts the feed from the top.
                // Pull-up asks the adapter for the next page.
                if (type.equals("new")) {
                    presenter.loadBanners();
                }

                adapter.refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                adapter.loadMore();
            }
        });
    }

    @Override
    protected void onFragmentFirstVisible() {
        LogUtil.log("xyz", "onFragmentFirstVisible");
        // Registration is checked first because EventBus throws when the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(NewsListFragment.this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
        if (!loaded) {
            initViews();
            loaded = true;
        }
        // Runs on the first visible call as well, so the initial data load comes from this
        // refresh.
        if (adapter != null && listView != null && presenter != null) {
            adapter.refresh();
        }
    }

    public void refresh() {

    }

    @Override
    public FeedAdapter getAdapter() {
        return adapter;
    }

    @Override
    public FeedAdapter getCommentPresenter() {
        return adapter;
    }

    @Override
    public void showFeeds(FeedsP feedP) {
        // A null or empty feed list adds nothing and requests no ads.
        if (feedP.getFeeds() != null && feedP.getFeeds().size() > 0) {
            this.adapter.addFeeds(feedP.getFeeds());

            // Ads are requested on the first data, or when CommonUtils.isApartBy reports
            // lastAdRequestTime and now are 30 apart. The cast requires context to be an Activity.
            if (lastAdRequestTime == 0 || CommonUtils.isApartBy(lastAdRequestTime, System.currentTimeMillis(), 30)) {
                GDTUnionController.Companion.getInstance(context).loadNativeAds((Activity) context, this);
            }
        } else if (type.equals("follow")) {
            // 关注，但是没有关注数据
        }

        // Every type except "essence" hides any leftover tip before the "new" branch may show it
        // again.
        if (!type.equals("essence")) {
            tipView.setVisibility(View.GONE);
        }
        if (type.equals("new") && feedP.getIncreased_feed_num() > 0) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText("又发现了"+feedP.getIncreased_feed_num()+"条内容");

            // 动画
            ObjectAnimator animator = ObjectAnimator.ofFloat(tipView, View.ALPHA, 0f,1f,1f,1f,1f,1f,1f);
            // The first animator fades in and then holds: its seven keyframes split 3500 ms into
            // six steps of about 583 ms, so alpha reaches 1 after the first step and stays there.
            // The second animator fades out over 1000 ms, so the tip is visible for about 4.5 s in
            // all.
            animator.setDuration(3500);

            ObjectAnimator animator2 = ObjectAnimator.ofFloat(tipView, View.ALPHA, 1f, 0f);
            animator2.setDuration(1000);

            tipAnimator = new AnimatorSet();
            tipAnimator.play(animator2).after(animator);
            // Both ending and cancelling hide the tip, so the cancel in onDestroy also leaves it
            // hidden.
            tipAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    tipView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    tipView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            tipAnimator.start();
        }
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void finishRequest() {
        requestDataFinish();

        // A finished request on "new" shows a no-new-content tip, which hideTipRunnable hides
        // after 2000 ms. On "follow" the feeds are cleared and the list is redrawn.
        if (type.equals("new")) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText("没有新内容啦，去精华看看吧");
            handler.postDelayed(hideTipRunnable, 2000);
        } else if (type.equals("follow")) {
            // 正常刷新所关注列表，却没有数据
            // 暂时显示没有数据的布局
            this.adapter.clearFeeds();
            this.adapter.notifyDataSetChanged();
        }
    }

    private Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            tipView.setVisibility(View.GONE);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending tip hide, so it cannot run after the view is destroyed.
        handler.removeCallbacks(hideTipRunnable);
    }

    @Override
    public void showFeedsDetail(FeedsB feedsB) {

    }

    @Override
    public void showComments(FeedCommentP feedCommentP) {

    }

    @Override
    public void showComment(FeedCommentB feedCommentB) {

    }

    @Override
    public void setAdStatus(int feedId) {

    }


    /**
     * 横幅更新事件，仅用于"new"列表
     *
     * @param messageEvent 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // EventBus delivers each MessageEvent to both subscriber methods on the main thread. This
        // one acts only on banner_update for the "new" list. It creates the header on the first
        // non-empty banner list and reuses it after that.
        if (messageEvent.getForm() != null) {
            if (this.type.equals("new") && messageEvent.getForm().getMessage().equals("banner_update")) {
                List<BannerB> banners = messageEvent.getForm().getListBanners();
                if (banners != null && banners.size() > 0) {
                    if (bannerView == null) {
                        bannerView = new BannerHeaderView(context, listView);
                    }
                    bannerView.updateBanners(banners);
                }
            }
        }
    }

    /**
     * 收到 event_forbid_refresh 事件时刷新列表
     *
     * @param messageEvent 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventList(MessageEvent messageEvent) {
        // Reloads the same way as a pull-down: banners for "new", then a fresh feed.
        if (messageEvent.getAction() != null && messageEvent.getAction().equals("event_forbid_refresh")) {
            if (type.equals("new")) {
                presenter.loadBanners();
            }
            adapter.refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onFragmentFirstVisible, so events stop
        // reaching a destroyed fragment.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        AppController.getInstance().releaseFeedList();

        if (tipAnimator != null) {
            tipAnimator.cancel();
        }
    }

    @Override
    public void requestDataFinish() {
        // Shared end step for finishRequest and requestDataFail. It stops the pull indicator,
        // hides the GIF loader and drops its drawable.
        listView.onRefreshComplete();
        loadingLayout.setVisibility(View.GONE);
        loadingView.setImageDrawable(null);
    }

    @Override
    public void requestDataFail(String error) {
        // A null or empty error shows no toast but still ends the request.
        if (!(TextUtils.isEmpty(error))) {
            showToast(error);
        }
        requestDataFinish();
    }

    @Override
    public void onAdViewsLoaded(@org.jetbrains.annotations.Nullable List<NativeExpressADView> list) {
        // Ads are inserted only if the adapter exists, and the time is recorded only when ads
        // actually arrive.
        if(list != null && list.size() > 0) {
            lastAdRequestTime = System.currentTimeMillis();

            if(this.adapter != null) {
                this.adapter.insertNativeAds(list);
            }
        }
    }

    @Override
    public void onAdViewClosed(@org.jetbrains.annotations.Nullable NativeExpressADView nativeExpressADView) {

    }
}

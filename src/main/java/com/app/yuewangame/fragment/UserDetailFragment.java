/*
 * Shows one user's profile as a header above a pull-to-refresh list of that user's feed posts. The
 * user comes from the "user_id" argument or a UserForm parameter, falling back to the presenter's
 * own user. A match with the presenter's user picks self mode (settings button, editable feeds);
 * otherwise other-user mode adds a back button, a bottom popup with report, forbid and
 * delete-friend actions, and a profile request through UserManager. onCreateView registers for
 * EventBus events, onActivityCreated builds everything in initData, and onDestroyView unregisters;
 * feed pages return through showFeeds, and requestDataFinish ends the refresh and loading state.
 */
package com.app.yuewangame.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.form.UserForm;
import com.app.fragment.BaseTitleFragment;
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
import com.app.model.RuntimeData;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserDetailP;
import com.app.presenter.BasePresenter;
import com.app.utils.CommonUtils;
import com.app.utils.GifLoader;
import com.app.yuewangame.SettingActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewYLActivity;
import com.profile.UserProfileHeader;
import com.yougeng.main.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

/**
 * 成员信息
 */
public class UserDetailFragment extends BaseTitleFragment implements View.OnClickListener, FeedsDetailsView {
    private PullToRefreshListView feedListView;
    private FeedAdapter feedAdapter;
    private FeedPresenter feedPresenter;
    private UserProfileHeader detailHeader;
    /**
     * Current profile data: starts as the presenter's own user detail and is replaced by each
     * error-free reply to requestUserDetail.
     */
    UserDetailP userDetail;
    LinearLayout reportLayout, deleteFriendsLayout;
    LinearLayout forbiddenLayout;
    PopupWindow popupWindow;
    View popupView;
    private Context context;
    private UserForm userForm;
    /**
     * After initData it holds the profile's user id, which is the presenter's own id when no other
     * id was given.
     */
    private int userId;//朋友id
    /**
     * Set to true in setAdStatus when an item is removed while viewing the own profile.
     */
    private boolean feedChanged = false;//朋友圈数据是否改变
    private boolean isSelf = false;//是否是用户自己的详细资料界面
    /**
     * Shown in the header; set to the loaded list size in showFeeds and raised by one for each
     * refresh event.
     */
    private int feedCount = 0;

    private DataCallback<UserDetailP> userDetailCallback = null;

    @Override
    public BasePresenter createPresenter() {
        return getPresenter();
    }

    /**
     * Creates the presenter once; initData reads the feedPresenter field directly, so this must
     * have been called before onActivityCreated.
     */
    public FeedPresenter getPresenter() {
        if (null == feedPresenter )
            feedPresenter = new FeedPresenter(this);
        return feedPresenter;
    }

    /**
     * Request code for the avatar preview opened from the header photo.
     */
    public static final int REQUEST_IMAGE_PREVIEW = 101;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_newdetails, container, false);
        setRootView(view);
        // An id from the arguments is provisional; initData replaces it when a UserForm parameter
        // is present.
        if (getArguments() != null)
            userId = getArguments().getInt("user_id", 0);
        // The check avoids registering twice, which EventBus rejects with an exception, when the
        // view is created again.
        if (!EventBus.getDefault().isRegistered(UserDetailFragment.this)) {
            EventBus.getDefault().register(UserDetailFragment.this);
        }
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Runs on the main thread. Each "event_refresh" reloads the feeds and adds one to the
        // header count without waiting for the reload; the count is replaced by the real list size
        // when showFeeds next receives a non-empty page.
        if (event != null && event.getAction().equals("event_refresh")) {
            feedAdapter.refresh();
            feedCount++;
            if (detailHeader != null)
                detailHeader.setFeedsCount(feedCount);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so events stop once the view is gone.
        EventBus.getDefault().unregister(UserDetailFragment.this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept because later callbacks use it for the adapter and cast it to Activity to finish
        // the screen.
        if (null != context)
            this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Falls back to the app-wide context when onAttach supplied none.
        if (null == context)
            context = RuntimeData.getInstance().getContext();
        initData();
    }

    private void initData() {
        initUserDetailCallback();
        feedPresenter.setMode("main");
        if (null != getParam()) {
            userForm = (UserForm) getParam();
            if (null != userForm)
                userId = userForm.user_id;
        }
        if (userDetail == null)
            userDetail = feedPresenter.getUserDetail();
        // Example: no argument and no parameter leave userId at 0, so the presenter's own id, say
        // 42, is written back into userId, and the check below opens the screen in self mode.
        if (userId > 0) feedPresenter.setUserId(userId);
        else feedPresenter.setUserId(userId = userDetail.getId());
        // In self mode no detail request is sent here; the header is built from the locally held
        // detail and refreshed directly.
        if (feedPresenter.getUserDetail().getId() == userId) {
            setRightText("\u8bbe\u7f6e", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goTo(SettingActivity.class);
                }
            });
            isSelf = true;
            setTitle("\u6211\u7684");
        } else {
            // Other-user mode shows a more button that toggles the action popup, and a back button
            // that finishes the host, which needs the context to be an Activity.
            topRightButton = (ImageView) findViewById(com.app.hx.R.id.iv_top_right);
            topRightButton.setVisibility(View.VISIBLE);
            topRightButton.setImageResource(R.drawable.details_gengduo_black);
            topRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMorePopup();
                }
            });
            setLeftPic(com.app.hx.R.drawable.icon_back_finish, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                }
            });
            isSelf = false;
            // Sent before the header exists; the callback checks detailHeader for null, and the
            // header built below takes whatever userDetail holds at that moment.
            requestUserDetail(userId);
        }
        // The popup layout is inflated once here so setListeners can attach to its rows; the
        // PopupWindow itself is created on first use in showMorePopup.
        popupView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_detilst_ohter_follow, null, false);
        reportLayout = (LinearLayout) popupView.findViewById(R.id.layout_pop_report);
        deleteFriendsLayout = (LinearLayout) popupView.findViewById(R.id.layout_pop_delete_frids);
        forbiddenLayout = (LinearLayout) popupView.findViewById(R.id.layout_pop_forbidden);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_gif_loading);
        loadingGifView = (GifImageView) findViewById(R.id.giftView_loading);
        // Starts the loading animation, which requestDataFinish hides and clears.
        GifLoader.load(context, loadingGifView);

        feedController = FeedNavigator.getInstance();
        emptyFeedView = (View) findViewById(R.id.view_null_feed);
        feedListView = (PullToRefreshListView) findViewById(R.id.prl_view_persol_feed);
        feedListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The adapter's callbacks are routed through this fragment: item actions go to the
        // presenter with this context, while image preview, feed details and messages go to
        // FeedNavigator.
        feedAdapter = new FeedAdapter(context, feedPresenter, (ListView) feedListView.getRefreshableView()) {
            @Override
            public void requestAction(String methodName, String feedID) {
                UserDetailFragment.this.feedPresenter.handleAction(UserDetailFragment.this.context, methodName, feedID);
            }

            @Override
            public void openImagePreview(FeedsB feed, ArrayList<ImageItem> imageItems, int i) {
                UserDetailFragment.this.feedController.openImagePreview(feed, imageItems, i);
            }

            @Override
            public void openFeedDetail(FeedsB feed) {
                // A null feed is ignored instead of opening details.
                if (!CommonUtils.isNull(feed))
                    UserDetailFragment.this.feedController.openFeedDetails(feed);
            }

            @Override
            public void sendMessage(MessageForm textMessage) {
                FeedNavigator.getInstance().openTopicMain(textMessage);
            }

            @Override
            public void deleteFeed(String feedID, int position) {
                UserDetailFragment.this.feedPresenter.likeComment(feedID, position);
            }
        };
        feedListView.setAdapter(feedAdapter);
        // Only the own profile gets edit mode in the feed list.
        if (userId == feedPresenter.getUserDetail().getId())
            feedAdapter.setEditMode(true);
        View header = LayoutInflater.from(context).inflate(R.layout.layout_details_top, null);
        // Tapping the header photo opens the avatar preview through onClick.
        header.findViewById(R.id.img_detailstop_photo).setOnClickListener(this);
        detailHeader = new UserProfileHeader(context, userDetail, header, isSelf);
        // Only self mode refreshes the header immediately; in other-user mode the detail reply's
        // handler refreshes it.
        if (isSelf)
            detailHeader.refresh();
        ((ListView) feedListView.getRefreshableView()).addHeaderView(header);
        // setListeners needs the list and popup rows assigned above, and the first feed page is
        // requested last, once the header and listeners are in place.
        setListeners();
        feedAdapter.refresh();
    }

    private void initUserDetailCallback() {
        // Raw DataCallback: the result object is cast to UserDetailP before handling.
        userDetailCallback = new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                handleUserDetail((UserDetailP) obj);
            }

            public void handleUserDetail(UserDetailP userDetailP) {
                // Only error-free replies update the detail and the header. The title changes only
                // for another user's profile with a non-empty nickname, so self mode keeps its own title.
                if (userDetailP != null && userDetailP.isErrorNone()) {
                    userDetail = userDetailP;
                    if (detailHeader != null) {
                        detailHeader.setUserDetail(userDetailP);
                        detailHeader.refresh();
                        if (!isSelf && !TextUtils.isEmpty(userDetailP.getNickname())) {
                            setTitle(userDetailP.getNickname());
                        }
                    }
                }
            }
        };
    }

    private void requestUserDetail(int userId) {
        // The parameter shadows the field. Self mode ignores it and fetches the own detail;
        // otherwise that user's detail is fetched. Both use the callback built in
        // initUserDetailCallback, so it must exist before any request.
        if (isSelf) {
            UserManager.getInstance().getMyDetail(0, userDetailCallback);
        } else {
            UserManager.getInstance().getUserDetail(userId, 0, userDetailCallback);
        }
    }

    private void setListeners() {
        feedListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down re-fetches the profile only in self mode; both modes reload the feeds
                // from the start, while pull-up asks for the next page.
                if (isSelf) {
                    requestUserDetail(0);
                }
                feedAdapter.refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                feedAdapter.loadMore();
            }
        });
        deleteFriendsLayout.setOnClickListener(this);
        forbiddenLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
    }

    public void updateUserDetail(UserDetailP result) {
        // Does nothing when result is null or the header is not built yet. Otherwise it copies a
        // non-empty small avatar URL onto every loaded feed so the rows show the new picture, and
        // redraws the list only when it has items.
        if (result != null && detailHeader != null) {
            detailHeader.setUserDetail(result);
            detailHeader.refresh();
            if (feedAdapter.getDataList() != null && feedAdapter.getDataList().size() > 0) {
                for (FeedsB feed : feedAdapter.getDataList()) {
                    if (!TextUtils.isEmpty(result.getAvatar_small_url())) {
                        feed.setAvatar_small_url(result.getAvatar_small_url());
                    }
                }
                feedAdapter.notifyDataSetChanged();
            }
        }
    }

    private void deleteFriend(int userId) {
        // On success the delete row is hidden and the cached detail is marked as not a friend; the
        // server's error_reason is shown whenever it is non-empty, on success or failure alike.
        UserManager.getInstance().deleteFriend(userId, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP resultP) {
                if (resultP != null && resultP.isErrorNone()) {
                    setFriend(false);
                }
                if (resultP != null && !TextUtils.isEmpty(resultP.getError_reason())) {
                    showToast(resultP.getError_reason());
                }
            }
        });
    }

    private void forbidUser(int userId) {
        UserManager.getInstance().forbidUser(userId, new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                handleResult((GeneralResultP) obj);
            }

            public void handleResult(GeneralResultP resultP) {
                // Acts only when the call succeeded and carries a non-empty reason: it shows the
                // reason, posts "event_forbid_refresh" to other listeners and closes the host.
                // Example: a success with an empty reason leaves the screen unchanged.
                if (resultP != null && resultP.isErrorNone() && !TextUtils.isEmpty(resultP.getError_reason())) {
                    showToast(resultP.getError_reason());
                    MessageEvent event = new MessageEvent();
                    event.setAction("event_forbid_refresh");
                    EventBus.getDefault().post(event);
                    ((Activity) context).finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_pop_report) {
            // Opens the complaint page for this user through the app's function router.
            feedPresenter.getAppController().getFunctionRouter().openUrl("/m/complaints?user_id=" + userId, true);
            dismissPopup();
        } else if (v.getId() == R.id.img_detailstop_photo) {
            ArrayList<ImageItem> items = new ArrayList<>();
            // The preview opens only when an avatar URL is present, as a single image at position
            // 0; the result returns under REQUEST_IMAGE_PREVIEW.
            if (!CommonUtils.isNull(userDetail) && !TextUtils.isEmpty(userDetail.getAvatar_url())) {
                items.clear();
                items.add(new ImageItem(userDetail.getAvatar_url()));
                Intent intent = new Intent(getActivity(), ImagePreviewYLActivity.class);
                intent.putExtra("extra_image_items", items);
                intent.putExtra("selected_image_position", 0);
                this.startActivityForResult(intent, REQUEST_IMAGE_PREVIEW);
            }
        } else if (v.getId() == R.id.layout_pop_forbidden) {
            // The popup closes at once; the forbid and delete results are handled later by their
            // callbacks.
            forbidUser(userId);
            dismissPopup();
        } else if (v.getId() == R.id.layout_pop_delete_frids) {
            deleteFriend(userId);
            dismissPopup();
        }
    }

    private RelativeLayout loadingLayout;
    private GifImageView loadingGifView;
    private FeedNavigator feedController;
    private View emptyFeedView;
    private ImageView topRightButton;

    @Override
    public void showFeeds(FeedsP result) {
        // A page with no feeds, or a null list, shows the empty view; in every case the refresh
        // and loading state are ended below.
        if (result.getFeeds() != null && result.getFeeds().size() != 0) {
            // feedCount becomes the total number of feeds loaded so far, across load-more pages.
            if (emptyFeedView.getVisibility() == View.VISIBLE)
                emptyFeedView.setVisibility(View.GONE);
            feedAdapter.addFeeds(result.getFeeds());
            feedCount = feedAdapter.getDataList().size();
            if (detailHeader != null)
                detailHeader.setFeedsCount(feedCount);
        } else
            emptyFeedView.setVisibility(View.VISIBLE);
        requestDataFinish();
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void finishRequest() {
        // Presenter-driven end of a request, sharing the cleanup in requestDataFinish.
        requestDataFinish();
    }

    @Override
    public void showFeedsDetail(FeedsB feedsB) {

    }

    @Override
    public void showComments(FeedCommentP result) {

    }

    @Override
    public void showComment(FeedCommentB result) {

    }

    @Override
    public void setAdStatus(int status) {
        // Removing an item while viewing the own profile marks the feed as changed; the value is
        // passed straight to removeItem and the list is redrawn.
        if (userId == feedPresenter.getUserDetail().getId())
            feedChanged = true;
        feedAdapter.removeItem(status);
        feedAdapter.notifyDataSetChanged();
    }

    @Override
    public FeedAdapter getCommentPresenter() {
        // Returns the feed adapter for the FeedsDetailsView interface.
        return feedAdapter;
    }

    public void setFriend(boolean isFriend) {
        // Keeps the delete-friend row visible only for friends and records the state in
        // userDetail, which must be non-null.
        if (isFriend)
            deleteFriendsLayout.setVisibility(View.VISIBLE);
        else
            deleteFriendsLayout.setVisibility(View.GONE);
        userDetail.setIs_friend(isFriend);
    }

    public void showMorePopup() {
        // Acts as a toggle: a showing popup is dismissed, otherwise it is shown. The window is
        // built once, full-screen and focusable with a transparent background, and a tap that
        // reaches popupView itself dismisses it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            if (popupWindow == null) {
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                // 设置动画效果
                popupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                ColorDrawable dw = new ColorDrawable(0);
                popupWindow.setBackgroundDrawable(dw);
                popupView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissPopup();
                    }
                });
            }
            // Anchored to the activity's decor view at the bottom, with no offset.
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(),
                    Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismissPopup() {
        // Does nothing when the popup has not been created yet.
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    @Override
    public void requestDataFail(String failMessage) {
        super.requestDataFail(failMessage);
        showToast(failMessage);
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Ends the pull indicator and hides the loading overlay; clearing the drawable removes the
        // GIF from the view.
        feedListView.onRefreshComplete();
        loadingLayout.setVisibility(View.GONE);
        loadingGifView.setImageDrawable(null);
    }

}

/*
 * Shows a user's profile page and the actions on it, either for the signed-in user or for another
 * user. onCreateView reads a UserForm from the "param" argument and leaves targetUserId at 0 when
 * the page is the user's own. onActivityCreated then asks UserDetailPresenter to load the detail
 * and binds the views and click handlers. The presenter answers through DetailsView callbacks such
 * as showUserDetail, onFollowSuccess, onUnfollowSuccess and onFriendStateChanged, which keep the
 * shared userDetail object and the follow and friend widgets in step. Clicks go through one
 * onClick switch, and EventBus messages or results from the feeds screen trigger reloads.
 */
package com.app.yuewangame.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.fragment.BaseFragment;
import com.app.form.CallInfoForm;
import com.app.form.MessageChatForm;
import com.app.form.UserForm;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.jokes.activity.PersonalFeedsActivity;
import com.app.jokes.activity.WriteJokesActivity;
import com.app.jokes.protocol.MessageEvent;
import com.app.jokes.protocol.MessageForm;
import com.app.model.FRuntimeData;
import com.app.model.protocol.AnchorDetailP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.GiftBackP;
import com.app.model.protocol.GiftInfoP;
import com.app.model.protocol.UserDetailP;
import com.app.utils.CommonUtils;
import com.app.widget.CircleImageView;
import com.app.widget.ConfirmDialog;
import com.app.yuewangame.AddFriendActivity;
import com.app.yuewangame.DetailsActivity;
import com.app.yuewangame.EditProfileActivity;
import com.app.yuewangame.HomeActivity;
import com.app.yuewangame.adapter.PeduncleAdapter;
import com.app.yuewangame.iview.DetailsView;
import com.app.yuewangame.chatMessage.ChatActivity;
import com.app.yuewangame.chatMessage.VioceRoomActivity;
import com.app.yuewangame.chatMessage.widget.AppBarStateListener;
import com.app.yuewangame.presenter.UserDetailPresenter;
import com.app.controller.AppController;
import com.app.yy.yuewangame.R;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewYLActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as both the view for UserDetailPresenter and the click listener for every tappable
 * widget, including the popup menu rows, so all taps arrive at onClick and are told apart by view
 * id.
 */
public class UserDetailFragment2 extends BaseFragment implements View.OnClickListener, DetailsView {

  /**
   * Passed to goToForResult when opening the profile editor; onActivityResult below does not act
   * on this code, so edits reach this page through the "edit_update" EventBus message instead.
   */
  public static final int REQUEST_EDIT_PROFILE = 1;
  /**
   * Request code for the avatar preview screen; its result is not examined in onActivityResult.
   */
  public static final int REQUEST_IMAGE_PREVIEW = 101;

  /**
   * The header text fields below are filled by showUserDetail; titleText repeats the nickname or
   * note so it can show in the collapsed toolbar.
   */
  TextView nicknameText; //用户昵称
  TextView idText; //ID
  TextView sexText; //性别
  TextView heightText; //身高
  TextView cityText; //城市
  TextView signatureText; // 个性签名
  TextView fansText; //有多少人关注
  CircleImageView photoImage; //用户头像
  ImageView finishIcon; // 退出图标
  ImageView moreIcon; // 更多图标
  TextView attentionText; // 加关注
  TextView titleText; // 标题文字，只有当滑动时才显示

  private LinearLayout sexLayout;
  private ImageView genderIcon;
  private LinearLayout heightLayout;
  private LinearLayout cityLayout;
  private ImageView editIcon;  // 编辑资料图标
  private RecyclerView peduncleRecycler;
  private LinearLayout peduncleEmptyLayout;
  private ImageView peduncleEditIcon;
  private View peduncleRightArrow;
  private RelativeLayout peduncleLayout;
  private LinearLayout peduncleContainer;
  private TextView peduncleCountText;

  /**
   * Created anew by initFeedAdapter each time showUserDetail finds feeds, so a reload replaces the
   * adapter rather than updating the old one.
   */
  private PeduncleAdapter peduncleAdapter;
  private Toolbar toolbar;   //上面的布局

  /**
   * Shown only when targetUserId is non-zero, so the message and add-friend buttons appear on
   * other users' pages and not on the user's own.
   */
  private View bottomLayout; //底部发消息&加好友按钮,用户自己无需显示
  private TextView sendMessageText;
  private TextView addFriendText;

  /**
   * These rows live in popupView, not in the fragment layout, so they exist even before the popup
   * window is first created and can take click listeners right away.
   */
  LinearLayout reportLayout; // 举报
  LinearLayout deleteFriendLayout; // 删除好友
  LinearLayout attentionLayout; // 加关注
  LinearLayout changeNoteLayout; // 修改备注
  LinearLayout careLayout; // 关心好友

  /**
   * Shared state read by the click handlers and written by updateFriendState and setFollowState;
   * it is replaced whenever showUserDetail runs.
   */
  UserDetailP userDetail;

  /**
   * Created lazily by togglePopupMenu on first use and then reused, so the popup keeps its
   * settings across openings.
   */
  PopupWindow popupWindow;

  View popupView;

  /**
   * Created on first access through obtainPresenter; onCreateView already calls getUserDetail on
   * it, so it must exist by then through getPresenter.
   */
  UserDetailPresenter presenterHolder;

  UserForm userForm;

  AppBarLayout appBarLayout;

  /**
   * Stays 0 for the signed-in user's own page and holds the other user's id otherwise; most
   * branches in the class test this field to choose between the two modes.
   */
  private int targetUserId = 0;
  /**
   * Copied from UserForm.src when that string is non-empty, otherwise left as the empty string.
   */
  private String source = ""; //想从哪里过来的
  public ImageView gradesIcon; //等级图标

  @Override
  public BasePresenter getPresenter() {
    return obtainPresenter();
  }

  /**
   * Builds the presenter only once and hands back the same instance on later calls, so
   * getPresenter and the direct calls share one presenter.
   */
  public UserDetailPresenter obtainPresenter() {
    if (presenterHolder == null) presenterHolder = new UserDetailPresenter(this);
    return presenterHolder;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The layout is inflated first, but the view references are looked up later in initViews,
    // after setRootView has stored it for findView.
    View view = inflater.inflate(com.yougeng.main.R.layout.activity_details, container, false);
    if (getArguments() != null) {
      userForm = (UserForm) getArguments().getSerializable("param");
      if (userForm != null) {
        // A form id of 0, or one equal to the signed-in user's id, leaves targetUserId at 0. For
        // example, opening with user_id 0 or with one's own id shows the own-profile mode with the
        // edit icon and logout button.
        if (userForm.user_id > 0) { // 只有当他不是自己时，才赋值
          if (userForm.user_id != presenterHolder.getUserDetail().getId()) {
            targetUserId = userForm.user_id;
          }
        }
        if (!TextUtils.isEmpty(userForm.src)) {
          source = userForm.src;
        }
      }
    }
    // The isRegistered check keeps a fragment whose view is created again from registering twice;
    // onDestroyView unregisters it.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    setRootView(view);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The load is requested before the views are looked up; the answer reaches the widgets through
    // showUserDetail, which needs the references set by initViews.
    presenterHolder.loadUserDetail(targetUserId);
    initViews();
    bindClickListeners();
  }

  @Override
  public void requestDataFail(String message) {
    super.requestDataFail(message);
  }

  @Override
  public void startRequestData() {

  }

  /**
   * Besides binding clicks, this seeds userDetail with an empty object so the click handlers and
   * state setters have something to read and write until showUserDetail replaces it.
   */
  private void bindClickListeners() {
    userDetail = new UserDetailP();
    moreIcon.setOnClickListener(this);
    editIcon.setOnClickListener(this);
    finishIcon.setOnClickListener(this);
    deleteFriendLayout.setOnClickListener(this);
    attentionLayout.setOnClickListener(this);
    reportLayout.setOnClickListener(this);
    idText.setOnClickListener(this);
    peduncleLayout.setOnClickListener(this);
    peduncleEditIcon.setOnClickListener(this);
    photoImage.setOnClickListener(this);
    sendMessageText.setOnClickListener(this);
    addFriendText.setOnClickListener(this);
    peduncleRightArrow.setOnClickListener(this);
    attentionText.setOnClickListener(this);
    changeNoteLayout.setOnClickListener(this);
  }

  /**
   * Looks up every view, prepares the popup content and horizontal feed list, and sets the toolbar
   * behaviour; the final block chooses own-page or other-page widgets from targetUserId.
   */
  private void initViews() {
    bottomLayout = findView(com.yougeng.main.R.id.layout_details_bottom);
    sendMessageText = (TextView) findView(com.yougeng.main.R.id.txt_send_message);
    addFriendText = (TextView) findView(com.yougeng.main.R.id.txt_add_friend);
    gradesIcon = (ImageView) findView(com.yougeng.main.R.id.img_details_grades);
    editIcon = (ImageView) findView(com.yougeng.main.R.id.img_details_edit);
    cityLayout = (LinearLayout) findView(com.yougeng.main.R.id.ll_details_city);
    heightLayout = (LinearLayout) findView(com.yougeng.main.R.id.ll_details_hight);
    nicknameText = (TextView) findView(com.yougeng.main.R.id.txt_details_nickname);
    idText = (TextView) findView(com.yougeng.main.R.id.txt_details_id);
    sexText = (TextView) findView(com.yougeng.main.R.id.txt_details_sex);
    genderIcon = (ImageView) findView(com.yougeng.main.R.id.iv_details_sex);
    sexLayout = (LinearLayout) findView(com.yougeng.main.R.id.ll_details_sex);
    heightText = (TextView) findView(com.yougeng.main.R.id.txt_details_height);
    cityText = (TextView) findView(com.yougeng.main.R.id.txt_details_city);
    fansText = (TextView) findView(com.yougeng.main.R.id.txt_details_fans);
    photoImage = (CircleImageView) findView(com.yougeng.main.R.id.img_details_photo);
    signatureText = (TextView) findView(com.yougeng.main.R.id.txt_details_signature);
    moreIcon = (ImageView) findView(com.yougeng.main.R.id.img_details_gengduo);
    finishIcon = (ImageView) findView(com.yougeng.main.R.id.img_details_finish);
    finishIcon.setVisibility(View.VISIBLE);
    attentionText = (TextView) findView(com.yougeng.main.R.id.txt_details_isattention);
    titleText = (TextView) findView(com.yougeng.main.R.id.txt_details_title);
    peduncleCountText = (TextView) findView(com.yougeng.main.R.id.txt_peduncle_count);

    // The popup layout is inflated without a parent so it can later serve as the PopupWindow's
    // content view.
    popupView = LayoutInflater.from(getActivity()).inflate(com.yougeng.main.R.layout.item_pop_detilst_ohter_follow, null, false);
    reportLayout = (LinearLayout) popupView.findViewById(com.yougeng.main.R.id.layout_pop_report);
    deleteFriendLayout = (LinearLayout) popupView.findViewById(com.yougeng.main.R.id.layout_pop_delete_frids);
    attentionLayout = (LinearLayout) popupView.findViewById(com.yougeng.main.R.id.layout_pop_attention);
    changeNoteLayout = (LinearLayout) popupView.findViewById(com.yougeng.main.R.id.layout_pop_change);
    careLayout = (LinearLayout) popupView.findViewById(com.yougeng.main.R.id.layout_pop_care);

    toolbar = (Toolbar) findView(com.yougeng.main.R.id.details_toolbar);

    peduncleContainer = (LinearLayout) findView(com.yougeng.main.R.id.ll_details_peduncle);
    peduncleEmptyLayout = (LinearLayout) findView(com.yougeng.main.R.id.ll_peduncle_empty);
    peduncleLayout = (RelativeLayout) findView(com.yougeng.main.R.id.rl_peduncle);
    peduncleRecycler = (RecyclerView) findView(com.yougeng.main.R.id.recy_peduncle);
    peduncleEditIcon = (ImageView) findView(com.yougeng.main.R.id.iv_peduncle_edit);
    peduncleRightArrow = (View) findView(com.yougeng.main.R.id.iv_peduncle_right);

    // The feed list scrolls sideways, so its manager is switched to horizontal before any adapter
    // is attached.
    LinearLayoutManager manager = new LinearLayoutManager(getActivity());
    manager.setOrientation(LinearLayoutManager.HORIZONTAL);
    peduncleRecycler.setLayoutManager(manager);

    appBarLayout = (AppBarLayout) findView(com.yougeng.main.R.id.details_appbarlayout);
    titleText.setVisibility(View.GONE);

    // Keeps the toolbar readable over the header image: collapsed gives a white bar, black icons
    // and a coloured title, while the other states use white icons and a transparent bar. The more
    // icon is chosen by targetUserId, so it shows an exit icon on the own page and a menu icon on
    // other pages.
    appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
      @Override
      public void onStateChanged(AppBarLayout appBarLayout, AppBarState state) {
        if (state == AppBarState.EXPANDED) {
          //展开状态
          finishIcon.setImageDrawable(getResources().getDrawable(com.yougeng.main.R.drawable.icon_back_white));
          titleText.setVisibility(View.VISIBLE);
          // In the expanded state the title is kept visible but given a transparent colour, so it
          // takes no visible space on the header image.
          titleText.setTextColor(getResources().getColor(com.app.hx.R.color.transparent));
        } else if (state == AppBarState.COLLAPSED) {
          //折叠状态
          titleText.setVisibility(View.VISIBLE);
          titleText.setTextColor(getResources().getColor(com.yougeng.main.R.color.color_title_top));
          toolbar.setBackgroundColor(Color.WHITE);
          finishIcon.setImageDrawable(getResources().getDrawable(com.yougeng.main.R.drawable.icon_back_black));
          if (targetUserId == 0) {
            moreIcon.setImageDrawable(getResources().getDrawable(com.yougeng.main.R.drawable.img_exit_black));
          } else {
            moreIcon.setImageResource(com.yougeng.main.R.drawable.details_gengduo_black);
          }
        } else {
          //中间状态
          titleText.setVisibility(View.GONE);
          // Parses a fully transparent ARGB colour, so the bar shows the header behind it while
          // scrolling between states.
          toolbar.setBackgroundColor(Color.parseColor("#00000000"));
          finishIcon.setImageDrawable(getResources().getDrawable(com.yougeng.main.R.drawable.icon_back_white));
          if (targetUserId == 0) {
            moreIcon.setImageDrawable(getResources().getDrawable(com.yougeng.main.R.drawable.img_details_unregister));
          } else {
            moreIcon.setImageResource(com.yougeng.main.R.drawable.details_gengduo);
          }
        }
      }
    });

    // Sets the starting icons and bottom bar before the first scroll state change; the listener
    // above takes over once the app bar reports a state.
    if (targetUserId == 0) {
      editIcon.setVisibility(View.VISIBLE);
      moreIcon.setImageResource(com.yougeng.main.R.drawable.img_details_unregister);
      bottomLayout.setVisibility(View.GONE);
    } else {
      editIcon.setVisibility(View.GONE);
      moreIcon.setImageResource(com.yougeng.main.R.drawable.details_gengduo_mine);
      bottomLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Opens the popup below moreIcon, or closes it if it is already showing. The window is built on
   * the first call with wrap-content size and focus enabled, so a second tap toggles it shut.
   */
  public void togglePopupMenu() {
    if (popupWindow != null && popupWindow.isShowing()) {
      popupWindow.dismiss();
    } else {
      if (popupWindow == null) {
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置动画效果
        popupWindow.setAnimationStyle(com.yougeng.main.R.style.popwin_anim_style);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        // 点击框外区域关闭
        ColorDrawable cd = new ColorDrawable(0);
        // A background drawable is set on the popup together with the focus and outside-touch
        // settings above.
        popupWindow.setBackgroundDrawable(cd);
      }
      popupWindow.showAsDropDown(moreIcon);
    }
  }

  /**
   * Does nothing when the popup was never created, so the dialog and report paths can call it
   * without checking.
   */
  public void dismissPopupMenu() {
    if (popupWindow != null) {
      popupWindow.dismiss();
    }
  }

  @Override
  public void showUserDetail(UserDetailP userDetail) {
    this.userDetail = userDetail;
    if (userDetail != null) {
      // A friend note takes the place of the nickname in both the header and the collapsed title;
      // only that path limits the header width to five ems.
      if (!TextUtils.isEmpty(userDetail.getFriend_note())) {
        nicknameText.setMaxEms(5);
        nicknameText.setText(userDetail.getFriend_note());
        titleText.setText(userDetail.getFriend_note());
      } else {
        nicknameText.setText(userDetail.getNickname());
        titleText.setText(userDetail.getNickname());
      }

      if (userDetail.getSex() == 0) {   //sex为0表示女性
        sexText.setText("女");
        if (isAdded()) genderIcon.setImageDrawable(getResources().getDrawable(com.yougeng.main.R.drawable.details_women));
      } else {
        sexText.setText("男");
        if (isAdded()) genderIcon.setImageDrawable(getResources().getDrawable(com.yougeng.main.R.drawable.details_men));
      }
      // A positive age replaces the gender text while the gender icon stays. For example, sex 0
      // with age 23 shows the female icon next to "23".
      if (userDetail.getAge() > 0) {
        sexText.setText(userDetail.getAge() + "");
      }
      idText.setText("ID:" + userDetail.getUid());

      // A height of 0 hides the whole height row instead of showing "0cm"; a height of 170 shows
      // "170cm".
      if (userDetail.getHeight() != 0) { // 身高不为0时显示
        heightLayout.setVisibility(View.VISIBLE);
        heightText.setText(userDetail.getHeight() + "cm");
      } else {
        heightLayout.setVisibility(View.GONE);
      }

      if (!TextUtils.isEmpty(userDetail.getCity_name())) {
        cityLayout.setVisibility(View.VISIBLE);
        cityText.setText(userDetail.getCity_name());
      } else {
        cityLayout.setVisibility(View.GONE);
      }

      if (!TextUtils.isEmpty(userDetail.getMonologue())) {
        signatureText.setText(userDetail.getMonologue());
      } else {
        signatureText.setText("这个人忙着连麦，个性签名都忘了写…");
      }

      // setFollowState, called further down, writes fansText again with the number, so the colour
      // picked here is what remains of this block.
      if (userDetail.getFollowed_num() == 0) {
        fansText.setTextColor(Color.parseColor("#969696"));
        fansText.setText("还没有粉丝关注喔");
      } else {
        fansText.setTextColor(Color.parseColor("#FF333333"));
        fansText.setText(userDetail.getFollowed_num() + "");
      }

      // The avatar is loaded only when a URL is present; otherwise the photo view keeps what it
      // already shows.
      if (!TextUtils.isEmpty(userDetail.getAvatar_url())) {
        ImageLoader imageLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);
        imageLoader.loadImage(userDetail.getAvatar_url(), photoImage, com.yougeng.main.R.drawable.img_default_photo);
      }

      // These two calls update the widgets from the loaded flags and write the same values back
      // into userDetail.
      updateFriendState(userDetail.isIs_friend());
      setFollowState(userDetail.isIs_follow());
      peduncleCountText.setText("有梗 (" + userDetail.getFeed_num() + ")");

      // On the own page an empty feed list shows the empty hint and hides the arrow to the full
      // list; on another user's page the whole feed section is hidden instead.
      if (targetUserId == 0) { // 表示当前的用户,自己需要显示编辑和没编辑的状态
        if (userDetail.getFeeds() != null && userDetail.getFeeds().size() > 0) {
          peduncleRecycler.setVisibility(View.VISIBLE);
          peduncleEmptyLayout.setVisibility(View.GONE);
          initFeedAdapter();
        } else {
          peduncleEmptyLayout.setVisibility(View.VISIBLE);
          peduncleRecycler.setVisibility(View.GONE);
          peduncleRightArrow.setVisibility(View.INVISIBLE);
        }

      } else { //跳转到别人的,当有梗的时候就显示，没有梗就不显示
        if (userDetail.getFeeds() != null && userDetail.getFeeds().size() > 0) {
          peduncleContainer.setVisibility(View.VISIBLE);
          initFeedAdapter();
        } else {
          peduncleContainer.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Looks up a drawable id by field name through reflection on R.drawable. Any lookup failure,
   * such as an unknown name, returns a fixed fallback drawable id instead of throwing.
   */
  public int getDrawableId(String imgName) {
    R.drawable drawable = new R.drawable();
    int drawableId = 0;
    try {
      Field field = R.drawable.class.getField(imgName);
      drawableId = field.getInt(drawable);
    } catch (Exception e) {
      drawableId = com.app.hx.R.drawable.abc_btn_switch_to_on_mtrl_00001;
      e.printStackTrace();
    }
    return drawableId;
  }

  /**
   * The visible buttons follow the new value, which is then saved into userDetail.
   * showUserDetail passes in the stored value, so the two agree there.
   */
  public void updateFriendState(boolean isfrids) {
    // A friend sees the delete row in the popup and the send-message button; a non-friend sees
    // only the add-friend button.
    if (isfrids) {
      deleteFriendLayout.setVisibility(View.VISIBLE);
      sendMessageText.setVisibility(View.VISIBLE);
      addFriendText.setVisibility(View.GONE);
    } else {
      deleteFriendLayout.setVisibility(View.GONE);
      sendMessageText.setVisibility(View.GONE);
      addFriendText.setVisibility(View.VISIBLE);
    }
    userDetail.setIs_friend(isfrids);
  }

  @Override
  public void onFollowSuccess() {
    setFollowState(true);
  }

  /**
   * Loads the page again for the same target, for example after a presenter action that changes
   * the profile.
   */
  @Override
  public void reloadDetail() {
    presenterHolder.loadUserDetail(targetUserId);
  }

  @Override
  public void onUnfollowSuccess() {
    setFollowState(false);
  }

  @Override
  public UserForm getUserForm() {
    // Returns null, so onUserRoomResult below gets null from this call and takes no action.
    return null;
  }

  @Override
  public void showGiftInfo(GiftInfoP giftInfoP, boolean isRefresh) {
  }

  @Override
  public void onGiftInfoLoaded(GiftInfoP p) {
  }

  /**
   * Logs an analytics event with an empty map, then opens the voice room screen with the form from
   * the presenter.
   */
  @Override
  public void startVoiceRoom(CallInfoForm form) {
    HashMap<String, String> map = new HashMap<>();
    com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "10020", map);
    goTo(VioceRoomActivity.class, form);
  }

  @Override
  public void onFriendStateChanged(boolean isFriend) {
    updateFriendState(isFriend);
  }

  @Override
  public void enterUserRoom(UserForm form) {
  }

  /**
   * Passes the server result to the app-wide handler, which decides how to show it.
   */
  @Override
  public void handleGeneralResult(GeneralResultP p) {
    AppController.getHandler().handleResult(getActivity(), p);
  }

  /**
   * The fan count shown adds one only for a follow made after the load, so a just-made follow is
   * counted without a reload: with followed_num 7 a new follow shows "8", a loaded follow shows "7".
   */
  public void setFollowState(boolean isfollow) {
    // The count is written more than once here; the branch below sets the final text, so the fan
    // count always ends on one of those two values.
    fansText.setText((userDetail.getFollowed_num() + 1) + "");
    updateFollowButton(isfollow);
    if (isfollow) {
      attentionLayout.setVisibility(View.VISIBLE);
      // This reads the stored is_follow flag before the last line updates it; moving setIs_follow
      // above this line would make a new follow show the old count.
      fansText.setText((userDetail.getFollowed_num() + (userDetail.isIs_follow() ? 0 : 1)) + "");
    } else {
      // When not following, the unfollow row in the popup is hidden and the raw count from the
      // server is shown.
      attentionLayout.setVisibility(View.GONE);
      fansText.setText(userDetail.getFollowed_num() + "");
    }
    userDetail.setIs_follow(isfollow);
  }

  /**
   * Switches the follow button between followed and not-followed text and uses the selected state
   * for its look. It also sets the popup unfollow row, which setFollowState then overrides.
   */
  void updateFollowButton(boolean isFollow) {
    if (isFollow) {
      attentionText.setText("已关注");
      attentionLayout.setVisibility(View.GONE);
    } else {
      attentionText.setText("加关注");
      attentionLayout.setVisibility(View.VISIBLE);
    }

    attentionText.setSelected(isFollow);
  }


  /**
   * Type 0 asks to unfollow and any other type asks to delete the friend; the popup is closed
   * first so it does not sit over the dialog. The action runs only on confirm and targets
   * targetUserId.
   */
  public void showConfirmDialog(final int type) {
    dismissPopupMenu();
    String message;
    if (type == 0) {
      message = getResString(com.yougeng.main.R.string.txt_follow_content);
    } else {
      message = getResString(com.yougeng.main.R.string.txt_delete_frid_content);
    }
    ConfirmDialog.getInstance().showConfirm(getActivity(), "温馨提示", message, "取消", "确认", new ConfirmDialog.ConfirmListener() {
      @Override
      public void onConfirm() {
        if (type == 0) {
          presenterHolder.unfollowUser(targetUserId);
        } else {
          presenterHolder.deleteFriend(targetUserId);
        }
      }

      @Override
      public void onCancel() {

      }

      @Override
      public void onResult(Object o) {

      }
    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case com.yougeng.main.R.id.img_details_edit: // 编辑资料
        ((YWBaseActivity) getActivity()).goToForResult(EditProfileActivity.class, REQUEST_EDIT_PROFILE);
        break;
      // Copies the id without its prefix: the text "ID:12345" set by showUserDetail becomes
      // "12345" after substring(3), so the prefix must stay three characters long.
      case com.yougeng.main.R.id.txt_details_id: {
        String id = idText.getText().toString();
        ClipboardManager manager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setText(id.substring(3, id.length()));
        showToast("复制成功");
        break;
      }
      case com.yougeng.main.R.id.img_details_photo: { //用户头像
        ArrayList<ImageItem> images = new ArrayList<>();
        // No preview opens without an avatar URL; otherwise a one-image list is passed with
        // position 0 selected.
        if (CommonUtils.isEmpty(userDetail) || TextUtils.isEmpty(userDetail.getAvatar_url())) {
          return;
        }
        images.clear();
        images.add(new ImageItem(userDetail.getAvatar_url()));

        Intent intent = new Intent(getActivity(), ImagePreviewYLActivity.class);
        intent.putExtra("extra_image_items", images);
        intent.putExtra("selected_image_position", 0);
        startActivityForResult(intent, REQUEST_IMAGE_PREVIEW);
        break;
      }
      case com.yougeng.main.R.id.img_details_finish: //关闭图标
        getActivity().finish();
        break;
      case com.yougeng.main.R.id.img_details_gengduo:
        // On the own page this button logs out after confirmation; on another user's page it opens
        // the friend actions popup.
        if (targetUserId == 0) { // 退出
          ConfirmDialog.getInstance().showConfirm(getActivity(), "温馨提示", "您确定要退出当前帐户", "取消", "确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
              presenterHolder.logout();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onResult(Object o) {

            }
          });
        } else {
          togglePopupMenu();
        }
        break;
      case com.yougeng.main.R.id.rl_peduncle: { // 有梗跳转
        UserForm userForm = new UserForm();
        // The feed detail screen always gets a real id: the signed-in user's id on the own page,
        // since targetUserId is 0 there.
        if (targetUserId == 0) {
          userForm.user_id = presenterHolder.getUserDetail().getId();
        } else {
          userForm.user_id = targetUserId;
        }
        goTo(DetailsActivity.class, userForm);
        break;
      }
      case com.yougeng.main.R.id.iv_peduncle_edit:
        goTo(WriteJokesActivity.class);
        break;
      case com.yougeng.main.R.id.iv_peduncle_right: {   //全部有梗
        MessageForm messageForm = new MessageForm();
        if (targetUserId == 0) {
          messageForm.setUser_id(presenterHolder.getUserDetail().getId());
        } else {
          messageForm.setUser_id(targetUserId);
        }
        // Request code 9999 is matched in onActivityResult, which reloads the own page when the
        // feeds screen reports a change.
        goToForResult(PersonalFeedsActivity.class, messageForm, 9999);
        break;
      }
      case com.yougeng.main.R.id.txt_details_isattention:
        // The button is switched to followed before the server answers; onFollowSuccess then sets
        // the full follow state and fan count. A tap while already following does nothing.
        if (!userDetail.isIs_follow()) {
          presenterHolder.followUser(userDetail.getId());
          updateFollowButton(true);
        }
        break;
      case com.yougeng.main.R.id.txt_add_friend:
        // Passes on the form the page was opened with; without arguments there is no form and the
        // tap is ignored.
        if (userForm != null) {
          goTo(AddFriendActivity.class, userForm);
        }
        break;
      case com.yougeng.main.R.id.txt_send_message: {  //发送消息点击

        // The chat form is built from the loaded detail, using the small avatar URL for the chat
        // header.
        UserDetailP userDetailP = userDetail;
        MessageChatForm messageChatForm = new MessageChatForm();
        messageChatForm.toUserId = userDetailP.getId() + "";
        messageChatForm.toNickName = userDetailP.getNickname();
        messageChatForm.toUserAvatar = userDetailP.getAvatar_small_url();
        goTo(ChatActivity.class, messageChatForm);
        break;
      }
      case com.yougeng.main.R.id.layout_pop_report: // 投诉举报
        // Opens the complaints page through the app router with the target id as a query
        // parameter, then closes the popup.
        presenterHolder.getController().getRouter().openUrl("/m/complaints?user_id=" + targetUserId, true);
        dismissPopupMenu();
        break;
      case com.yougeng.main.R.id.layout_pop_delete_frids:
        //删除好友
        showConfirmDialog(1);
        break;
      case com.yougeng.main.R.id.layout_pop_attention:
        // This row only acts when the user is already followed, leading to the unfollow
        // confirmation.
        if (userDetail.isIs_follow()) { // 已关注时弹出确认
          showConfirmDialog(0);
        }
        break;
      case com.yougeng.main.R.id.layout_pop_change:
        //修改备注
        dismissPopupMenu();
        // The edit dialog reports the typed text through onResult; an empty note is refused with a
        // toast and a non-empty one is sent to the presenter for targetUserId.
        ConfirmDialog.getInstance().showEditDialog(getActivity(), "修改备注", "备注名:", "", 1, "", "确定", new ConfirmDialog.ConfirmListener() {
          @Override
          public void onConfirm() {

          }

          @Override
          public void onCancel() {

          }

          @Override
          public void onResult(Object o) {
            if (!TextUtils.isEmpty((String) o)) {
              presenterHolder.updateRemark(targetUserId, o.toString());
            } else {
              showToast("亲，备注名不能为空哟!");
            }

          }
        }, new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

          }

          @Override
          public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Warns only when the text length is exactly 10, so the toast appears as the tenth
            // character is typed.
            if (charSequence.length() == 10) {
              showToast("只能输入十个字符!");
            }
          }

          @Override
          public void afterTextChanged(Editable editable) {
          }
        });
        break;
    }
  }

  /**
   * Builds the adapter over the current userDetail feeds, so it must run after userDetail is
   * assigned in showUserDetail.
   */
  private void initFeedAdapter() {
    peduncleAdapter = new PeduncleAdapter(getActivity(), presenterHolder, userDetail.getFeeds());
    peduncleRecycler.setAdapter(peduncleAdapter);
  }

  /**
   * A room id of 0 shows a "not in room" toast. When the user is in the room the viewer is already
   * in, a form with room_src 1 closes this screen and any other form opens HomeActivity with that
   * room; a different room goes to enterUserRoom with room_id reset to 0.
   */
  @Override
  public void onUserRoomResult(int roomId) {
    UserForm form = getUserForm();
    if (form != null) {
      if (roomId == 0) {
        showToast("用户不在房间");
      } else {
        if (FRuntimeData.getInstance().getCurrentRoomId() == roomId) {
          if (form.room_src == 1) {
            getActivity().finish();
          } else {
            form.room_id = roomId;
            form.user_id = userDetail.getId();
            form.click_from = "user_profile";
            goTo(HomeActivity.class, form);
          }
        } else {
          form.room_id = 0;
          form.user_id = userDetail.getId();
          form.click_from = "user_profile";
          enterUserRoom(form);
        }
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the feeds screen's result is handled; it reloads just the own page, and only when the
    // result carries is_refresh set to true.
    if (requestCode == 9999) {
      if (data != null) {
        if (data.getBooleanExtra("is_refresh", false)) {
          if (targetUserId == 0) {
            presenterHolder.loadUserDetail(targetUserId);
          }
        }
      }
    }
  }

  /**
   * Confirms the gift with a toast, then asks the presenter to load the target's gifts again.
   */
  @Override
  public void onGiftSent(GiftBackP p) {
    showToast("赠送成功！");
    presenterHolder.loadCarGifts(targetUserId);
  }

  @Override
  public void onGiftBackResult(GiftBackP p) {

  }

  @Override
  public void onAnchorDetail(AnchorDetailP anchorDetail) {

  }

  /**
   * Runs on the main thread, so it can touch views directly. "event_refresh" reloads from the
   * server, while "edit_update" redraws from the app's cached current-user detail without a
   * request.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(MessageEvent event) {
    if (event.getForm() != null) {
      if (event.getForm().getMessage().equals("event_refresh")) {
        presenterHolder.loadUserDetail(targetUserId);
      } else if (event.getForm().getMessage().equals("edit_update")) { //编辑了自己
        UserDetailP myDetail = AppController.getInstance().getCurrentUserDetail();
        if (myDetail != null) {
          showUserDetail(myDetail);
        }
      }
    }
  }

  @Override
  public void requestDataFinish() {
    super.requestDataFinish();
  }

  /**
   * Unregisters before the view goes away so EventBus does not deliver messages to a fragment with
   * no views; onCreateView registers again if the view is rebuilt.
   */
  @Override
  public void onDestroyView() {
    EventBus.getDefault().unregister(this);
    super.onDestroyView();
  }
}

/*
 * Pages through a follow or follower list for a FollowerView. refresh lazily builds the shared
 * callback and requests the first page by passing a null page. Each successful response is stored
 * in followerPage, and loadMore hands it back to fetch the next page. Once current_page reaches
 * total_page, loadMore reports that there is nothing more. followType chooses the endpoint, and
 * enterRoom builds a UserForm and asks the web bridge to open a chat room.
 */
package com.app.yuewangame.chatMessage.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.form.UserForm;
import com.app.ui.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.FollowerP;
import com.app.model.protocol.LiveSimpleP;
import com.app.yuewangame.chatMessage.view.FollowerView;

/**
 * 关注与粉丝列表
 */
public class FollowerPresenter extends BasePresenter {

  private String followType;
  private FollowerView view;// 聊天界面
  private UserManager controller;// 数据交互接口
  private FollowerP followerPage;
  private DataCallback<LiveSimpleP> liveCallback;
  /**
   * Created once by initFollowerCallback and passed unchanged by requestFollowers, so refresh has
   * to run before requestFollowers or loadMore for a callback to be supplied.
   */
  DataCallback<FollowerP> followerCallback = null;
  /**
   * Routes the "no more" report through the message queue of the thread that built this presenter,
   * so the view calls run after loadMore returns.
   */
  private Handler emptyHandler = new Handler() {
    public void handleMessage(Message message) {
      view.requestDataFail("没有更多了!");
      view.requestDataFinish();
    }
  };

  public String getFollowType() {
    return followType;
  }

  public void setFollowType(String followType) {
    this.followType = followType;
  }

  public FollowerPresenter(FollowerView view) {
    this.view = view;
    controller = UserManager.getInstance();
  }

  @Override
  public BaseView getView() {
    return view;
  }

  public void requestFollowers(FollowerP u) {
    // Only the exact value "follow" selects followed users; null, empty or any other value loads
    // followers.
    if (!TextUtils.isEmpty(getFollowType()) && "follow".equals(getFollowType())) {
      controller.getFollows(u, followerCallback);
    } else {
      controller.getFollowers(u, followerCallback);
    }

  }

  public void refresh() {
    initFollowerCallback();
    requestFollowers(null);

  }

  private void initFollowerCallback() {
    if (followerCallback == null) {
      followerCallback = new DataCallback() {
        @Override
        public void dataCallback(Object object) {
          onFollowers((FollowerP) object);
        }

        public void onFollowers(FollowerP followerP) {
          // Ends loading before the check, so a rejected result still stops the view's indicator.
          view.requestDataFinish();
          if (!checkResult(followerP, false)) {
            return;
          }

          if (followerP.isErrorNone()) {
            followerPage = followerP;
            view.showFollower(followerP);
          }
        }

      };
    }
  }

  public void loadMore() {
    // With current_page 3 and total_page 3, loadMore reports "no more"; with 2 of 3, it requests
    // using followerPage. Before any success, followerPage is null and the first page is requested
    // again.
    if (followerPage != null && followerPage.getCurrent_page() >= followerPage.getTotal_page()) {
      emptyHandler.sendEmptyMessage(0);
    } else {
      requestFollowers(followerPage);
    }

  }

  private void initLiveCallback(final int userId) {
    // Captures userId so the view can pair the returned room id and channel name with the user who
    // was tapped; each enterRoom replaces the previous callback.
    liveCallback = new DataCallback() {
      @Override
      public void dataCallback(Object object) {
        onLiveSimple((LiveSimpleP) object);
      }

      public void onLiveSimple(LiveSimpleP loginResultP) {
        if (!checkResult(loginResultP, false)) {
          return;
        }
        if (loginResultP.isErrorNone()) {
          view.showFollowResult(loginResultP.getId(), userId, loginResultP.getChannel_name());
        } else {
          view.requestDataFail(loginResultP.getError_reason());
        }

      }
    };
  }

  public void enterRoom(int room_id, int user_id, String chatCode, String type) {
    initLiveCallback(user_id);
    UserForm enterForm = new UserForm();
    enterForm.room_id = room_id;
    enterForm.user_id = user_id;
    // chatCode travels as the form's passWord; type is not read here.
    enterForm.passWord = chatCode;
    AppController.getWebBridge().openChatRoom(enterForm);
  }

}

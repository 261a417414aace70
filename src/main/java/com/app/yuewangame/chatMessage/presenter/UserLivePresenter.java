/*
 * Pages a list of users for a UserView. loadUser takes the previous page, or null for the first,
 * and a successful reply is stored in userPage and shown. loadMore passes userPage back until
 * current_page reaches total_page, then reports that nothing is left. enterRoom asks the web
 * bridge to open a chat room, and getWebBridge exposes the same bridge to callers.
 */
package com.app.yuewangame.chatMessage.presenter;

import android.os.Handler;
import android.os.Message;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.web.BaseWebBridge;
import com.app.controller.web.UserManager;
import com.app.form.UserForm;
import com.app.ui.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.LiveSimpleP;
import com.app.model.protocol.UserP;
import com.app.yuewangame.chatMessage.view.UserView;

/**
 * 其他用户直播列表
 * 
 * 
 */
public class UserLivePresenter extends BasePresenter {
  private UserView view;// 直播界面接口
  private UserManager controller;// 数据交互接口
  private UserP userPage;
  /**
   * Ends loading and then reports "no more" through the message queue of the thread that built
   * this presenter.
   */
  private Handler emptyHandler = new Handler() {
    public void handleMessage(Message message) {
      view.requestDataFinish();
      view.requestDataFail("没有更多了!");
    }
  };
  private DataCallback<LiveSimpleP> liveCallback;

  public UserLivePresenter(UserView view) {
    this.view = view;
    controller = UserManager.getInstance();
  }

  @Override
  public BaseView getView() {
    return view;
  }

  public void loadUser(UserP user) {
    controller.getUsers(user, new DataCallback() {

      @Override
      public void dataCallback(Object object) {
        onUser((UserP) object);
      }

      public void onUser(UserP user) {
        // Finishes loading before checking, so the indicator stops even for a rejected response; a
        // failed result leaves userPage unchanged.
        view.requestDataFinish();
        if (!checkResult(user, false)) {
          return;
        }
        if (user.isErrorNone()) {
          userPage = user;
          view.showUser(user);
        }
      }
    });
  }

  public void refresh() {
    loadUser(null);

  }

  public void loadMore() {
    // With current_page 5 and total_page 5, loadMore reports the end; with 4 of 5, it requests
    // using userPage. With no success yet, userPage is null and the first page is fetched.
    if (userPage != null && userPage.getCurrent_page() >= userPage.getTotal_page()) {
      emptyHandler.sendEmptyMessage(0);
    } else {
      loadUser(userPage);
    }
  }

  private void initLiveCallback(final int user_id) {
    // Captures user_id so the view can pair the returned room id and channel name with that user;
    // each enterRoom builds a new callback.
    liveCallback = new DataCallback() {
      @Override
      public void dataCallback(Object object) {
        onLive((LiveSimpleP) object);
      }

      public void onLive(LiveSimpleP liveSimpleP) {
        if (!checkResult(liveSimpleP, false)) {
          return;
        }
        if (liveSimpleP.isErrorNone()) {
          view.showUserResult(liveSimpleP.getId(), user_id, liveSimpleP.getChannel_name());
        } else {
          view.requestDataFail(liveSimpleP.getError_reason());
        }

      }
    };
  }

  public void enterRoom(int room_id, int user_id,  String pio,String token) {
    initLiveCallback(user_id);
    // Only the room and user ids are placed in the form.
    UserForm enterForm = new UserForm();
    enterForm.room_id = room_id;
    enterForm.user_id = user_id;
    AppController.getWebBridge().openChatRoom(enterForm);
  }

  public BaseWebBridge getWebBridge() {
    return AppController.getWebBridge();
  }

}

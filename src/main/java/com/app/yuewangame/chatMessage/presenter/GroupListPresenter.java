/*
 * Pages group chats into an accumulated list for a GroupChatInfoView. groupPage holds the last
 * successful response and is passed back to the controller to get the next page. Pages are
 * appended to groupChats, which getGroupChats exposes directly. refresh clears both before
 * loading, and loadMore stops once isLastPaged reports the end.
 */
package com.app.yuewangame.chatMessage.presenter;

import android.os.Handler;

import com.app.controller.ApiController;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.presenter.BaseViewPresenter;
import com.app.model.protocol.GroupChatP;
import com.app.model.protocol.bean.GroupChatB;
import com.app.yuewangame.chatMessage.view.GroupChatInfoView;

import java.util.ArrayList;
import java.util.List;

public class GroupListPresenter extends BaseViewPresenter {

  private ApiController controller;// 数据交互接口
  private GroupChatInfoView view = null;

  /**
   * Starts as an empty, non-null page so the first loadMore issues a request; a null group_chats
   * marks a fresh start.
   */
  private GroupChatP groupPage = new GroupChatP();
  private List<GroupChatB> groupChats = new ArrayList<GroupChatB>();

  public GroupListPresenter(GroupChatInfoView view) {
    super(view);
    this.view = view;
    controller = AppController.getApiController();
  }

  private void loadGroups() {
    controller.getGroupChats(groupPage, groupListCallback);
  }

  /**
   * 群列表回调
   */
  private DataCallback<GroupChatP> groupListCallback = new DataCallback() {
    @Override
    public void dataCallback(Object object) {
      onGroupList((GroupChatP) object);
    }

    public void onGroupList(GroupChatP baseProtocol) {
      view.requestDataFinish();
      if (!checkResult(baseProtocol, true)) {
        return;
      }
      if (baseProtocol.getError() == 0) {
        // A null list on the previous page means a refresh or first load, so the accumulated list
        // is cleared and replaced rather than appended to.
        if (groupPage.getGroup_chats() == null) {
          groupChats.clear();
        }
        groupPage = baseProtocol;

        if (baseProtocol.getGroup_chats() != null) {
          groupChats.addAll(baseProtocol.getGroup_chats());

          // The view is told only when the page carries a group list; a success without one still
          // advances groupPage silently.
          view.showGroupChat(baseProtocol);
        }

      } else {
        view.showToast(baseProtocol.getError_reason());
      }
    }
  };

  public List<GroupChatB> getGroupChats() {
    return groupChats;
  }

  public void loadMore() {
    if (groupPage != null) {
      if (groupPage.isLastPaged()) {
        // The toast and finish are posted 222 ms later on the calling thread's looper instead of
        // running inside loadMore.
        new Handler().postDelayed(new Runnable() {

          @Override
          public void run() {
            view.showToast("已经是最后一页了");
            view.requestDataFinish();
          }
        }, 222);
      } else {
        loadGroups();
      }
    }
  }

  public void refresh() {
    // Clearing the page's list makes the callback treat the next response as a first page.
    groupPage.setGroup_chats(null);
    groupChats.clear();
    loadGroups();
  }
}

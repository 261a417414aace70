/*
 * Loads, searches and selects members of one group chat and adds managers to it. setGroupChat must
 * be called first, because every request takes the group id from groupChat. Paging works as in the
 * group list: groupPage holds the last response, members accumulates, and search resets both.
 * Members with role 5 or 10 are dropped from each page before it is added. addManager reports
 * through a callback that refreshes the view's group data, delayed when BaseAppContext.X86 is set.
 */
package com.app.yuewangame.chatMessage.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.controller.ApiController;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.presenter.BaseViewPresenter;
import com.app.model.BaseAppContext;
import com.app.model.protocol.GroupChatP;
import com.app.model.protocol.bean.GroupChatB;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.yuewangame.chatMessage.view.GroupChatView;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberPresenter extends BaseViewPresenter {

  private ApiController controller;// 数据交互接口
  private GroupChatView view = null;

  private GroupChatP groupPage = new GroupChatP();
  private List<UserSimpleB> members = new ArrayList<UserSimpleB>();
  /**
   * Sent with every member request, including loadMore, so paging stays inside the current search;
   * an empty string is the starting value.
   */
  private String keyword = "";
  private GroupChatB groupChat;
  private String[] userIds;

  public String getKeyword() {
    return keyword;
  }

  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }

  public GroupChatB getGroupChat() {
    return groupChat;
  }

  public void setGroupChat(GroupChatB groupChat) {
    this.groupChat = groupChat;
  }

  public GroupMemberPresenter(GroupChatView view) {
    super(view);
    this.view = view;
    controller = AppController.getApiController();
  }

  // 去掉角色为 5 和 10 的成员
  private void removeSpecialRoles(List<UserSimpleB> users) {
    for (int i = 0; i < users.size(); i++) {
      UserSimpleB user = users.get(i);
      if (user.getRole() == 5) {
        users.remove(i);
        i--;
      } else if (user.getRole() == 10) {
        users.remove(i);
        i--;
      }
    }
  }

  private void requestMembers() {
    // The id is turned into a string by concatenation; groupChat must already be set.
    controller.getGroupMembers(groupChat.getId() + "", keyword, groupPage, memberListCallback);
  }

  /**
   * 群成员列表回调
   */
  private DataCallback<GroupChatP> memberListCallback = new DataCallback() {
    @Override
    public void dataCallback(Object object) {
      onMemberList((GroupChatP) object);
    }

    public void onMemberList(GroupChatP baseProtocol) {
      view.requestDataFinish();
      if (!checkResult(baseProtocol, true)) {
        return;
      }
      if (baseProtocol.getError() == 0) {
        // A null user list on the previous page marks a first page after search or construction,
        // so earlier members are cleared.
        if (groupPage.getUsers() == null) {
          members.clear();
        }
        groupPage = baseProtocol;

        // Filtering and appending happen only for a non-empty page, but the view is updated either
        // way.
        if (baseProtocol.getUsers() != null && baseProtocol.getUsers().size() != 0) {
          removeSpecialRoles(baseProtocol.getUsers());
          members.addAll(baseProtocol.getUsers());
        }

        view.showGroupChat(baseProtocol);
      } else {
        view.showToast(baseProtocol.getError_reason());
      }
    }
  };

  public List<UserSimpleB> getMembers() {
    return members;
  }

  /**
   * Changes the selection flag on each member already loaded; pages loaded later keep whatever
   * flag the server sent.
   */
  public void selectAll() {
    for (int i = 0; i < members.size(); i++) {
      members.get(i).setSeletor(true);
    }
  }

  public void deselectAll() {
    for (int i = 0; i < members.size(); i++) {
      members.get(i).setSeletor(false);
    }
  }

  public void loadMore() {
    if (groupPage != null) {
      if (groupPage.isLastPaged()) {
        // Reuses messageHandler to post the end-of-list toast and finish 222 ms later.
        messageHandler.postDelayed(new Runnable() {

          @Override
          public void run() {
            view.showToast("已经是最后一页了");
            view.requestDataFinish();
          }
        }, 222);
      } else {
        requestMembers();
      }
    }
  }

  public void search(String keyword) {
    this.keyword = keyword;
    // Resetting the page's user list makes the callback clear members again when the first search
    // page arrives.
    groupPage.setUsers(null);
    members.clear();
    requestMembers();
  }

  /**
   * 添加群管理员
   * 
   * @param user_ids
   */
  public void addManager(String user_ids) {
    // user_ids is passed to the controller as one string, unchanged.
    controller.addGroupManager(groupChat.getId() + "", user_ids, addManagerCallback);
  }

  private DataCallback<GroupChatP> addManagerCallback = new DataCallback() {
    @Override
    public void dataCallback(Object object) {
      onAddManager((GroupChatP) object);
    }

    public void onAddManager(GroupChatP baseProtocol) {
      view.requestDataFinish();
      if (!checkResult(baseProtocol, true)) {
        return;
      }
      if (baseProtocol.getError() == 0) {

        // An empty server reason falls back to the fixed success text.
        if (TextUtils.isEmpty(baseProtocol.getError_reason())) {
          view.showToast("添加管理员成功");
        } else {
          view.showToast(baseProtocol.getError_reason());
        }

        // When BaseAppContext.X86 is true, the view update waits 250 ms on messageHandler;
        // otherwise it runs at once.
        if (BaseAppContext.X86) {
          messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              view.updateGroupChat(baseProtocol);
            }
          }, 250);
        } else {
          view.updateGroupChat(baseProtocol);
        }

      } else {
        view.showToast(baseProtocol.getError_reason());
      }
    }
  };

  /**
   * Handles what values 0 and 1 with success and failure toasts and ignores other values; it also
   * runs the Runnables posted above on the looper of the constructing thread.
   */
  private Handler messageHandler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          view.showToast("邀请成功!");

          break;
        case 1:
          view.showToast("邀请失败");
          break;
      }
    };
  };

}

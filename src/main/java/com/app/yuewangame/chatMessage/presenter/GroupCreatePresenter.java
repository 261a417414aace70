/*
 * Drives the group-creation form: it fetches the creation rules and saves a group. editMode
 * decides whether saving updates an existing group or creates a new one. After a successful
 * create, the returned group is sent as a group-chat message through Messenger and then shown.
 * After a successful update, the toast is shown and then the group. Every callback ends the view's
 * loading state before looking at the result.
 */
package com.app.yuewangame.chatMessage.presenter;

import android.text.TextUtils;

import com.app.controller.ApiController;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.hx.message.Messenger;
import com.app.presenter.BaseViewPresenter;
import com.app.model.protocol.CreateRuleP;
import com.app.model.protocol.GroupChatP;
import com.app.model.protocol.bean.GroupChatB;
import com.app.yuewangame.chatMessage.view.GroupRuleView;

public class GroupCreatePresenter extends BaseViewPresenter { // 建群表单

  private ApiController controller;// 数据交互接口
  private GroupRuleView view = null;
  /**
   * Default toast text for a successful create; a non-empty server reason replaces it and stays in
   * place for later creates by this presenter.
   */
  private String successMessage = "创建成功";
  private boolean editMode = false;

  public GroupCreatePresenter(GroupRuleView view) {
    super(view);
    this.view = view;
    controller = AppController.getApiController();
  }

  /**
   * Must be set before saveGroupChat, which reads it to choose updateGroupChat or createGroupChat.
   */
  public void setEditMode(boolean editMode) {
    this.editMode = editMode;
  }

  public boolean isEditMode() {
    return editMode;
  }

  /**
   * 获取建群规则
   */
  public void createRule() {
    controller.getCreateRule(new DataCallback() {
      @Override
      public void dataCallback(Object object) {
        onCreateRule((CreateRuleP) object);
      }

      public void onCreateRule(CreateRuleP baseProtocol) {
        view.requestDataFinish();
        if (!checkResult(baseProtocol, true)) {
          return;
        }
        // An error value of 0 means the rules came back and are shown; any other value shows the
        // server's reason as a toast.
        if (baseProtocol.getError() == 0) {
          view.showRule(baseProtocol);
        } else {
          view.showToast(baseProtocol.getError_reason());
        }
      }
    });
  }

  public void sendGroupInvite(GroupChatB groupChat) {
    // Passes the fixed value 1 together with the group to Messenger.
    Messenger.sendGroupChat(1, groupChat);
  }

  /**
   * 保存群信息
   */
  public void saveGroupChat(final GroupChatB groupChat) {

    if (editMode) {
      controller.updateGroupChat(groupChat, new DataCallback() {
        @Override
        public void dataCallback(Object object) {
          onGroupChat((GroupChatP) object);
        }

        public void onGroupChat(GroupChatP baseProtocol) {

          view.requestDataFinish();
          if (!checkResult(baseProtocol, true)) {
            return;
          }

          if (baseProtocol.getError() == 0) {
            // On an update, the server's reason text is shown as the success toast as it stands,
            // even when it is empty.
            view.showToast(baseProtocol.getError_reason());
            view.showGroupChat(baseProtocol);
          } else {
            view.showToast(baseProtocol.getError_reason());
          }
        }
      });
    } else {
      controller.createGroupChat(groupChat, new DataCallback() {
        @Override
        public void dataCallback(Object object) {
          onGroupChat((GroupChatP) object);
        }

        public void onGroupChat(GroupChatP baseProtocol) {
          view.requestDataFinish();
          if (!checkResult(baseProtocol, true)) {
            return;
          }
          if (baseProtocol.getError() == 0) {
            // With an empty reason the toast reads "创建成功"; with a reason such as "ok" that text is
            // shown and kept in successMessage.
            if (!TextUtils.isEmpty(baseProtocol.getError_reason())) {
              successMessage = baseProtocol.getError_reason();
            }
            view.showToast(successMessage);
            // The invite uses the group returned by the server, not the submitted groupChat, and
            // it is sent before the view shows the group.
            sendGroupInvite(baseProtocol.getGroup_chat());
            view.showGroupChat(baseProtocol);
          } else {
            view.showToast(baseProtocol.getError_reason());
            view.requestDataFinish();
          }
        }
      });
    }

  }
}

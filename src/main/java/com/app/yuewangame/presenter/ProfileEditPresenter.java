/*
 * Loads and saves the signed-in user's profile through UserManager for an edit screen. Each call
 * starts the view's loading state, and its callback ends it whatever the outcome. A successful
 * save notifies the view and then posts a MessageEvent with the message "edit_update" on the
 * default EventBus. The constructor also takes the current user from UserManager.
 */
package com.app.yuewangame.presenter;

import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.jokes.protocol.MessageEvent;
import com.app.jokes.protocol.MessageForm;
import com.app.model.protocol.UserDetailP;
import com.app.yuewangame.iview.EditProfileView;

import org.greenrobot.eventbus.EventBus;

public class ProfileEditPresenter extends BasePresenter {

    EditProfileView view;
    UserManager dataManager;
    /**
     * Snapshot taken at construction; loads and saves here never update it.
     */
    private UserDetailP cachedUser;

    public ProfileEditPresenter(EditProfileView view) {
        this.view = view;
        this.dataManager = UserManager.getInstance();
        loadCachedUser();
    }

    void loadCachedUser() {
        cachedUser = dataManager.getCurrentUser();
    }

    @Override
    public BaseView getView() {
        return this.view;
    }

    public void loadUserDetail() {
        view.startRequestData();
        // The argument 3 is passed as is.
        dataManager.getMyDetail(3, new DataCallback<UserDetailP>() {
            @Override
            public void dataCallback(UserDetailP object) {
                if (checkCallbackData(object, false)) {
                    if (object.isErrorNone()) {
                        view.showUserDetail(object);
                    }
                }
                view.requestDataFinish();
            }
        });
    }

    public void saveUserDetail(UserDetailP form) {
        view.startRequestData();
        dataManager.updateUserDetail(form,new DataCallback<UserDetailP>() {
            @Override
            public void dataCallback(UserDetailP object) {
                if (checkCallbackData(object,false)){
                    if (object.isErrorNone()){
                        view.onSaveSuccess();
                        MessageForm messageForm = new MessageForm();
                        messageForm.setMessage("edit_update");
                        // Posted after onSaveSuccess, so the view has handled the save before
                        // EventBus subscribers of MessageEvent are told.
                        EventBus.getDefault().post(new MessageEvent(messageForm));
                    }else {
                        // A save error shows as a toast, not through requestDataFail.
                        view.showToast(object.getError_reason());
                    }
                }
                view.requestDataFinish();
            }
        });
    }
}

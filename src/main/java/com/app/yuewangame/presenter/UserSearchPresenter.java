/*
 * Searches for a user by the text given and, through UserManager, either opens that user's detail
 * or shows the server's message. isNumeric is a standalone check that a string consists of digits.
 */
package com.app.yuewangame.presenter;

import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.UserDetailP;
import com.app.yuewangame.iview.FriendView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserSearchPresenter extends BasePresenter {

    FriendView view;
    UserManager manager;
    private UserDetailP currentUser;

    public UserSearchPresenter(FriendView view) {
        this.view = view;
        this.manager = UserManager.getInstance();
        // Snapshot of the signed-in user taken at construction and returned unchanged by
        // getCurrentUser.
        currentUser = manager.getCurrentUser();
    }

    public UserDetailP getCurrentUser() {
        return currentUser;
    }

    @Override
    public BaseView getView() {
        return this.view;
    }

    public void searchUser(String userId) {
        manager.searchUser(userId, new DataCallback<UserDetailP>() {
            @Override
            public void dataCallback(UserDetailP object) {
                if (checkCallbackData(object, false)) {
                    // Error code -1 shows the reason, and 0 opens the detail by the returned id.
                    // Any other code and any rejected response show nothing.
                    if (object.getError_code() == -1) {
                        view.showSearchMessage(object.getError_reason());
                    } else if (object.getError_code() == 0) {
                        view.openUserDetail(object.getId());
                    }
                }
            }
        });
    }

    public boolean isNumeric(String str) {
        // Compiled on every call. Java's \d matches only 0-9, and $ also matches before one final
        // line terminator: "123" and "12\n" give true, while "", "12a" and " 12" give false. A
        // null string throws a NullPointerException from matcher.
        Pattern pattern = Pattern.compile("^\\d+$");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.find()) {
            return false;
        }
        return true;
    }
}

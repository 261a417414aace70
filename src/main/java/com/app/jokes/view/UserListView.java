/*
 * View that receives a list of simple user records to display.
 */
package com.app.jokes.view;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.UserSimpleB;

import java.util.List;

public interface UserListView extends BaseView {
    public void showUsers(List<UserSimpleB> users);
}

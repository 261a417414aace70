/*
 * View that receives a list of group members as simple user records.
 */
package com.app.jokes.view;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.UserSimpleB;

import java.util.List;

public interface GroupMemberView extends BaseView{
    public void showMembers(List<UserSimpleB> group);
}

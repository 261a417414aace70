/*
 * Hosts a FollowFragment and passes it the click_from value of the UserForm param under the
 * argument key "type". The same value chooses the screen title, and the back icon finishes the
 * activity.
 */
package com.app.yuewangame;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.app.activity.YWBaseActivity;
import com.app.form.UserForm;
import com.app.yuewangame.chatMessage.fragment.FollowFragment;
import com.yougeng.main.R;

public class FollowActivity extends YWBaseActivity{

    private UserForm userForm;
    FollowFragment chatFragment;
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_roomnearby);
        if (getParam() != null) {
            userForm = (UserForm) getParam();
        }
        // The fragment is added only when a UserForm with a non-null click_from was passed;
        // otherwise the fl_roomnearby container stays empty.
        if (userForm!=null&&userForm.click_from!=null){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            chatFragment = new FollowFragment();
            Bundle b=new Bundle();
            b.putString("type",userForm.click_from);
            chatFragment.setArguments(b);
            transaction.replace(R.id.fl_roomnearby, chatFragment).commitAllowingStateLoss();
        }
        super.onCreateContent(savedInstanceState);
        // "follow" gives the first title and any other non-empty value gives the second. An empty
        // but non-null click_from still adds the fragment above but leaves the title unset.
        if (userForm != null && !TextUtils.isEmpty(userForm.click_from)){
            if ("follow".equals(userForm.click_from)){
                setTitle("我的关注");
            }else {
                setTitle("关注我的人");
            }
        }
        setLeftPic(R.drawable.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}

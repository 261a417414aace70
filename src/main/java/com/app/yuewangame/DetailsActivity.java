/*
 * Shows user details by placing a UserDetailFragment in the window's content area, and sets up the
 * flower view when a parameter was passed.
 */
package com.app.yuewangame;

import android.os.Bundle;

import com.app.activity.YWBaseActivity;
import com.app.form.UserForm;
import com.app.yuewangame.fragment.UserDetailFragment;
import com.yougeng.main.R;

public class DetailsActivity extends YWBaseActivity {

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_localmusic);
        // The commit goes through even after state has been saved, at the risk of losing that
        // state.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new UserDetailFragment()).commitAllowingStateLoss();
        if (getParam() != null && (UserForm) getParam() != null) {
            initFlowerView(this);
        }
        super.onCreateContent(savedInstanceState);
    }
}

/*
 * Shows SettingFragment by committing it into the window's root content container
 * (android.R.id.content), allowing state loss so the commit does not throw after state is saved.
 */
package com.app.yuewangame;

import android.os.Bundle;

import com.app.activity.YWBaseActivity;
import com.app.yuewangame.fragment.SettingFragment;

public class SettingActivity extends YWBaseActivity {

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(com.yougeng.main.R.layout.activity_localmusic);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingFragment()).commitAllowingStateLoss();
        super.onCreateContent(savedInstanceState);

    }
}

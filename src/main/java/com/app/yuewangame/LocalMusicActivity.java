/*
 * Inflates activity_localmusic and places a LocalMusicFragment into the window's root content
 * container.
 */
package com.app.yuewangame;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.app.activity.YWBaseActivity;
import com.app.yuewangame.fragment.LocalMusicFragment;
import com.yougeng.main.R;

public class LocalMusicActivity extends YWBaseActivity {

    LocalMusicFragment musicFragment;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_localmusic);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        musicFragment = new LocalMusicFragment();
        // commitAllowingStateLoss lets the commit go ahead even after the activity state has been
        // saved.
        transaction.replace(android.R.id.content, musicFragment).commitAllowingStateLoss();
        super.onCreateContent(savedInstanceState);
    }
}

/*
 * Hosts a MessageFragment placed in the window's content container and tells it to reload when a
 * refresh is requested. The fragment is committed with commitAllowingStateLoss, so the transaction
 * is not rejected if the activity state has already been saved.
 */
package com.app.yuewangame.chatMessage;

import android.os.Bundle;

import android.support.v4.app.Fragment;

import com.app.activity.YWBaseActivity;
import com.app.jokes.ui.RefreshListener;
import com.app.yuewangame.chatMessage.fragment.MessageFragment;
import com.app.yy.message.R;

public class MessageInfoActivity extends YWBaseActivity implements RefreshListener {

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_localmusic);
        MessageFragment fragment = new MessageFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
        super.onCreateContent(savedInstanceState);
    }

    /** 消息页要刷新：重新读联系人和会话 */
    @Override
    public void onRefreshRequested() {
        // Looks up whatever fragment occupies the content container. The instanceof check also
        // skips the call when no fragment is attached yet.
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof MessageFragment) {
            ((MessageFragment) fragment).startLoading();
        }
    }
}

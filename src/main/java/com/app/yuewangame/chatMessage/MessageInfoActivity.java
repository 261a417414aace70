package com.app.yuewangame.chatMessage;

import android.os.Bundle;

import com.app.activity.YWBaseActivity;
import com.app.yuewangame.chatMessage.fragment.MessageFragment;
import com.app.yy.message.R;

public class MessageInfoActivity extends YWBaseActivity {

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_localmusic);
        MessageFragment fragment = new MessageFragment();
        // The fragment replaces the whole content view, covering the layout set above.
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
        super.onCreateContent(savedInstanceState);
    }
}

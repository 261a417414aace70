/*
 * Plays a one-shot match celebration for the MatchCpP passed in as the screen parameter. It then
 * offers either a chat with the matched user or a return to matching. The SVGA animation is filled
 * with both users' avatars and nicknames on a background thread, and its step callback replays a
 * section near the end. Starting a chat hands the other user's details to ChatActivity, while
 * continuing simply finishes this activity.
 */
package com.app.yuewangame.chatMessage;

import android.view.View;
import android.widget.TextView;

import com.app.base.CommonActivity;
import com.app.controller.web.UserManager;
import com.app.form.MessageChatForm;
import com.app.model.MatchCpP;
import com.app.model.protocol.UserDetailP;
import com.app.util.LogUtil;
import com.app.widget.GiftManager;
import com.app.yy.message.R;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.HashMap;

public class MatchSuccessActivity extends CommonActivity implements View.OnClickListener {

    private MatchCpP matchInfo;
    private SVGAImageView svgaView;
    private View startChatView, continueMatchView;
    private UserDetailP selfDetail;

    @Override
    public int getLayoutId() {
        return R.layout.activity_match_success;
    }

    @Override
    public void initData() {
        // Expects the MatchCpP sent by MatchCPActivity.showMatchSuccess; the prompt text and
        // other_user below are read from it.
        matchInfo = (MatchCpP) getParam();
        setTitle("CP匹配");
        svgaView = (SVGAImageView) findViewById(R.id.svga_img);
        svgaView.setLoops(1);
        SVGACallback svgaCallback = new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onFinished() {
                LogUtil.e("XX","SVGA礼物播放完了");
            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int i, double v) {
                // Keep looping the tail of the animation
                if(i>=150){
                    // On reaching frame 150, playback jumps to frame 80 and keeps playing, so
                    // frames 80 to 150 repeat instead of the single loop ending.
                    svgaView.stepToFrame(80,true);
                }
            }
        };
        svgaView.setCallback(svgaCallback);
        TextView promptTextView = (TextView) findViewById(R.id.tv_prompt);
        startChatView = findViewById(R.id.v_start_chat);
        continueMatchView = findViewById(R.id.v_continue_match);
        promptTextView.setText(matchInfo.getContent());

        // Read before the thread starts, because playGiftAnimation uses it for the receiver side.
        selfDetail = UserManager.getInstance().getCurrentUser();

        new Thread(new Runnable() {
            @Override
            public void run() {
                playGiftAnimation();
            }
        }).start();
    }

    private void playGiftAnimation() {
        // The other user fills the sender_* keys and the current user fills the receiver_* keys.
        // Small avatar URLs go in one map and nicknames in the other, and both maps are handed to
        // GiftManager together with the asset name.
        HashMap<String, String> svgaLeftPics = new HashMap<>();
        HashMap<String, String> svgaNames = new HashMap<>();

        svgaLeftPics.put("sender_avatar", matchInfo.getOther_user().getAvatar_small_url());
        svgaNames.put("receiver_nickname", selfDetail.getNickname());
        svgaLeftPics.put("receiver_avatar", selfDetail.getAvatar_small_url());
        svgaNames.put("sender_nickname", matchInfo.getOther_user().getNickname());
        GiftManager.getIntance().showLocalGiftFromAssets(svgaView,"anim_match_success.svga",svgaLeftPics,svgaNames,true);
    }

    @Override
    public void initListeners() {
        startChatView.setOnClickListener(this);
        continueMatchView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.v_start_chat){
            startChat();
        } else if(viewId == R.id.v_continue_match){
            finish();
        }
    }

    private void startChat() {
        MessageChatForm form = new MessageChatForm();
        // Opens a one-to-one chat of type "user" with the matched user. It passes the id as a
        // string, along with the nickname and the full avatar URL rather than the small one used
        // in the animation.
        UserDetailP other_user = matchInfo.getOther_user();
        form.toNickName = other_user.getNickname();
        form.toUserId = other_user.getId()+"";
        form.toUserAvatar = other_user.getAvatar_url();
        form.setChatType("user");
        goTo(ChatActivity.class,form);
    }
}

/*
 * Adds the couple header to the ordinary room screen. The header sits above the normal room, with
 * the owner on the left and the partner or an empty seat on the right. The base class inflates
 * this class's layout and fills in the normal room first, then the header is filled in from the
 * same room info.
 */
package com.app.yuewangame;

import android.text.TextUtils;
import android.widget.TextView;

import com.app.model.protocol.LiveRoomInfoP;
import com.app.model.protocol.bean.LiveSeatB;
import com.app.widget.CircleImageView;
import com.yougeng.main.R;

/**
 * CP 房间（房间类型 2）：和普通房间一样进出、上下麦、送礼，上方另外并排显示这对 CP：房主和他的
 * 另一半（房间资料的 other_user）；另一半还没有时显示空位
 */
public class CpRoomActivity extends ChatRoomActivity {

    @Override
    protected int getLayoutId() {
        // This layout must contain every header view that showRoom looks up.
        return R.layout.activity_cp_room;
    }

    @Override
    protected void showRoom(LiveRoomInfoP info) {
        // The base room display runs first; the header is only layered on top of it.
        super.showRoom(info);
        CircleImageView leftAvatar = (CircleImageView) findViewById(R.id.img_cp_left_avatar);
        CircleImageView rightAvatar = (CircleImageView) findViewById(R.id.img_cp_right_avatar);
        TextView leftName = (TextView) findViewById(R.id.txt_cp_left_name);
        TextView rightName = (TextView) findViewById(R.id.txt_cp_right_name);
        TextView rightState = (TextView) findViewById(R.id.txt_cp_right_state);

        imageLoader.displayAvatar(info.getAvatar_small_url(), leftAvatar);
        leftName.setText(TextUtils.isEmpty(info.getNickname()) ? "" : info.getNickname());

        LiveSeatB other = info.getOther_user();
        // The partner counts as present when other_user exists and either id is positive; for
        // example, other user_id 0 with room other_user_id 57 still shows the partner.
        if (other != null && (other.getUser_id() > 0 || info.getOther_user_id() > 0)) {
            // Prefers the 100x100 avatar and falls back to the small one when it is empty.
            String avatar = TextUtils.isEmpty(other.getAvatar_100x100_url()) ? other.getAvatar_small_url()
                    : other.getAvatar_100x100_url();
            imageLoader.displayAvatar(avatar, rightAvatar);
            rightName.setText(TextUtils.isEmpty(other.getNickname()) ? "" : other.getNickname());
            // Online state comes from the room info flag, not from the partner object.
            rightState.setText(info.isOther_user_online_status() ? "在线" : "离线");
        } else {
            rightAvatar.setImageResource(R.drawable.icon_liveroom_seat_free);
            rightName.setText("虚位以待");
            // Cleared so a state left by an earlier showRoom call does not linger on the empty
            // seat.
            rightState.setText("");
        }
    }
}

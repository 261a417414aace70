/*
 * Binds a caller-owned list of gift records to room rows, reading the list in place.
 * onBindViewHolder fills each holder from one GiftNotifyB and wires the sender avatar to
 * findSenderId, which searches the users cached on the phone. Only an id found that way reaches
 * the listener. The listener is optional and may be set after construction, and a null gift list
 * shows zero rows.
 */
package com.app.yuewangame.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.dao.UserSimpleDao;
import com.app.model.protocol.bean.GiftNotifyB;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.presenter.ImageLoader;
import com.app.widget.CircleImageView;
import com.yougeng.main.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Gifts sent in the room, one row each: sender, receiver, gift, count and time. Tapping the sender
 * reports the sender's user id to the listener.
 */
public class GiftListAdapter extends RecyclerView.Adapter<GiftListAdapter.GiftHolder> {

    /**
     * Told which user was tapped.
     */
    public interface OnGiftClickListener {
        void onUserClick(int user_id);
    }

    private Context context;
    private List<GiftNotifyB> gifts;
    private OnGiftClickListener listener;
    private ImageLoader imageLoader;
    /**
     * One formatter serves every row, giving the gift's timer as 24-hour hours and minutes in the
     * device's default locale and time zone.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public GiftListAdapter(Context context, List<GiftNotifyB> gifts) {
        this.context = context;
        // The list is stored by reference, so whoever changes it must also notify this adapter.
        this.gifts = gifts;
        this.imageLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);
    }

    public void setOnGiftClickListener(OnGiftClickListener listener) {
        this.listener = listener;
    }

    @Override
    public GiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftHolder(LayoutInflater.from(context).inflate(R.layout.item_room_gift, parent, false));
    }

    @Override
    public void onBindViewHolder(GiftHolder holder, int position) {
        final GiftNotifyB gift = gifts.get(position);
        imageLoader.displayAvatar(gift.getSender_avatar_small_url(), holder.senderAvatar);
        holder.senderName.setText(TextUtils.isEmpty(gift.getSender_nickname()) ? "" : gift.getSender_nickname());
        holder.receiverName.setText(TextUtils.isEmpty(gift.getUser_nickname()) ? "" : gift.getUser_nickname());
        // The small image is preferred; the full image url is used only when the small one is null
        // or empty.
        imageLoader.displayImage(TextUtils.isEmpty(gift.getImage_small_url()) ? gift.getImage_url() : gift.getImage_small_url(),
                holder.giftImage, R.drawable.img_default_photo);
        holder.giftName.setText(TextUtils.isEmpty(gift.getName()) ? "" : gift.getName());
        holder.giftNum.setText("x" + gift.getNum());
        // The timer is read as epoch milliseconds, and a value of 0 or less leaves the time blank
        // instead of showing the epoch start.
        holder.timeText.setText(gift.getTimer() > 0 ? timeFormat.format(new Date(gift.getTimer())) : "");

        // Both the listener and the sender lookup are read at tap time. A listener set after
        // binding still applies, and a sender cached after binding is still found.
        holder.senderAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int userId = findSenderId(gift);
                if (listener != null && userId > 0) {
                    listener.onUserClick(userId);
                }
            }
        });
    }

    /**
     * The gift record names the sender but carries no user id, so the id is looked up by nickname
     * among the users cached on this phone. 0 when the sender is not cached.
     */
    private int findSenderId(GiftNotifyB gift) {
        // Without a nickname there is nothing to match, so the cache is not read.
        if (TextUtils.isEmpty(gift.getSender_nickname())) {
            return 0;
        }
        // Every cached user is read on each tap. The first user whose nickname equals the sender's
        // exactly (case-sensitive) wins, so two cached users sharing a nickname resolve to the
        // earlier one in findAll's order.
        List<UserSimpleB> users = UserSimpleDao.instance().findAll();
        if (users != null) {
            for (UserSimpleB user : users) {
                if (gift.getSender_nickname().equals(user.getNickname())) {
                    return user.getId();
                }
            }
        }
        // 0 means not found, and the click handler ignores any id of 0 or less.
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return gifts == null ? 0 : gifts.size();
    }

    /**
     * Each row's views are looked up once, when the holder is created, so binding only sets
     * values.
     */
    static class GiftHolder extends RecyclerView.ViewHolder {
        CircleImageView senderAvatar;
        TextView senderName;
        TextView receiverName;
        ImageView giftImage;
        TextView giftName;
        TextView giftNum;
        TextView timeText;

        GiftHolder(View itemView) {
            super(itemView);
            senderAvatar = (CircleImageView) itemView.findViewById(R.id.img_gift_sender_avatar);
            senderName = (TextView) itemView.findViewById(R.id.txt_gift_sender_name);
            receiverName = (TextView) itemView.findViewById(R.id.txt_gift_receiver_name);
            giftImage = (ImageView) itemView.findViewById(R.id.img_gift_image);
            giftName = (TextView) itemView.findViewById(R.id.txt_gift_name);
            giftNum = (TextView) itemView.findViewById(R.id.txt_gift_num);
            timeText = (TextView) itemView.findViewById(R.id.txt_gift_time);
        }
    }
}

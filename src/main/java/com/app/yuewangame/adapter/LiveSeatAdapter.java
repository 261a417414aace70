/*
 * Binds a grid of LiveSeatB seats (closed, free or taken) and plays per-seat emoji and game
 * animations on the cell now on screen. getView draws each seat's state and stores the position
 * and seat as view tags. The adapter's own onClick reads those tags and reports taps to
 * SeatActionCallback, dropping taps that come too quickly. playEmoji copies the incoming emoji
 * fields into the stored seat and finds that seat's visible child in the GridView. It then hands a
 * game to the callback, fills the three slot images, or shows a GIF. The three slot image id
 * arrays are loaded once, in the constructor.
 */
package com.app.yuewangame.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.image.ImageLoader;
import com.app.model.ViewHolder;
import com.app.model.protocol.bean.LiveSeatB;
import com.app.utils.CommonUtils;
import com.app.widget.CircleImageView;
import com.app.yuewangame.ChatRoomActivity;
import com.app.yuewangame.presenter.SeatActionCallback;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class LiveSeatAdapter extends BaseAdapter implements View.OnClickListener {

    private List<LiveSeatB> seats;
    private SeatActionCallback callback;
    private ImageLoader imageLoader;
    private GridView gridView;

    /**
     * Time of the last click, whether or not it was passed on, so rapid taps keep being dropped.
     */
    private long lastClickTime;
    /**
     * Image id arrays for the three slot images when no color choice is stored. Each is indexed by
     * the matching entry of the seat's random arrays.
     */
    private int[] redArrays;
    private int[] greenArrays;
    private int[] goldArrays;
    public LiveSeatAdapter(List<LiveSeatB> seats, ImageLoader imageLoader, SeatActionCallback callback,GridView gridView) {
        this.seats = seats;
        this.imageLoader = imageLoader;
        this.callback = callback;
        this.gridView = gridView;
        loadArrays();
    }

    private void loadArrays(){
        redArrays =  CommonUtils.getResourceIds(R.array.arrays_laohuji_red);
        greenArrays= CommonUtils.getResourceIds(R.array.arrays_laohuji_green);
        goldArrays= CommonUtils.getResourceIds(R.array.arrays_laohuji_glod);
    }

    /**
     * Clears and refills the list given to the constructor. If newSeats is that same list object,
     * clearing it first leaves the grid empty.
     */
    public void updateSeats(List<LiveSeatB> newSeats) {
        this.seats.clear();
        this.seats.addAll(newSeats);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return seats.size();
    }

    @Override
    public Object getItem(int i) {
        return seats.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final LiveSeatB seat = seats.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_live_seat, viewGroup, false);
        }

        CircleImageView avatarView = ViewHolder.get(convertView, R.id.img_seat_avatar);
        ImageView muteView = ViewHolder.get(convertView, R.id.img_seat_mute);
        TextView usernameView = ViewHolder.get(convertView, R.id.tv_seat_usrrname);
        ProgressBar voiceBorderView = ViewHolder.get(convertView, R.id.pgb_sound_anim);

        // setTag with a key requires a resource id, so view ids are reused here as two separate
        // tag keys for the position and the seat.
        convertView.setTag(R.id.img_seat_mute, position);
        convertView.setTag(R.id.tv_seat_usrrname, seat);
        convertView.setOnClickListener(this);

        // Status 0 is drawn as a closed seat. Any other status is open, and among open seats a
        // user id of 0 means the seat is free.
        if (seat.getStatus() == 0) {
            avatarView.setImageResource(R.drawable.icon_liveroom_seat_close);
            muteView.setVisibility(View.GONE);
            usernameView.setVisibility(View.INVISIBLE);
            // 声音动画
            voiceBorderView.setVisibility(View.GONE);
        } else {
            if (seat.getUser_id() == 0) {
                // A free seat uses the callback's image URL when there is one, otherwise the local
                // free-seat icon.
                if (!TextUtils.isEmpty(callback.getFreeSeatImageUrl())) {
                    imageLoader.displayImage(callback.getFreeSeatImageUrl(), avatarView);
                } else {
                    avatarView.setImageResource(R.drawable.icon_liveroom_seat_free);
                }
                usernameView.setVisibility(View.INVISIBLE);
                // 声音动画
                voiceBorderView.setVisibility(View.GONE);
            } else {

                // If neither avatar URL is set, the default image is shown.
                if (!TextUtils.isEmpty(seat.getAvatar_100x100_url())) {
                    imageLoader.displayImage(seat.getAvatar_100x100_url(), avatarView, R.drawable.img_load_default);
                } else if (!TextUtils.isEmpty(seat.getAvatar_small_url())) {
                    imageLoader.displayImage(seat.getAvatar_small_url(), avatarView, R.drawable.img_load_default);
                } else {
                    avatarView.setImageResource(R.drawable.img_load_default);
                }
                // Concatenation turns a null nickname into the text null instead of throwing.
                usernameView.setText(seat.getNickname() + "");
                usernameView.setVisibility(View.VISIBLE);
            }
            // The mute icon is shown for both free and taken open seats, based on isMicrophone.
            if (!seat.isMicrophone()) {
                muteView.setVisibility(View.VISIBLE);
            } else {
                muteView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Synchronized on the adapter, so two calls cannot interleave their seat updates. The
     * on-screen index is the position minus the first visible position: with first visible 4,
     * position 6 is child 2. A seat scrolled off either end has no child view, so nothing happens,
     * not even the seat update.
     */
    public synchronized void playEmoji(int position, LiveSeatB seatB) {
        int indexInScreen = position - gridView.getFirstVisiblePosition();
        if (indexInScreen >= 0) {
            View view = gridView.getChildAt(indexInScreen);
            if (view != null) {
                // emoji表情
                GifImageView emojiView = (GifImageView) view.findViewById(R.id.img_seat_emoji);

                ImageView img1 = (ImageView) view.findViewById(R.id.img_emoji_1);
                ImageView img2 = (ImageView) view.findViewById(R.id.img_emoji_2);
                ImageView img3 = (ImageView) view.findViewById(R.id.img_emoji_3);
                View laohuji = view.findViewById(R.id.layout_emoji_laohuji);

                // 语音音阶
                View voiceBorderView = view.findViewById(R.id.view_voice_border);
                // Code and bySelf are always copied. Color numbers and random arrays are copied
                // only when present, so earlier values remain when the incoming seat has none.
                seats.get(position).setCode(seatB.getCode());
                seats.get(position).setBySelf(seatB.isBySelf());
                if(seatB.getColorRandomNumber()!=null&&seatB.getColorRandomNumber().size()>0){
                    seats.get(position).setColorRandomNumber(seatB.getColorRandomNumber());
                }
                if(seatB.getRandomArrays()!=null){
                    seats.get(position).setRandomArrays(seatB.getRandomArrays());
                }
                if (voiceBorderView.getVisibility() == View.VISIBLE) {
                    voiceBorderView.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(seatB.getCode())) {
                   // The four game codes checked here go to playGameEmoji and the slot code draws
                   // three images. Any other non-empty code is treated as a GIF emoji.
                   if (seatB.getCode().equals(ChatRoomActivity.FOURTH_GAME_CODE)) {
                        callback.playGameEmoji(position, seats.get(position), emojiView, null);
                    } else if (seatB.getCode().equals(ChatRoomActivity.FIRST_GAME_CODE)) {
                        callback.playGameEmoji(position, seats.get(position), emojiView, null);
                    } else if (seatB.getCode().equals(ChatRoomActivity.SECOND_GAME_CODE)) {
                        callback.playGameEmoji(position, seats.get(position), emojiView, null);
                    }else if (seatB.getCode().equals(ChatRoomActivity.SLOT_MACHINE_CODE)) {
                       laohuji.setVisibility(View.VISIBLE);
                       ImageView[] imageViews = new ImageView[3];
                       imageViews[0] = img1;
                       imageViews[1] = img2;
                       imageViews[2] = img3;
                       int[] imageArrays = null;
                       // When color numbers are stored and the callback has color arrays, image k
                       // is colorArrays[colorRandomNumber[k]][randomArrays[k]], using the incoming
                       // random arrays. For example, color numbers [2,0,1] with random [5,3,7]
                       // pick [2][5], [0][3] and [1][7]. Both lists need at least three entries,
                       // and the picked ids are passed on as imageArrays.
                       if(seats.get(position).getColorRandomNumber()!=null&&seats.get(position).getColorRandomNumber().size()>0
                               &&callback != null&&callback.getColorArrays().size()>0){
                           List<int[]> colorArrays = new ArrayList<>();
                           colorArrays.addAll(callback.getColorArrays());
                           if(colorArrays.size()>0&&seats.get(position).getColorRandomNumber().size()>0){
                               img1.setImageResource(colorArrays.get(seats.get(position).getColorRandomNumber().get(0))[seatB.getRandomArrays()[0]]);
                               img2.setImageResource(colorArrays.get(seats.get(position).getColorRandomNumber().get(1))[seatB.getRandomArrays()[1]]);
                               img3.setImageResource(colorArrays.get(seats.get(position).getColorRandomNumber().get(2))[seatB.getRandomArrays()[2]]);
                               imageArrays = new int[]{
                                       colorArrays.get(seats.get(position).getColorRandomNumber().get(0))[seatB.getRandomArrays()[0]],
                                       colorArrays.get(seats.get(position).getColorRandomNumber().get(1))[seatB.getRandomArrays()[1]],
                                       colorArrays.get(seats.get(position).getColorRandomNumber().get(2))[seatB.getRandomArrays()[2]] };
                           }
                       }else {
                           // Without a color choice, the red, green and gold arrays are indexed by
                           // the stored seat's random arrays, and imageArrays stays null for
                           // playSlotMachine.
                           img1.setImageResource(redArrays[seats.get(position).getRandomArrays()[0]]);
                           img2.setImageResource(greenArrays[seats.get(position).getRandomArrays()[1]]);
                           img3.setImageResource(goldArrays[seats.get(position).getRandomArrays()[2]]);
                       }
                       callback.playSlotMachine(position, seats.get(position), emojiView, imageViews,imageArrays);
                   }else if (seatB.getCode().equals(ChatRoomActivity.FIFTH_GAME_CODE)) {
                       callback.playGameEmoji(position, seats.get(position), emojiView, null);
                   }
                   else {
                        // 动图数据
                        if (!TextUtils.isEmpty(seatB.getGifPicUrl())) {
                            seats.get(position).setGifPicUrl(seatB.getGifPicUrl());
                            seats.get(position).setGifDuration(seatB.getGifDuration());
                        }
                        emojiView.setVisibility(View.VISIBLE);
                        callback.playGifEmoji(position, seats.get(position), emojiView);
                    }
                } else {
                    // An empty code hides the emoji view, the slot layout and all three slot
                    // images.
                    emojiView.setVisibility(View.GONE);
                    laohuji.setVisibility(View.GONE);
                    laohuji.setVisibility(View.GONE);
                    img1.setVisibility(View.INVISIBLE);
                    img2.setVisibility(View.INVISIBLE);
                    img3.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The tags set in getView give the clicked cell's position and its seat.
        int position = (int) view.getTag(R.id.img_seat_mute);
        LiveSeatB seat = (LiveSeatB) view.getTag(R.id.tv_seat_usrrname);
        // A click is dropped if it comes within 500 ms of the previous one, and lastClickTime
        // updates on every click. So after a first accepted tap, taps spaced 300 ms apart are all
        // dropped.
        if ((System.currentTimeMillis() - lastClickTime) > 500) {
            callback.onSeatClick(position, seat);
        }
        lastClickTime = System.currentTimeMillis();
    }

}

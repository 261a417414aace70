package com.app.yuewangame.presenter;

import android.widget.ImageView;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.model.protocol.GiftInfoP;
import com.app.model.protocol.bean.LiveSeatB;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * 房间的麦位和送礼面板回调房间页面的接口：点了麦位、在麦位上放表情和小游戏（猜拳、骰子、老虎机……）、
 * 送礼给一个或多个麦上的人，以及它们要用的数据（背包、老虎机颜色、空麦位图片）
 */
public interface SeatActionCallback {

    /** 自己的背包（getBackpacks 是背包里的礼物），还没读到时为 null */
    GiftInfoP getBackpackInfo();

    /** 老虎机每种颜色的图片组（下标是颜色号，每组是这一色的图片资源） */
    List<int[]> getColorArrays();

    /** 页面跳转用的控制器 */
    AppController getController();

    /** 空麦位显示的图片地址，空时用自带的图 */
    String getFreeSeatImageUrl();

    /** 点了第 position 个麦位 */
    void onSeatClick(int position, LiveSeatB seat);

    /**
     * 在麦位上播放小游戏表情（猜拳、骰子、抽奖……），结果由 seat 里的随机数决定
     *
     * @param callback 播放完时回调 true，可以为 null
     */
    void playGameEmoji(int position, LiveSeatB seat, GifImageView emojiView, DataCallback<Boolean> callback);

    /** 在麦位上播放一个动态表情 */
    void playGifEmoji(int position, LiveSeatB seat, GifImageView emojiView);

    /**
     * 在麦位上播放老虎机：reels 是三格转轮，images 是三格最后停下的图片（按颜色选出，可以为 null）
     */
    void playSlotMachine(int position, LiveSeatB seat, GifImageView emojiView, ImageView[] reels, int[] images);

    /** 读商店里的礼物（送礼面板没有礼物时） */
    void requestGifts();

    /** 把 count 个礼物送给麦上的 userId；payType 是礼物的付款方式 */
    void sendGift(int giftId, int count, int userId, String payType);

    /** 把 count 个礼物送给 userIds 里的每一个人 */
    void sendGiftToUsers(int giftId, int count, String payType, List<String> userIds);
}

/*
 * Renders a Hyphenate chat conversation in a ListView, one row per EMMessage: text, GIF and share
 * cards, images, voice clips, gifts, game invitations, game recommendations, talent call
 * invitations and system tip lines. getItemViewType classifies each message from its
 * Reminder_type, body type and extension attributes. getView then hands the message to a bind
 * method, which reuses or inflates a row through inflateHolder. Refresh requests go through
 * uiHandler; each one reloads the list in refreshConversation, inserts any pending notice and
 * updates gameRecords. Game cards combine statuses stored in GameStatusDao, the gameRecords list
 * and per-second CountdownTask timers, while onClick routes shared clicks by view id and tags.
 */
package com.app.yuewangame.chatMessage.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.BaseCameraActivity;
import com.app.activity.YWBaseActivity;
import com.app.chatinputmenu.EmojiParser;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.form.CallInfoForm;
import com.app.form.MessageChatForm;
import com.app.form.UserForm;
import com.app.transform.RoundedTransform.ImageAlign;
import com.app.hx.constants.HxConstants;
import com.app.hx.chat.HxChatManager;
import com.app.hx.utils.HxIdUtils;
import com.app.hx.utils.HxUrlUtils;
import com.app.imageloader.ImageLoader;
import com.app.model.FRuntimeData;
import com.app.model.dao.GameStatusDao;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.GameStatusB;
import com.app.model.protocol.bean.GamesB;
import com.app.model.protocol.bean.MatchGameB;
import com.app.util.LogUtil;
import com.app.utils.AsyncImageTask;
import com.app.utils.BitmapUtils;
import com.app.utils.ChatRecordStore;
import com.app.utils.CommonUtils;
import com.app.widget.CircleImageView;
import com.app.yuewangame.chatMessage.presenter.ChatPresenter;
import com.app.yuewangame.chatMessage.view.ChatMessageView;
import com.app.yy.message.R;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.DateUtils;
import com.hyphenate.util.EMLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ChatMessageAdapter extends BaseAdapter implements View.OnClickListener {

    //聊天类型
    private static final int TYPE_TEXT_LEFT = 100;
    /**
     * Row type codes start at 100, so they never collide with the raw Reminder_type values 1 to 99
     * that getItemViewType returns for tip rows; getView sends those values and TYPE_UNKNOWN to
     * bindTipsItem.
     */
    private static final int TYPE_TEXT_RIGHT = 101;
    private static final int TYPE_IMAGE_RIGHT = 102;
    private static final int TYPE_RESERVED_103 = 103;
    private static final int TYPE_RESERVED_104 = 104;
    private static final int TYPE_IMAGE_LEFT = 105;
    private static final int TYPE_VOICE_RIGHT_106 = 106;
    private static final int TYPE_VOICE_LEFT = 107;
    private static final int TYPE_VOICE_RIGHT = 108;
    private static final int TYPE_RESERVED_109 = 109;
    private static final int TYPE_RESERVED_1010 = 1010;
    private static final int TYPE_RESERVED_1011 = 1011;
    private static final int TYPE_RESERVED_1012 = 1012;
    private static final int TYPE_RESERVED_1013 = 1013;
    private static final int TYPE_GIFT_SEND = 1014;
    private static final int TYPE_GIFT_RECEIVE = 1015;
    private static final int TYPE_GAME_RECEIVE = 1016;
    private static final int TYPE_GAME_SEND = 1017;
    private static final int TYPE_RECOMMEND_RECEIVE = 1018;
    private static final int TYPE_RECOMMEND_SEND = 1019;
    private static final int TYPE_TALENT_SEND = 1020;
    private static final int TYPE_TALENT_RECEIVE = 1021;
    /**
     * Returned for a null message and for body types other than text, image and voice; getView
     * binds such rows as tips.
     */
    private static final int TYPE_UNKNOWN = -1;
    private LayoutInflater inflater;

    public static final int                   STYLE_NORMAL    = 1;
    public static final int                   STYLE_HIGHLIGHT = 2;
    public static final int                   STYLE_MUTED     = 3;
    public static final int                   STYLE_ACCENT    = 4;
    private static final String               LOG_TAG         = "ChatAdapter";
    private static final int                  REMINDER_NONE   = 0; //无操作
    private static final int                  REMINDER_FLAG_ONE   = 1; //创建群聊操作
    private static final int                  REMINDER_FLAG_TWO   = 2; //首次聊天有人加入聊天操作

    /**
     * Starts empty and is replaced by the conversation's message list on each refreshConversation,
     * so getCount is zero until the first refresh; every position-based method indexes into this
     * list.
     */
    private List<EMMessage> messages = new ArrayList<>();
    private YWBaseActivity activity;
    /**
     * A non-empty pendingNotice is turned into a locally built message and inserted at
     * noticeInsertIndex on every refresh; setNotice captures both values together.
     */
    private String pendingNotice;
    private int noticeInsertIndex;
    private final HxChatManager hxChatManager;
    private ImageLoader imageLoader;
    private ChatPresenter chatPresenter;
    private ChatMessageView listener;
    /**
     * Used only by uiHandler, to jump to a row after a refresh.
     */
    private ListView listView;
    private String toUserId;
    /**
     * The copy popup and its content view are created on the first long press and reused
     * afterwards.
     */
    private PopupWindow copyPopup;
    private View copyPopupView;
    private boolean isLightMode;
    /**
     * Holds message ids under "talent_over", "talent_agree" and "talent_refuse". bindTalentItem
     * reads them to pick a talent card's final state, and the refuse click writes to the refuse
     * list.
     */
    private ChatRecordStore recordStore = new ChatRecordStore();
    /**
     * Game invitations whose countdown is still running, identified by EMMessage hashCode and
     * msgId. updateGameRecords keeps it at no more than three entries, and bindGameItem gives the
     * pending, counting-down look only to messages found here.
     */
    private List<GameRecord> gameRecords = new ArrayList<>();

    /**
     * Receives timer ticks from startCountdown; its handleMessage is invoked directly from the
     * Timer thread rather than through a message queue.
     */
    private CountdownHandler countdownHandler;
    /**
     * Millisecond timestamps kept by recordClickTime to tell quick successive taps on a text
     * bubble apart.
     */
    private long lastClickTime = 0;
    private long previousClickTime = 0;
    /**
     * Countdown bookkeeping keyed by message id and capped at three by startCountdown. Rebinding a
     * card therefore resumes from the stored end time instead of starting a fresh 60 seconds.
     */
    private List<CountdownTask> countdownTasks = new ArrayList<>();
    /**
     * False until the first successful refresh. It switches updateGameRecords from a scan of
     * recent game messages to checking only the last two.
     */
    private boolean isConversationLoaded;
    /**
     * The single animation currently running on a voice icon; only one is tracked, so starting
     * another clip replaces the reference.
     */
    private AnimationDrawable voiceAnimation;

    /**
     * Both Handler fields are created on the constructing thread and bind to its Looper; uiHandler
     * also moves listView. Construction therefore belongs on the UI thread.
     */
    public ChatMessageAdapter(YWBaseActivity context, ChatMessageView listener,
                              ChatPresenter presenter, ListView listView) {
        this.activity = context;
        this.listener = listener;
        hxChatManager = HxChatManager.getInstance(context);
        this.chatPresenter = presenter;
        this.listView= listView;
        this.imageLoader=new ImageLoader(R.mipmap.ic_launcher);
        this.inflater = LayoutInflater.from(context);
        countdownHandler = new CountdownHandler();
    }

    /**
     * Light mode only changes colours applied during binding (names, timestamps, tip lines), so
     * the whole list is redrawn.
     */
    public void setLightMode(boolean isLightMode) {
        this.isLightMode = isLightMode;
        notifyDataSetChanged();
    }

    /**
     * Returns the field itself, the same list the adapter renders; after a refresh it is whatever
     * the conversation returned.
     */
    public List<EMMessage> getMessages() {
        return this.messages;
    }

    /**
     * The notice goes after the messages present now: with 12 messages loaded it sits at index 12,
     * below them. Later refreshes reinsert it at that same index, which must not exceed the
     * reloaded list's size.
     */
    public void setNotice(String notice) {
        this.pendingNotice = notice;
        this.noticeInsertIndex = this.messages.size();
    }

    // 刷新消息
    private void refreshConversation() {
        // The third argument asks Hyphenate to create the conversation if it does not exist yet;
        // nothing below runs when the result is null.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(chatPresenter.conversationId, HxIdUtils.toConversationType(chatPresenter.chatType), true);
        //将某个会话的所有未读消息设置为已读
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            messages = conversation.getAllMessages();
            conversation.markAllMessagesAsRead();
            if(!TextUtils.isEmpty(pendingNotice)) {
                // The notice is a text message built here only for display. Its Reminder_type of
                // 99 makes getItemViewType return 99, getView routes it to bindTipsItem, and case
                // 99 there shows the chat_beOperatedname text highlighted.
                EMMessage message = EMMessage.createTxtSendMessage(pendingNotice,listener.getChatForm().toUserId);
                message.setAttribute("GroupReminder","GroupReminder");
                message.setChatType(EMMessage.ChatType.GroupChat);
                message.setAttribute("Reminder_type",99);
                message.setAttribute("chat_beOperatedname",pendingNotice);
                messages.add(noticeInsertIndex,message);
            }
            // Game records are updated after the list is replaced and before notifyDataSetChanged,
            // so the rebind already sees records for new invitations.
            updateGameRecords();
            notifyDataSetChanged();
            // Set only after a conversation was found, so a null conversation keeps the next
            // refresh on the full-scan path of updateGameRecords.
            isConversationLoaded = true;
        }
    }

    /**
     * Decides which game invitations get a live countdown. On the first load it scans newest to
     * oldest and records up to three GameType messages begun less than 60 seconds ago, storing
     * status "5" for each in GameStatusDao. After that it checks only the last two messages and
     * appends an unresolved invitation (no winner_id and no DAO row) unless its hashCode equals
     * the record in the matching position, dropping the oldest record when three are held.
     */
    private void updateGameRecords() {
        if (!CommonUtils.isEmpty(messages))
            if (isConversationLoaded) {
                if (messages.size() > 1) {
                    EMMessage message;
                    message = (messages.get(messages.size() - 2));
                    // A GameType message whose winner_id is still -1 and which has no stored
                    // status is treated as unresolved; anything already in GameStatusDao is
                    // skipped.
                    if (CommonUtils.isEqual(message.getStringAttribute("Chat_SupportType", ""), "GameType") && message.getIntAttribute("winner_id", -1) == -1) {
                        GameStatusB statusB = new GameStatusB();
                        statusB.setGame_id(message.getMsgId());
                        if (GameStatusDao.getInstance().query(statusB) == null) {
                            // With two or more records, the second-last message is added only if
                            // its hashCode differs from the second-last record; with zero or one
                            // record it is added outright. The empty else keeps the following else
                            // bound to the outer size check.
                            if (gameRecords.size() > 1)
                                if (gameRecords.get(gameRecords.size() - 2).hashCode != message.hashCode()) {
                                    // Keeps the list at three entries; records are appended, so
                                    // index 0 is the oldest.
                                    if (gameRecords.size() == 3) {
                                        gameRecords.remove(0);
                                    }
                                    LogUtil.debug("XX测试", "发出去的:" + message.hashCode());
                                    LogUtil.debug("XX测试", "message_id:" + message.getMsgId());
                                    gameRecords.add(new GameRecord(message.getMsgId(), message.hashCode()));
                                }
                                else
                                    ;
                            else {
                                LogUtil.debug("XX测试", "发出去的:" + message.hashCode());
                                LogUtil.debug("XX测试", "message_id:" + message.getMsgId());
                                gameRecords.add(new GameRecord(message.getMsgId(), message.hashCode()));
                            }
                        }
                    }
                }
                // The newest message gets the same test against the newest record. For example,
                // records [a, b] plus a new invitation c give [a, b, c], and a further invitation
                // d then yields [b, c, d].
                EMMessage message = (messages.get(messages.size() - 1));
                if (CommonUtils.isEqual(message.getStringAttribute("Chat_SupportType", ""), "GameType") && message.getIntAttribute("winner_id", -1) == -1) {
                    GameStatusB statusB = new GameStatusB();
                    statusB.setGame_id(message.getMsgId());
                    if (GameStatusDao.getInstance().query(statusB) == null) {
                        if (gameRecords.size() > 0) {
                            int lastElement = gameRecords.get(gameRecords.size() - 1).hashCode;
                            if (lastElement != message.hashCode()) {
                                if (gameRecords.size() == 3) {
                                    gameRecords.remove(0);
                                }
                                LogUtil.debug("XX测试", "发出去的:" + message.hashCode());
                                LogUtil.debug("XX测试", "message_id:" + message.getMsgId());
                                gameRecords.add(new GameRecord(message.getMsgId(), message.hashCode()));
                            }
                        } else {
                            LogUtil.debug("XX测试", "发出去的:" + message.hashCode());
                            LogUtil.debug("XX测试", "message_id:" + message.getMsgId());
                            gameRecords.add(new GameRecord(message.getMsgId(), message.hashCode()));
                        }
                    }
                }
            } else {
                // Scans from the newest message and stops as soon as three records are held.
                for (int i = messages.size() - 1; i >= 0 && gameRecords.size() < 3; i--) {
                    if (CommonUtils.isEqual(messages.get(i).getStringAttribute("Chat_SupportType", ""), "GameType")) {
                        // Times are in seconds. A missing chat_game_beginTime defaults to now,
                        // giving a difference of 0, so such a message counts as recent. With
                        // beginTime 1000, now 1030 gives 30 and qualifies, while now 1075 gives 75
                        // and is skipped.
                        long time2 = System.currentTimeMillis() / 1000;
                        if ((time2 - messages.get(i).getLongAttribute("chat_game_beginTime", time2)) < 60) {
                            GameStatusB statusB = new GameStatusB();
                            statusB.setGame_id(messages.get(i).getMsgId());
                            if (GameStatusDao.getInstance().query(statusB) == null) {
                                // Storing status "5" at once means bindGameItem shows the expired
                                // look for this game after its record is gone, and later scans
                                // find the DAO row and skip it.
                                statusB.setGame_status("5");
                                GameStatusDao.getInstance().insert(statusB);
                                // Scanning runs newest first, so inserting at the front keeps the
                                // list ordered oldest to newest, which is the order the loaded
                                // branch assumes when it appends.
                                if (gameRecords.size() > 0)
                                    gameRecords.add(0, new GameRecord(statusB.getGame_id(), messages.get(i).hashCode()));
                                else
                                    gameRecords.add(new GameRecord(statusB.getGame_id(), messages.get(i).hashCode()));
                            }
                        }
                    }
                }
            }
    }

    //刷新消息列表
    public void scheduleRefresh() {
        // Coalesces refreshes: if a what-0 message is already queued, this call adds nothing and
        // the queued one covers it.
        if (!uiHandler.hasMessages(0)) {
            Message msg = uiHandler.obtainMessage(0);
            uiHandler.sendMessage(msg);
        }

    }

    //延迟100毫秒刷新并滚动到底部
    public void scheduleScrollToBottom() {

        //停止刷新
        uiHandler.removeMessages(0);
        // Queued plain refreshes are dropped because the delayed what-1 message also reloads.
        // Earlier scroll requests are removed as well, so only one fires, 100 ms after the last
        // call.
        uiHandler.removeMessages(1);

        uiHandler.sendEmptyMessageDelayed(1, 100);
    }

    //刷新并定位到指定位置
    public void scrollToPosition(int position) {

        // Unlike the other two requests this one is not coalesced; each call queues its own reload
        // and jump to arg1.
        Message msg = uiHandler.obtainMessage(2);
        msg.arg1 = position;
        uiHandler.sendMessage(msg);

    }

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the Looper of the constructing thread: 0 reloads only, 1 reloads and goes to
            // the end, 2 reloads and selects msg.arg1.
            switch (msg.what) {
                case 0:
                    refreshConversation();
                    break;
                case 1:
                    refreshConversation();
                    if (null!=messages&&messages.size()>0){
                        // Passes the count, one past the last index, to move the list to its
                        // bottom.
                        listView.setSelection(messages.size());
                    }
                    break;
                case 2:
                    int index = msg.arg1;
                    refreshConversation();
                    listView.setSelection(index);
                    break;
            }
        }
    };

    /**
     * The result is applied only while the view's tag still equals this url. bindTextItem sets the
     * tag before calling, so a row recycled for a different GIF drops the stale result. Failures
     * are ignored and leave whatever the view already shows.
     */
    private void loadGif(final String url, final GifImageView imageView) {
        new AsyncImageTask(url, new AsyncImageTask
                .Callback() {
            @Override
            public void onSuccess(GifDrawable gifDrawable) {
                if (null!=gifDrawable && url.equals(imageView.getTag())){
                    gifDrawable.setLoopCount(65535);
                    imageView.setImageDrawable(gifDrawable);
                }
            }

            @Override
            public void onFailure(String error) {
            }
        }).execute("");
    }

    @Override
    public int getCount() {
        // Zero before the first refresh, since messages starts empty.
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id does not stay with a message across reloads.
        return position;
    }

    /**
     * Dispatches on the type code. Each send/receive pair shares one bind method, and that method
     * picks the left or right layout itself.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_TEXT_LEFT:
            case TYPE_TEXT_RIGHT:
                convertView = bindTextItem(position, convertView, parent);
                break;

            case TYPE_VOICE_LEFT:
            case TYPE_VOICE_RIGHT_106:
                convertView = bindVoiceItem(position, convertView, parent);
                break;
            case TYPE_IMAGE_LEFT:
            case TYPE_IMAGE_RIGHT:
                convertView = bindImageItem(position, convertView, parent);
                break;
            case TYPE_GAME_RECEIVE:
            case TYPE_GAME_SEND:
                convertView = bindGameItem(position, convertView, parent);
                break;
            case TYPE_GIFT_RECEIVE:
            case TYPE_GIFT_SEND:
                convertView = bindGiftItem(position, convertView, parent);
                break;
            case TYPE_RECOMMEND_RECEIVE:
            case TYPE_RECOMMEND_SEND:
                convertView = bindRecommendItem(position, convertView, parent);
                break;
            case TYPE_TALENT_SEND:
            case TYPE_TALENT_RECEIVE:
                convertView = bindTalentItem(position, convertView, parent);
                break;

            // Tip rows are the raw Reminder_type values 1 to 99 plus TYPE_UNKNOWN. Any other code
            // is only logged, and the incoming convertView is returned unchanged.
            default:

                // 其他跳过
                if ((type > 0 && type < 100) || type == TYPE_UNKNOWN){
                convertView = bindTipsItem(position, convertView, parent);
                }else
                LogUtil.warn("XX","系统消息type："+type);
                break;
        }

        return convertView;
    }

    /**
     * getViewTypeCount is not overridden, so a recycled convertView can come from any row type.
     * Reuse therefore requires the holder's stored layout id to equal the requested one: a
     * text-left row offered for an image-left position is discarded, and item_chat_img_left is
     * inflated with a new ImageHolder. Callers always pass a null holder, which is replaced here,
     * and read the holder back from the view's tag.
     */
    private View inflateHolder(View convertView, ViewGroup parent, BaseHolder holder, int layout) {
        if (convertView == null || convertView.getTag() == null || ((BaseHolder) convertView.getTag()).viewType != layout) {
            if (layout == R.layout.item_chat_txt_left || layout == R.layout.item_chat_txt_right) {
                holder = new TextHolder();
            } else if (layout == R.layout.item_chat_voice_left || layout == R.layout.item_chat_voice_right) {
                holder = new VoiceHolder();
            } else if (layout == R.layout.item_chat_img_left || layout == R.layout.item_chat_img_right) {
                holder = new ImageHolder();
            } else if (layout == R.layout.item_chat_gift_left || layout == R.layout.item_chat_gift_right) {
                holder = new GiftHolder();
            } else if (layout == R.layout.item_chat_game_left || layout == R.layout.item_chat_game_right) {
                holder = new GameHolder();
            } else if (layout == R.layout.item_chat_recommend) {
                holder = new RecommendHolder();
            } else if (layout == R.layout.item_chat_talent_left || layout == R.layout.item_chat_talent_right || layout == R.layout.item_chat_talent_anchor_left) {
                holder = new TalentHolder();
            } else {
                holder = new BaseHolder();
            }

            convertView = inflater.inflate(layout, parent, false);
            holder.nameText = convertView.findViewById(R.id.txt_name);
            // Runs only on fresh rows. Every layout must contain txt_name because setText is
            // called on it unconditionally, while the avatar is optional; on reuse nothing here
            // reruns, so bind methods must reset whatever they change.
            holder.nameText.setText("");
            holder.tagText = convertView.findViewById(R.id.txt_tag);
            // Stores the layout resource id, not a TYPE_ code; it is the reuse key checked above.
            holder.viewType = layout;
            holder.avatar = convertView.findViewById(R.id.txt_chat_avatar);
            if (holder.avatar != null)
                holder.avatar.setImageResource(R.drawable.avatar_default_round);
            convertView.setTag(holder);
        }

        return convertView;
    }

    //绑定txt-item
    private View bindTextItem(int position, View convertView, ViewGroup parent) {
        // Shows one of three bodies: a GIF when gif_url is set, otherwise a share card when
        // shareContent_type is set, otherwise the text. Child views are looked up again on every
        // bind because inflateHolder fills in only name, tag and avatar.
        if (getItemViewType(position) == TYPE_TEXT_LEFT) {
            convertView = inflateHolder(convertView, parent, null, R.layout.item_chat_txt_left);
        } else {
            convertView = inflateHolder(convertView, parent, null, R.layout.item_chat_txt_right);
        }
        final TextHolder holder = (TextHolder) convertView.getTag();

        holder.timeText = convertView.findViewById(R.id.txt_chat_lasttime);
        holder.messageText = convertView.findViewById(R.id.txt_chat_lastmsg);
        holder.gifView = convertView.findViewById(R.id.imgView_gif);
        holder.shareLayout = convertView.findViewById(R.id.layout_share);

        final EMMessage message;
        message = getMessage(position);
        // The cast holds because only TXT messages map to the two text types in getItemViewType.
        EMTextMessageBody messageBody = (EMTextMessageBody) message.getBody();
        //解析gif_url
        String gifUrl = message.getStringAttribute("gif_url", "");
        boolean shouldIntercept = false;
        if (TextUtils.isEmpty(gifUrl)) {
            holder.gifView.setVisibility(View.GONE);
            //如果gifUrl为空,判断是否有分享，如果有分享不需要显示messagetText
            final String shareURL = message.getStringAttribute("shareContent_type", "");
            if (TextUtils.isEmpty(shareURL)) {
                holder.shareLayout.setVisibility(View.GONE);
                holder.messageText.setVisibility(View.VISIBLE);
                String msgType = message.getStringAttribute("Chat_SupportType", "");
                if (TextUtils.isEmpty(msgType)) {
                    shouldIntercept = false;
                } else {
//                当且仅当没有预定义的类型包含字符串时才返回true。
                    boolean noMatchingType = true;
                    for (String currentType : HxConstants.SUPPORT_TYPES) {
                        if (currentType.equals(msgType)) {
                            noMatchingType = false;
                            break;
                        }
                    }
                    // A Chat_SupportType unknown to HxConstants.SUPPORT_TYPES flags the message,
                    // and its body is replaced by an upgrade prompt further down; an empty type
                    // always shows the text.
                    shouldIntercept = noMatchingType;
                }
            } else {
                holder.shareText = convertView.findViewById(R.id.txt_share);
                holder.shareImage = convertView.findViewById(R.id.imgView_share);
                holder.clickEnterView = convertView.findViewById(R.id.txt_click_to_enter);
                holder.shareLayout.setVisibility(View.VISIBLE);
                holder.messageText.setVisibility(View.GONE);
                // Only "RoomshareContent" shares show the click-to-enter hint. The click URL is
                // kept in the share layout's tag and opened by onClick under layout_share.
                if (shareURL.equals("RoomshareContent")) {
                    holder.clickEnterView.setVisibility(View.VISIBLE);
                } else {
                    holder.clickEnterView.setVisibility(View.GONE);
                }
                holder.shareText.setText(message.getStringAttribute("shareContent_title", ""));
                String imgUrl = message.getStringAttribute("shareContent_image", "");
                if (!TextUtils.isEmpty(imgUrl)) {
                    imageLoader.displayImage(imgUrl,holder.shareImage);
                }
                holder.shareLayout.setTag(message.getStringAttribute("shareContent_ClickUrl", ""));
                holder.shareLayout.setOnClickListener(this);
            }
        } else {
            String localGifUrl = (String) holder.gifView.getTag();
            // The loading placeholder is shown only when the recycled view last held a different
            // GIF, so the old animation is not visible while the new one loads; rebinding the same
            // URL keeps the current frame.
            if (!TextUtils.isEmpty(localGifUrl) && !localGifUrl.equals(gifUrl)) {
                holder.gifView.setImageResource(R.drawable.loading);
            }
            holder.gifView.setTag(gifUrl);
            loadGif(gifUrl, holder.gifView);
            holder.gifView.setVisibility(View.VISIBLE);
            holder.messageText.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.GONE);
        }
        //如果是文本消息,经过EmojiParser解析成为SpannableString
        SpannableString span;
        // The emoji span is built even when the text view is hidden for a GIF or share card, so
        // the hidden view still holds this message's text.
        span = EmojiParser.getInstance().parseEmoji(activity, messageBody.getMessage());
        if (shouldIntercept) {
            holder.messageText.setText("未知消息类型[此版本过低,请升级最新版本]");
        } else {
            holder.messageText.setText(span);
        }

        bindTimestamp(holder.timeText, position);

        MessageChatForm mChatForm = listener.getChatForm();
        // When listener.isReady() is true, a received message's avatar and numeric sender id come
        // from chat_from_avatar and extra_group_from_user_id. These getters throw
        // HyphenateException when an attribute is missing; the exception is logged and the avatar
        // keeps what the recycled row had. Otherwise the chat form's peer avatar is used and its
        // toUserId is parsed, so that id must be numeric. Sent messages show the current user.
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            if (listener.isReady()) {
                try {
                    imageLoader.displayAvatar(message.getStringAttribute("chat_from_avatar"), holder.avatar);
                    holder.avatar.setTag(message.getIntAttribute("extra_group_from_user_id"));
                } catch (HyphenateException e) {
                    LogUtil.error("XX", "群聊:" + e.toString());
                }
            } else {
                imageLoader.displayAvatar(mChatForm.toUserAvatar,holder.avatar,null);
                holder.avatar.setTag(Integer.parseInt(listener.getChatForm().toUserId));
            }
        } else {
            imageLoader.displayAvatar(AppController.getInstance().getCurrentUser().getAvatar_small_url(),holder.avatar,null);
            holder.avatar.setTag(AppController.getInstance().getCurrentUser().getId());
        }
        // The avatar's tag holds the int user id, which onClick casts and passes to
        // openUserProfile.
        holder.avatar.setOnClickListener(this);
        //设置长时间点击事件,如果是文本消息,可以复制消息
        holder.messageText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyPopup(holder);
                // Returning false leaves the long press unconsumed; the popup is shown without
                // claiming the event.
                return false;
            }
        });

        holder.messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only records tap timestamps; no action follows from a tap here.
                recordClickTime(v);

            }
        });
        // bind holder data
        bindHolderHeader(holder, message);
        return convertView;
    }

        //绑定voice-item
        private View bindVoiceItem(int position, View convertView, ViewGroup parent) {
            // Shows the duration in seconds with a trailing double quote, so a 7-second clip reads
            // 7", and hides the label when the length is 0. The voice icon carries its holder as
            // the default tag and its position under tag_position, both read back by onClick and
            // playVoice.
            if (getItemViewType(position) == TYPE_VOICE_LEFT) {
                convertView = inflateHolder(convertView, parent, null, R.layout.item_chat_voice_left);
            } else {
                convertView = inflateHolder(convertView, parent, null, R.layout.item_chat_voice_right);
            }
            final VoiceHolder holder = (VoiceHolder) convertView.getTag();
            holder.timeText = convertView.findViewById(R.id.txt_chat_lasttime);
            holder.lengthText = convertView.findViewById(R.id.tv_length);
            holder.voiceIcon = convertView.findViewById(R.id.iv_voice);
            holder.unreadIcon = convertView.findViewById(R.id.iv_unread_voice);
            final EMMessage message = getMessage(position);
            // Only VOICE messages map to the two voice types, so the cast to EMVoiceMessageBody
            // holds.
            final EMVoiceMessageBody messageBody = (EMVoiceMessageBody) message.getBody();
            if (messageBody.getLength() > 0) {
                holder.lengthText.setText(messageBody.getLength() + "\"");
                holder.lengthText.setVisibility(View.VISIBLE);
            } else {
                holder.lengthText.setVisibility(View.INVISIBLE);
            }
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                holder.voiceIcon.setImageResource(R.drawable.ease_chatfrom_voice_playing);
            } else {
                holder.voiceIcon.setImageResource(R.drawable.ease_chatto_voice_playing);
            }

            holder.voiceIcon.setTag(holder);
            holder.voiceIcon.setTag(R.id.tag_position, position);
            holder.voiceIcon.setOnClickListener(this);

            if (message.direct() == EMMessage.Direct.RECEIVE) {
                // The unread mark is set only for received clips; for sent rows iv_unread_voice
                // keeps the visibility from its layout.
                if (message.isListened()) {
                    // 隐藏语音未听标志
                    holder.unreadIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.unreadIcon.setVisibility(View.VISIBLE);
                }
            }
            bindTimestamp(holder.timeText, position);

            MessageChatForm mChatForm = listener.getChatForm();
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                if (listener.isReady()) {
                    try {
                        imageLoader.displayAvatar(message.getStringAttribute("chat_from_avatar"), holder.avatar);
                        holder.avatar.setTag(message.getIntAttribute("extra_group_from_user_id"));
                    } catch (HyphenateException e) {
                        LogUtil.error("XX", "群聊:" + e.toString());
                    }
                } else {
                    imageLoader.displayAvatar(mChatForm.toUserAvatar,holder.avatar,null);
                    holder.avatar.setTag(Integer.parseInt(listener.getChatForm().toUserId));
                }
            } else {
                imageLoader.displayAvatar(AppController.getInstance().getCurrentUser().getAvatar_small_url(),holder.avatar,null);
                holder.avatar.setTag(AppController.getInstance().getCurrentUser().getId());
            }
            holder.avatar.setOnClickListener(this);
            // bind holder data
            bindHolderHeader(holder, message);
            return convertView;
        }

        //绑定image-item
        private View bindImageItem(int position, View convertView, ViewGroup parent) {
            // Sent images are decoded from the local thumbnail, falling back to a thumbnail path
            // derived from the local file URL when thumbnailLocalPath does not exist. Received
            // images load the remote thumbnail with a default placeholder. The tags feed onClick:
            // the default tag is the URL to display, and a tag keyed by the item_chat_img_left id
            // carries the remote original; both go to listener.showAvatar.
            if (getItemViewType(position) == TYPE_IMAGE_LEFT) {
                convertView = inflateHolder(convertView, parent, null, R.layout.item_chat_img_left);
            } else {
                convertView = inflateHolder(convertView, parent, null, R.layout.item_chat_img_right);
            }
            final ImageHolder holder = (ImageHolder) convertView.getTag();
            holder.timeText = convertView.findViewById(R.id.txt_chat_lasttime);
            holder.image = convertView.findViewById(R.id.img_chat_img);
            if (null!=holder.image) {
                holder.image.setCornerRadius(8,8);
            }

            final EMMessage message = getMessage(position);
            // Only IMAGE messages map to the image types, so the cast to EMImageMessageBody holds.
            final EMImageMessageBody messageBody = (EMImageMessageBody) message.getBody();

            if (message.direct() == EMMessage.Direct.SEND) {
                holder.image.setImageResource(R.drawable.avatar_default_round);
                String filePath = messageBody.thumbnailLocalPath(); //缩略图
                File fileName = new File(filePath);
                if(!fileName.exists()){
                    String localUrl = messageBody.getLocalUrl();
                    filePath= HxUrlUtils.getThumbnailPath(localUrl);
                }
                Uri path = Uri.parse(filePath);
                holder.image.setImageBitmap(BitmapUtils.decodeUri(path));
                // Without a local URL, the thumbnail path itself becomes the display URL; with
                // one, the local file is displayed and the remote original goes into the keyed
                // tag.
                if (TextUtils.isEmpty(messageBody.getLocalUrl())){
                    holder.image.setTag(filePath);
                }else {
                    // A layout resource id serves as the tag key because View.setTag(int, Object)
                    // accepts only application resource ids as keys.
                    holder.image.setTag(R.layout.item_chat_img_left, messageBody.getRemoteUrl());//原始图
                    holder.image.setTag(messageBody.getLocalUrl());
                }
                LogUtil.info("XX", "图片消息发送:" + position + ": " + filePath + "," + messageBody.getLocalUrl() + "," + messageBody.getRemoteUrl());
            } else {
                String thumbnailUrl = messageBody.getThumbnailUrl();//缩略图
                imageLoader.displayImage(thumbnailUrl, holder.image, R.drawable.img_load_default);
                // For received images the display tag is the thumbnail URL when there is no local
                // URL, otherwise the remote URL.
                if (TextUtils.isEmpty(messageBody.getLocalUrl())){
                    holder.image.setTag(thumbnailUrl);
                }else {
                    holder.image.setTag(messageBody.getRemoteUrl());
                }

                LogUtil.info("XX", "图片消息接受:" + position + ": " + thumbnailUrl + "," + messageBody.getRemoteUrl() + "," + messageBody.getRemoteUrl());
            }

            holder.image.setOnClickListener(this);
            bindTimestamp(holder.timeText, position);

            MessageChatForm mChatForm = listener.getChatForm();
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                if (listener.isReady()) {
                    try {
                        imageLoader.displayAvatar(message.getStringAttribute("chat_from_avatar"), holder.avatar);
                        holder.avatar.setTag(message.getIntAttribute("extra_group_from_user_id"));
                    } catch (HyphenateException e) {
                        LogUtil.error("XX", "群聊:" + e.toString());
                    }
                } else {
                    imageLoader.displayAvatar(mChatForm.toUserAvatar,holder.avatar,null);
                    holder.avatar.setTag(Integer.parseInt(listener.getChatForm().toUserId));
                }
            } else {
                imageLoader.displayAvatar(AppController.getInstance().getCurrentUser().getAvatar_small_url(),holder.avatar,null);
                holder.avatar.setTag(AppController.getInstance().getCurrentUser().getId());
            }
            holder.avatar.setOnClickListener(this);
            // bind holder data
            bindHolderHeader(holder, message);
            return convertView;
        }
    /**
     * Picks one of three layouts: TalentInviteResultType uses item_chat_talent_left, and a
     * TalentInviteType message uses item_chat_talent_right when chat_talent_invite_user_if_show is
     * true, otherwise item_chat_talent_anchor_left. A CallInfoForm is filled from the message and
     * stored in button tags, so the start and agree clicks in onClick can launch or answer the
     * call. Final states (over, agreed, refused) come from message ids kept in recordStore.
     */
    private View bindTalentItem(int position, View convertView, ViewGroup parent) {
        final EMMessage message = getMessage(position);
        String msgType = message.getStringAttribute("Chat_SupportType", "");
        if(msgType.equals("TalentInviteResultType")) {
           convertView = inflateHolder(convertView, parent, null, R.layout.item_chat_talent_left);
        }else{//TalentInviteType
            if(message.getBooleanAttribute("chat_talent_invite_user_if_show",false)){
                convertView = inflateHolder(convertView, parent, null, R.layout.item_chat_talent_right);
            }else{
                convertView = inflateHolder(convertView, parent, null, R.layout.item_chat_talent_anchor_left);
            }
        }

        final TalentHolder holder = (TalentHolder) convertView.getTag();
        holder.giftIcon = convertView.findViewById(R.id.imgView_gift);
        holder.startButton = convertView.findViewById(R.id.txt_start);
        holder.content = convertView.findViewById(R.id.txt_content);
        holder.timeText = convertView.findViewById(R.id.txt_chat_lasttime);
        String giftImage = message.getStringAttribute("chat_invite_gift", "");
        // Defaults to true, so a card without chat_if_video_invite_chat is treated as a video
        // invitation.
        boolean isVideoInvite = message.getBooleanAttribute("chat_if_video_invite_chat", true);
        if (TextUtils.isEmpty(giftImage)) {
            holder.giftIcon.setVisibility(View.GONE);
        } else {
            imageLoader.displayImage(giftImage, holder.giftIcon);
            holder.giftIcon.setVisibility(View.VISIBLE);
        }
        final CallInfoForm form = new CallInfoForm();
        // The order id arrives as a string. A non-numeric value is logged, and
        // talent_order_history_id keeps the form's default.
        try {
            form.talent_order_history_id = Integer.parseInt(message.getStringAttribute("talent_order_history_id", "0"));
        } catch (NumberFormatException e) {
            LogUtil.error("XX", "sessionId错误:" + e.toString());
        }
        if(msgType.equals("TalentInviteResultType")) {
            // The avatar here gets no click listener. The result card shows chat_from_avatar, a
            // card with chat_talent_invite_user_if_show shows chat_to_avatar, and the other invite
            // card shows chat_from_avatar.
            holder.avatar = convertView.findViewById(R.id.txt_chat_avatar);
            imageLoader.displayImage(message.getStringAttribute("chat_from_avatar", ""), holder.avatar);

        }else{//TalentInviteType
            if(message.getBooleanAttribute("chat_talent_invite_user_if_show",false)){
                holder.avatar = convertView.findViewById(R.id.txt_chat_avatar);
                imageLoader.displayImage(message.getStringAttribute("chat_to_avatar", ""), holder.avatar);
            }else{
                holder.avatar = convertView.findViewById(R.id.txt_chat_avatar);
                imageLoader.displayImage(message.getStringAttribute("chat_from_avatar", ""), holder.avatar);
            }
        }
        if(msgType.equals("TalentInviteResultType")) {
            boolean isOver = false;
            // A result card counts as over when its message id is listed under talent_over.
            List<String> overId = recordStore.getRecords("talent_over");
            for (String str : overId) {
                if (str.equals(message.getMsgId())) {
                    isOver = true;
                    break;
                }
            }
            if (isVideoInvite) {
                form.action = "video";
                holder.content.setText("我已接收你的视频邀请，可立即开始");
            } else {
                form.action = "voice";
                holder.content.setText("我已接收你的语音通话邀请，可立即开始");
            }
            // toUserId comes from setToUserId. A null or non-numeric value throws
            // NumberFormatException here, which is printed, and to_user_id keeps its default.
            try {
                form.to_user_id = Integer.parseInt(toUserId);
            } catch (NumberFormatException e) {
                e.printStackTrace();

            }
            // The result card swaps orientation compared with the invite card below: the form's
            // from_* fields take the message's chat_to_* attributes, and its to_* fields take
            // chat_from_*.
            form.account = "" + chatPresenter.getUserInfo().getId();
            form.from_nickname = message.getStringAttribute("chat_to_nick_name", "");
            form.to_nickname = message.getStringAttribute("chat_from_nick_name", "");
            form.from_avatar = message.getStringAttribute("chat_to_avatar", "");
            form.to_avatar = message.getStringAttribute("chat_from_avatar", "");
            // An over card gets a grey label and no listener. Otherwise the start button carries
            // the form as its default tag and the message under the txt_start key, which onClick
            // reads to call chatPresenter.startVideoCall.
            if (isOver) {
                holder.startButton.setOnClickListener(null);
                holder.startButton.setText("已结束");
                holder.startButton.setTextColor(Color.parseColor("#666666"));
            } else {
                holder.startButton.setText("立即开始");

                holder.startButton.setTextColor(Color.parseColor("#FF3D80"));
                holder.startButton.setTag(form);
                holder.startButton.setTag(R.id.txt_start, message);
                holder.startButton.setOnClickListener(this);
            }
        }else{
            // This card only sets its text and the form's action; its buttons keep what the layout
            // provides.
            if(message.getBooleanAttribute("chat_talent_invite_user_if_show",false)){
                if (isVideoInvite) {
                    form.action = "video";
                    holder.content.setText("你向对方发起了视频通话邀请，等待对方同意");

                } else {
                    form.action = "voice";
                    holder.content.setText("你向对方发起了语音通话邀请，等待对方同意");
                }

            }else{
                holder.optionsLayout = convertView.findViewById(R.id.layout_options);
                holder.talentRefuseButton = convertView.findViewById(R.id.txt_refuse);
                holder.talentAgreeButton  = convertView.findViewById(R.id.txt_agree);
                // Both times are in seconds, and integer division truncates toward zero, so a card
                // expires only after a full day: an invite 86,399 seconds old gives 0, while one
                // 86,400 seconds old gives -1. A missing begin time defaults to 0, which is always
                // more than a day in the past.
                long beginTime = message.getLongAttribute("chat_talent_invite_begin_time",0);
                long time2 = System.currentTimeMillis()/ 1000;
                //邀请时间与当前时间按天计的差值小于等于-1时，显示已拒绝
                if((beginTime - time2)/86400 <= -1){
                    // 跳到已拒绝
                    holder.startButton.setText("已拒绝");
                    holder.startButton.setTextColor(Color.parseColor("#666666"));
                    holder.startButton.setVisibility(View.VISIBLE);
                    holder.optionsLayout.setVisibility(View.GONE);
                    // An expired card shows the refused label unless its id is listed under
                    // talent_agree, in which case it shows agreed in pink.
                    List<String> talentAgreeId = recordStore.getRecords("talent_agree");
                    for (String str : talentAgreeId) {
                        if (str.equals(message.getMsgId())) {
                            holder.startButton.setText("已同意");
                            holder.startButton.setTextColor(Color.parseColor("#FF3D80"));
                            break;
                        }
                    }
                }else{
                    //其他情况
                    holder.startButton.setVisibility(View.GONE);
                    holder.optionsLayout.setVisibility(View.VISIBLE);
                    // 判断当前天赋卡片已经被拒绝了---center 显示已拒绝
                    List<String> talentRefuseRole = recordStore.getRecords("talent_refuse");
                    for (String str : talentRefuseRole) {
                        if (str.equals(message.getMsgId())) {
                            holder.startButton.setVisibility(View.VISIBLE);
                            holder.optionsLayout.setVisibility(View.GONE);
                            holder.startButton.setText("已拒绝");
                            holder.startButton.setTextColor(Color.parseColor("#666666"));
                            // Even a refused card switches to agreed when the same id also appears
                            // under talent_agree, so the agree record wins.
                            List<String> talentAgreeId = recordStore.getRecords("talent_agree");
                            for (String strId : talentAgreeId) {
                                if (strId.equals(message.getMsgId())) {
                                    holder.startButton.setText("已同意");
                                    holder.startButton.setTextColor(Color.parseColor("#FF3D80"));
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
                if (isVideoInvite) {
                    form.action = "video";
                    holder.content.setText("对方向你发起了视频邀请");

                } else {
                    form.action = "voice";
                    holder.content.setText("对方向你发起了语音通话邀请");
                }
                // For the invitee, the message's recipient becomes the account and the local user
                // becomes to_user_id, while names and avatars keep the message's own from/to
                // orientation.
                form.account = message.getTo();
                form.to_user_id = (chatPresenter.getUserInfo().getId());
                form.from_nickname = message.getStringAttribute("chat_from_nick_name", "");
                form.to_nickname = message.getStringAttribute("chat_to_nick_name", "");
                form.from_avatar = message.getStringAttribute("chat_from_avatar", "");
                form.to_avatar = message.getStringAttribute("chat_to_avatar", "");
                // The refuse button carries the start label and the options layout under key tags,
                // so onClick can flip the card to refused after the server answers without a
                // rebind; the message is its default tag.
                holder.talentRefuseButton.setTag(R.id.txt_start,holder.startButton);
                holder.talentRefuseButton.setTag(R.id.layout_options,holder.optionsLayout);
                holder.talentRefuseButton.setTag(message);
                // Both buttons are re-enabled here because onClick disables them on tap, and a
                // recycled row would otherwise keep them disabled.
                holder.talentRefuseButton.setEnabled(true);
                holder.talentRefuseButton.setOnClickListener(this);

                holder.talentAgreeButton.setTag(R.id.txt_agree,message);
                holder.talentAgreeButton.setTag(form);
                holder.talentAgreeButton.setEnabled(true);
                holder.talentAgreeButton.setOnClickListener(this);
            }

            }
        bindHolderHeader(holder, message);
        bindTimestamp(holder.timeText, position);
        return convertView;
    }

    /**
     * Sent gifts show the recipient and a give-again link; received gifts show a shortened sender
     * name with thank and give-back links. A received gift with a gift_svga_image_url that has not
     * been played offers a play button. Tapping it asks the listener to update the message and
     * records the id, so the button stays hidden afterwards. The background also differs between
     * gifts with and without that URL.
     */
    private View bindGiftItem(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_GIFT_RECEIVE) {
            convertView = inflateHolder(convertView, parent, null, R.layout.item_chat_gift_left);
        } else {
            convertView = inflateHolder(convertView, parent, null, R.layout.item_chat_gift_right);
        }
        final GiftHolder holder = (GiftHolder) convertView.getTag();
        holder.timeText = convertView.findViewById(R.id.txt_chat_lasttime);
        final EMMessage message = getMessage(position);
        MessageChatForm mChatForm = listener.getChatForm();
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            if (listener.isReady()) {
                try {
                    imageLoader.displayAvatar(message.getStringAttribute("chat_from_avatar"), holder.avatar);
                    holder.avatar.setTag(message.getIntAttribute("extra_group_from_user_id"));
                } catch (HyphenateException e) {
                    LogUtil.error("XX", "群聊:" + e.toString());
                }
            } else {
                imageLoader.displayAvatar(mChatForm.toUserAvatar,holder.avatar,null);
                holder.avatar.setTag(Integer.parseInt(listener.getChatForm().toUserId));
            }
        } else {
            imageLoader.displayAvatar(AppController.getInstance().getCurrentUser().getAvatar_small_url(),holder.avatar,null);
            holder.avatar.setTag(AppController.getInstance().getCurrentUser().getId());
        }
        holder.avatar.setOnClickListener(this);
        holder.background = convertView.findViewById(R.id.v_back);
        holder.receiverName = convertView.findViewById(R.id.tv_receiver_name);
        holder.giftName = convertView.findViewById(R.id.tv_gift_name);
        holder.glamour = convertView.findViewById(R.id.tv_glamour);
        holder.giveText = convertView.findViewById(R.id.tv_give);
        holder.regiveLayout = convertView.findViewById(R.id.ll_regive);
        holder.receiverLayout = convertView.findViewById(R.id.ll_receiver);
        holder.thankText = convertView.findViewById(R.id.tv_thank);
        holder.backGiveText = convertView.findViewById(R.id.tv_back_give);
        holder.playLayout = convertView.findViewById(R.id.v_play);
        holder.playBackIcon = convertView.findViewById(R.id.v_play_back);
        final String giftSvgaUrl = message.getStringAttribute("gift_svga_image_url", "");
        String giftImgUrl = message.getStringAttribute("gift_image_url", "");
        String fromName = message.getStringAttribute("chat_from_nick_name","");
        String toName = message.getStringAttribute("chat_to_nick_name","");
        String giftName = message.getStringAttribute("gift_name","");
        String charmNum = message.getStringAttribute("gift_charmNum","");
        message.getStringAttribute("gift_reminderType", "");
        if (message.direct() == EMMessage.Direct.SEND){
            holder.receiverName.setText("你送给"+toName);
            holder.regiveLayout.setVisibility(View.VISIBLE);
            // The give-again link here and the give-back link below both only ask the listener to
            // scroll to the bottom.
            holder.regiveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.scrollToBottom();
                }
            });
            holder.receiverLayout.setVisibility(View.GONE);
        }else {
            // Names longer than five characters are cut to five plus an ellipsis, so "abcdefgh"
            // becomes "abcde...".
            if (fromName.length()>5){
                fromName = fromName.substring(0,5)+"...";
            }
            holder.receiverName.setText(fromName+"送给你");
            holder.regiveLayout.setVisibility(View.GONE);
            holder.receiverLayout.setVisibility(View.VISIBLE);
            holder.thankText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.showEMMessage(message);
                }
            });
            holder.backGiveText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.scrollToBottom();
                }
            });
        }

        bindTimestamp(holder.timeText, position);
        if (message.direct() == EMMessage.Direct.SEND){
            holder.playLayout.setVisibility(View.GONE);
            holder.playLayout.setOnClickListener(null);
            // Sent cards show the charm text with each 你 replaced by TA; received cards show it
            // unchanged.
            holder.glamour.setText(charmNum.replace("你","TA"));
        }else {
            // Played state is kept per message id through isGiftPlayed. On click the button is
            // hidden at once, before any rebind.
            if (!isGiftPlayed(message) && !TextUtils.isEmpty(giftSvgaUrl)) {
                holder.playLayout.setVisibility(View.VISIBLE);
                holder.playLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.updateEMMessage(message);
                        holder.playLayout.setVisibility(View.GONE);
                        recordGiftPlayed(message);
                    }
                });
            }else {
                holder.playLayout.setVisibility(View.GONE);
                holder.playLayout.setOnClickListener(null);
            }
            holder.glamour.setText(charmNum);
        }
        // An empty gift_svga_image_url hides the play button whatever the branch above decided,
        // and selects the plain background.
        if (TextUtils.isEmpty(giftSvgaUrl)) {
            holder.background.setBackgroundResource(R.drawable.bg_chat_gift_market);
            holder.playLayout.setVisibility(View.GONE);
        }else {
            holder.background.setBackgroundResource(R.drawable.bg_chat_gift_car);
        }

        if (!TextUtils.isEmpty(giftImgUrl))
            imageLoader.displayImage(giftImgUrl,holder.playBackIcon);
        holder.giftName.setText(giftName);

        // bind holder data
        bindHolderHeader(holder, message);
        return convertView;
    }

    /**
     * The stored status from GameStatusDao sets the card's resting look. If the message has a
     * begin time and is in gameRecords, the pending look and a countdown are laid over it. All
     * four actions are refused while the current room id is non-zero. Otherwise they hand gameId,
     * toUserId, the message id and this holder to chatPresenter.
     */
    private View bindGameItem(int position, View convertView, ViewGroup parent) {
        GameStatusB statusB = new GameStatusB();
        if (getItemViewType(position) == TYPE_GAME_RECEIVE) {
            convertView = inflateHolder(convertView, parent, null, R.layout.item_chat_game_left);
        } else {
            convertView = inflateHolder(convertView, parent, null, R.layout.item_chat_game_right);
        }
        final GameHolder holder = (GameHolder) convertView.getTag();
        holder.timeText = convertView.findViewById(R.id.txt_chat_lasttime);
        holder.background = convertView.findViewById(R.id.img_chat_game_bg);
        holder.status = convertView.findViewById(R.id.tv_chat_game);
        holder.gameName = convertView.findViewById(R.id.tv_chat_game_name);
        holder.cover = convertView.findViewById(R.id.view_cover);
        holder.timeText2 = convertView.findViewById(R.id.tv_time);
        // holder.avatar already exists from inflateHolder, so its listener can be set before the
        // image and tag are.
        holder.avatar.setOnClickListener(this);
        holder.acceptButton = convertView.findViewById(R.id.img_chat_game_accept);
        holder.refuseButton = convertView.findViewById(R.id.img_chat_game_refusse);
        holder.cancelLayout = convertView.findViewById(R.id.rl_cancel);
        holder.cancelText = convertView.findViewById(R.id.tv_cancel);
        holder.headAvatar = convertView.findViewById(R.id.img_head);
        holder.resultIcon = convertView.findViewById(R.id.img_result);
        final EMMessage message = getMessage(position);
        MessageChatForm mChatForm = listener.getChatForm();
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            if (listener.isReady()) {
                try {
                    imageLoader.displayAvatar(message.getStringAttribute("chat_from_avatar"), holder.avatar);
                    holder.avatar.setTag(message.getIntAttribute("extra_group_from_user_id"));
                } catch (HyphenateException e) {
                    LogUtil.error("XX", "群聊:" + e.toString());
                }
            } else {
                imageLoader.displayAvatar(mChatForm.toUserAvatar,holder.avatar,null);
                holder.avatar.setTag(Integer.parseInt(listener.getChatForm().toUserId));
            }
        } else {
            imageLoader.displayAvatar(AppController.getInstance().getCurrentUser().getAvatar_small_url(),holder.avatar,null);
            holder.avatar.setTag(AppController.getInstance().getCurrentUser().getId());
        }
        //游戏卡片显示
        final int gameId = message.getIntAttribute("chat_game_id", -1);
        final String gameName = message.getStringAttribute("chat_game_name", "");
        final String gameIcon = message.getStringAttribute("chat_game_Icon", "");
        // The begin time is in seconds; the default of 0 means no countdown is attempted below.
        final long beginTime = message.getLongAttribute("chat_game_beginTime", 0);
        String winnerAvatar = message.getStringAttribute("chat_game_winner_avatar", "");
        int winnerId = message.getIntAttribute("winner_id", -1);
        statusB.setGame_id(message.getMsgId());
        // Without a winner_id a first-seen message is stored as "5" (expired look), and with one
        // as "6" (winner look); an existing DAO row keeps its own status. A first-seen message
        // with winner_id 42 therefore inserts "6" and shows the winner card.
        GameStatusB gameStatusB = winnerId == -1 ? queryOrInsertGameStatus(statusB, "5") : queryOrInsertGameStatus(statusB, "6");
        // A recycled card may still own another game's timer, which would keep writing that
        // countdown into these views, so it is cancelled first.
        if (holder.countdownTimer != null) {
            holder.countdownTimer.cancel();
            holder.countdownTimer = null;
        }
        //根据游戏状态更新卡片
        switch (gameStatusB.getGame_status()) {
            case "2": {
                setGameCancelled(holder);
                break;
            }
            case "4": {
                if (getItemViewType(position) == TYPE_GAME_RECEIVE) {
                    setGameText(holder, "已拒绝");
                } else {
                    setGameText(holder, "对方已拒绝");
                }
                break;
            }
            case "3": {
                setGameAccepted(holder);
                break;
            }
            case "5": {
                if (getItemViewType(position) == TYPE_GAME_RECEIVE) {
                    setGameExpired(holder, "发起约玩");
                } else {
                    setGameExpired(holder, "再次约玩");
                }
                break;
            }
            case "6": {
                LogUtil.debug("XX测试", "chat_winner:" + winnerId);
                setGameWon(holder, winnerAvatar, winnerId);
                break;
            }
        }
        LogUtil.debug("XX测试", "hashCode:" + message.hashCode());
        // Only messages with a begin time that are still in gameRecords get the pending look.
        // Matching is by hashCode, and the record's msgId is refreshed from the message. The
        // remaining time is 60 + beginTime − now seconds, so beginTime 1000 at now 1025 leaves 35.
        if (beginTime != 0)
            for (int i = 0; i < gameRecords.size(); i++) {
                if (CommonUtils.isEqual(gameRecords.get(i).getHashCode(), message.hashCode())) {
                    gameRecords.get(i).setMsgId(message.getMsgId());
                    if (getItemViewType(position) == TYPE_GAME_RECEIVE) {
                        setGamePending(holder, false);
                    } else {
                        setGamePending(holder, true);
                    }
                    long time2 = System.currentTimeMillis() / 1000;
                    LogUtil.debug("XX测试", "Time:" + beginTime + "---" + time2);
                    // Both the id and the key passed are the message id, so countdownTasks is
                    // keyed by message.
                    startCountdown(message.getMsgId(), message.getMsgId(), time2, (int) (60 + beginTime - time2), position, holder);
                    break;
                }

            }

        holder.cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-zero current room id blocks the game actions with a toast; the same
                // check guards accept, refuse and the status label.
                if (FRuntimeData.getInstance().getCurrentRoomId() != 0) {
                    listener.showToast("您当前正在房间里，请先退出房间，才能开始游戏PK哦~");
                } else {
                    chatPresenter.cancelGame(gameId, toUserId, message.getMsgId(), holder);
                }
            }
        });
        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (FRuntimeData.getInstance().getCurrentRoomId() != 0) {
                    listener.showToast("您当前正在房间里，请先退出房间，才能开始游戏PK哦~");
                } else {

                    chatPresenter.acceptGame(gameId, toUserId, message.getMsgId(), holder);
                }
            }
        });
        holder.refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FRuntimeData.getInstance().getCurrentRoomId() != 0) {
                    listener.showToast("您当前正在房间里，请先退出房间，才能开始游戏PK哦~");
                } else {
                    chatPresenter.rejectGame(gameId, toUserId, message.getMsgId(), holder);
                }
            }
        });
        // Tapping the status label starts a new game of the same id through sendGame; a missing
        // chat_game_id (-1) only shows an error toast.
        holder.status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FRuntimeData.getInstance().getCurrentRoomId() != 0) {
                    listener.showToast("您当前正在房间里，请先退出房间，才能开始游戏PK哦~");
                } else {
                    GamesB gamesB = new GamesB();
                    if (gameId != -1) {
                        gamesB.setId(gameId);
                        if (!TextUtils.isEmpty(gameName)) {
                            gamesB.setName(gameName);
                        }
                        if (!TextUtils.isEmpty(gameIcon)) {
                            gamesB.setIcon_small_url(gameIcon);
                        }
                        //跳转游戏界面
                        chatPresenter.sendGame(activity, gamesB);
                    } else {
                        listener.showToast("游戏类型错误");
                    }
                }
            }
        });
        if (!TextUtils.isEmpty(gameName)) {
            holder.gameName.setText(gameName);
        }
        if (!TextUtils.isEmpty(gameIcon)) {
            imageLoader.displayImage(gameIcon, holder.background, 5, ImageAlign.TOP, R.drawable.icon_hotroom_defalut,null);
        }
        bindHolderHeader(holder, message);
        bindTimestamp(holder.timeText, position);
        return convertView;
    }

    /**
     * Works in milliseconds: ct is now and et is ct plus extraSeconds. A task already stored under
     * key resumes from its saved end time, or resets the card at once if that time has passed.
     * Otherwise a new task is stored, evicting the oldest when three exist. One Timer then ticks
     * every second starting now, and a second task on the same Timer resets the card at the end
     * time and cancels the Timer.
     */
    private void startCountdown(final String msgId, String key, long currentTimeSeconds, int extraSeconds, final int position, final GameHolder holder) {
        final long ct = currentTimeSeconds * 1000;
        long et = ct + extraSeconds * 1000;
        int index = -1;
        for (int i = 0; i < countdownTasks.size(); i++) {
            if (CommonUtils.isEqual(countdownTasks.get(i).key, key)) {
                index = i;
                break;
            }
        }
        // Any timer this holder already references is stopped before a new one starts.
        stopCountdown(holder);

        CountdownTask task;
        if (index != -1) {
            task = countdownTasks.get(index);
            if (ct - task.endTime > 0) {
                resetGameCard(msgId, position, holder);
                return;
            } else {
                et = task.endTime;
                task.remainingSeconds = (int) Math.ceil((et - ct) / 1000);
            }
        } else {
            // Caps tracked tasks at three, dropping the one added earliest.
            if (countdownTasks.size() == 3) countdownTasks.remove(0);
            task = new CountdownTask();
            task.endTime = et;
            task.startTime = ct;
            task.key = key;
            // rank is the row position at start time; CountdownHandler uses it, not the position
            // carried in the tick message, to choose which label to update.
            task.rank = position;
            task.msgId = msgId;
            countdownTasks.add(task);
        }

        final CountdownTask finalTask = task;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                CountdownMessage body = new CountdownMessage();
                body.holder = holder;
                body.task = finalTask;
                body.timer = timer;
                body.position = position;
                message.obj = body;
                // handleMessage is called directly on the Timer thread instead of being posted;
                // the handler itself moves the view work onto the UI thread.
                countdownHandler.handleMessage(message);
            }
        }, 0, 1000);

        final long endTime = et;
        // At the end time the reset is posted to the UI thread, which requires activity to be a
        // BaseCameraActivity for the cast inside.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((BaseCameraActivity) activity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetGameCard(msgId, position, holder);
                    }
                });
                // Cancelling the Timer also stops the per-second task scheduled on it.
                timer.cancel();
            }
        }, new Date(endTime));
    }

    /**
     * Puts the card in its expired look and forgets its game record, so later binds show the
     * stored status instead of restarting the countdown.
     */
    private void resetGameCard(String msgId, int position, final GameHolder holder) {
        if (getItemViewType(position) == TYPE_GAME_RECEIVE) {
            setGameExpired(holder, "发起约玩");
        } else {
            setGameExpired(holder, "再次约玩");
        }
        removeGameRecords(msgId);
    }

    /**
     * holder.countdownTimer is assigned only by a tick on the UI thread, so a timer that has not
     * ticked yet is not reachable from here.
     */
    public void stopCountdown(GameHolder holder) {
        if (holder.countdownTimer != null) {
            holder.countdownTimer.cancel();
            holder.countdownTimer = null;
        }
    }

    /**
     * Iterates backwards so a removal does not shift entries still to be visited; every record
     * with the id is removed.
     */
    public void removeGameRecords(String msgId) {
        if (null != gameRecords && gameRecords.size() > 0) {
            for (int i = gameRecords.size() - 1; i >= 0; i--)
                if (CommonUtils.isEqual(gameRecords.get(i).msgId, msgId)) {
                    gameRecords.remove(i);
                }
        }
    }

    /**
     * Returns the field itself, so changes made by callers affect which cards count down.
     */
    public List<GameRecord> getGameRecords() {
        return gameRecords;
    }

    public void clearGameRecords() {
        this.gameRecords.clear();
    }

    /**
     * Each state setter from here to setGameWon sets the visibility of the same eight views
     * (cover, status, timeText2, both answer buttons, cancelLayout, headAvatar, resultIcon), so
     * switching state on a recycled card leaves nothing behind. The receiver's pending state shows
     * accept and refuse with "60s" in the status label. The sender's shows the cancel area with
     * "60s" in a large timeText2, which the countdown then overwrites.
     */
    private void setGamePending(GameHolder holder, boolean isSend) {
        if (!isSend) {
            holder.cover.setVisibility(View.GONE);
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText("60s");
            holder.status.setTextColor(Color.parseColor("#333333"));
            holder.timeText2.setVisibility(View.GONE);
            holder.refuseButton.setVisibility(View.VISIBLE);
            holder.acceptButton.setVisibility(View.VISIBLE);
            holder.cancelLayout.setVisibility(View.GONE);
            holder.headAvatar.setVisibility(View.GONE);
            holder.resultIcon.setVisibility(View.GONE);
        } else {
            holder.cover.setVisibility(View.GONE);
            holder.status.setVisibility(View.GONE);
            holder.timeText2.setVisibility(View.VISIBLE);
            holder.timeText2.setText("60s");
            holder.timeText2.setTextSize(23);
            holder.refuseButton.setVisibility(View.GONE);
            holder.acceptButton.setVisibility(View.GONE);
            holder.cancelLayout.setVisibility(View.VISIBLE);
            holder.headAvatar.setVisibility(View.GONE);
            holder.resultIcon.setVisibility(View.GONE);
        }
    }

    /**
     * setGameCancelled, setGameAccepted and setGameText produce the same covered card in dark text
     * and differ only in the status string.
     */
    private void setGameCancelled(GameHolder holder) {
        holder.cover.setVisibility(View.VISIBLE);
        holder.status.setVisibility(View.VISIBLE);
        holder.status.setText("约玩已取消");
        holder.status.setTextColor(Color.parseColor("#333333"));
        holder.timeText2.setVisibility(View.GONE);
        holder.refuseButton.setVisibility(View.GONE);
        holder.acceptButton.setVisibility(View.GONE);
        holder.cancelLayout.setVisibility(View.GONE);
        holder.headAvatar.setVisibility(View.GONE);
        holder.resultIcon.setVisibility(View.GONE);
    }

    private void setGameAccepted(GameHolder holder) {
        holder.cover.setVisibility(View.VISIBLE);
        holder.status.setVisibility(View.VISIBLE);
        holder.status.setText("已同意");
        holder.status.setTextColor(Color.parseColor("#333333"));
        holder.timeText2.setVisibility(View.GONE);
        holder.refuseButton.setVisibility(View.GONE);
        holder.acceptButton.setVisibility(View.GONE);
        holder.cancelLayout.setVisibility(View.GONE);
        holder.headAvatar.setVisibility(View.GONE);
        holder.resultIcon.setVisibility(View.GONE);
    }

    private void setGameText(GameHolder holder, String value) {
        holder.cover.setVisibility(View.VISIBLE);
        holder.status.setVisibility(View.VISIBLE);
        holder.status.setText(value);
        holder.status.setTextColor(Color.parseColor("#333333"));
        holder.timeText2.setVisibility(View.GONE);
        holder.refuseButton.setVisibility(View.GONE);
        holder.acceptButton.setVisibility(View.GONE);
        holder.cancelLayout.setVisibility(View.GONE);
        holder.headAvatar.setVisibility(View.GONE);
        holder.resultIcon.setVisibility(View.GONE);
    }

    /**
     * The text size goes back to 15 because the sender's pending state enlarges timeText2 to 23.
     */
    private void setGameExpired(GameHolder holder, String value) {
        holder.cover.setVisibility(View.VISIBLE);
        holder.status.setVisibility(View.VISIBLE);
        holder.status.setText(value);
        holder.status.setTextColor(Color.parseColor("#FF3D80"));
        holder.timeText2.setVisibility(View.VISIBLE);
        holder.timeText2.setText("已失效");
        holder.timeText2.setTextSize(15);
        holder.refuseButton.setVisibility(View.GONE);
        holder.acceptButton.setVisibility(View.GONE);
        holder.cancelLayout.setVisibility(View.GONE);
        holder.headAvatar.setVisibility(View.GONE);
        holder.resultIcon.setVisibility(View.GONE);
    }

    /**
     * A winnerId of 0 shows the current user's avatar with the pin icon and a grey border; any
     * other id shows the given winner avatar with the win icon and a yellow border.
     */
    private void setGameWon(GameHolder holder, String imgUrl, int winnerId) {
        holder.cover.setVisibility(View.VISIBLE);
        holder.status.setVisibility(View.VISIBLE);
        holder.status.setText("再来一局");
        holder.status.setTextColor(Color.parseColor("#FF3D80"));
        holder.timeText2.setVisibility(View.GONE);
        holder.refuseButton.setVisibility(View.GONE);
        holder.acceptButton.setVisibility(View.GONE);
        holder.cancelLayout.setVisibility(View.GONE);
        holder.headAvatar.setVisibility(View.VISIBLE);
        holder.resultIcon.setVisibility(View.VISIBLE);
        if (winnerId == 0) {
            holder.resultIcon.setImageResource(R.drawable.icon_chat_game_pin);
            holder.headAvatar.setBorder(Color.parseColor("#E5E5E5"), 5);
            imageLoader.displayImage(UserManager.getInstance().getCurrentUser().getAvatar_small_url(), holder.headAvatar);

        } else {
            holder.resultIcon.setImageResource(R.drawable.icon_chat_game_win);
            holder.headAvatar.setBorder(Color.parseColor("#FBD63D"), 5);
            imageLoader.displayImage(imgUrl, holder.headAvatar);
        }
    }

    /**
     * Returns the stored row when one exists; otherwise inserts statusB with gameStatus and
     * returns it. The first status recorded for a game id therefore stays until something else
     * updates the DAO.
     */
    private GameStatusB queryOrInsertGameStatus(GameStatusB statusB, String gameStatus) {
        GameStatusB statusB2 = GameStatusDao.getInstance().query(statusB);

        if (statusB2 == null) {
            statusB.setGame_status(gameStatus);
            GameStatusDao.getInstance().insert(statusB);
        } else {
            statusB = statusB2;
        }
        return statusB;
    }

    //绑定recommend-item
    private View bindRecommendItem(int position, View convertView, ViewGroup parent) {
        // Up to three games arrive as JSON strings in chat_recommend_game1 to 3 and are parsed
        // with Gson. The icon, name and layout lists are filled in step with the parsed games, so
        // index i of gamesBeans pairs with index i of each list. The count of games decides how
        // many of the layout slots stay visible, and with no games the slots keep their previous
        // visibility.
        convertView = inflateHolder(convertView, parent, null, R.layout.item_chat_recommend);
        final RecommendHolder holder = (RecommendHolder) convertView.getTag();
        holder.icon1 = convertView.findViewById(R.id.iv_game_first);
        holder.icon1.setCornerRadius(5,5);
        holder.icon2 = convertView.findViewById(R.id.iv_game_second);
        holder.icon2.setCornerRadius(5,5);
        holder.icon3 = convertView.findViewById(R.id.iv_game_third);
        holder.icon3.setCornerRadius(5,5);
        holder.name1 = convertView.findViewById(R.id.tv_game_first);
        holder.name2 = convertView.findViewById(R.id.tv_game_second);
        holder.name3 = convertView.findViewById(R.id.tv_game_third);
        holder.layout1 = convertView.findViewById(R.id.ll_game_1);
        holder.layout2 = convertView.findViewById(R.id.ll_game_2);
        holder.layout3 = convertView.findViewById(R.id.ll_game_3);
        List<ImageView> imgIcons = new ArrayList<>();
        List<TextView> textNames = new ArrayList<>();
        List<LinearLayout> linearLayouts = new ArrayList<>();
        final EMMessage message = getMessage(position);
        String gameFirst = message.getStringAttribute("chat_recommend_game1", "");
        String gameSecond = message.getStringAttribute("chat_recommend_game2", "");
        String gameThird = message.getStringAttribute("chat_recommend_game3", "");
        List<MatchGameB.GamesBean> gamesBeans = new ArrayList<>();
        // Malformed JSON in any of the three attributes makes fromJson throw, and nothing here
        // catches it.
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(gameFirst)) {
            gamesBeans.add(gson.fromJson(gameFirst, MatchGameB.GamesBean.class));
            imgIcons.add(holder.icon1);
            textNames.add(holder.name1);
            linearLayouts.add(holder.layout1);
        }
        if (!TextUtils.isEmpty(gameSecond)) {
            gamesBeans.add(gson.fromJson(gameSecond, MatchGameB.GamesBean.class));
            imgIcons.add(holder.icon2);
            textNames.add(holder.name2);
            linearLayouts.add(holder.layout2);
        }
        if (!TextUtils.isEmpty(gameThird)) {

            gamesBeans.add(gson.fromJson(gameThird, MatchGameB.GamesBean.class));
            imgIcons.add(holder.icon3);
            textNames.add(holder.name3);
            linearLayouts.add(holder.layout3);
        }
        if (!CommonUtils.isEmpty(gamesBeans)) {
            holder.layout2.setVisibility(View.VISIBLE);
            holder.layout3.setVisibility(View.VISIBLE);
            if (gamesBeans.size() == 1) {
                holder.layout2.setVisibility(View.GONE);
                holder.layout3.setVisibility(View.GONE);
            } else if (gamesBeans.size() == 2) {
                holder.layout3.setVisibility(View.GONE);
            }
            for (int i = 0; i < gamesBeans.size(); i++) {
                MatchGameB.GamesBean bean = gamesBeans.get(i);
                if (!CommonUtils.isBlank(bean.getIcon_small_url()))
                    imageLoader.displayImage(bean.getIcon_small_url(), imgIcons.get(i), R.drawable.img_default_photo);
                textNames.get(i).setText(bean.getName());
                bindGameClick(linearLayouts.get(i), bean);
            }
        }

        return convertView;
    }

    /**
     * Starts the tapped recommended game through sendGame unless the user is in a room; the GamesB
     * copies the bean's id, name and both icon URLs.
     */
    private void bindGameClick(View layout, final MatchGameB.GamesBean bean) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FRuntimeData.getInstance().getCurrentRoomId() != 0) {
                    listener.showToast("您当前正在房间里，请先退出房间，才能开始游戏PK哦~");
                } else {

                    GamesB gamesB = new GamesB();
                    gamesB.setIcon_small_url(bean.getIcon_small_url());
                    gamesB.setName(bean.getName());
                    gamesB.setId(bean.getId());
                    gamesB.setIcon_url(bean.getIcon_url());
                    if (!CommonUtils.isEmpty(gamesB)) {
                        //跳转界面
                        chatPresenter.sendGame(activity, gamesB);
                    }
                }
            }
        });
    }

    /**
     * toUserId feeds the game actions and the talent result card's to_user_id, so it has to be set
     * before those rows bind or are clicked.
     */
    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    /**
     * Identifies a tracked game invitation by the EMMessage hashCode, which bindGameItem matches
     * on, and by msgId, which removeGameRecords matches on. bindGameItem rewrites msgId on each
     * match.
     */
    public class GameRecord {
        private String msgId;
        private int hashCode;
        private int index;

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public GameRecord(String msgId, int hashCode) {
            this.msgId = msgId;
            this.hashCode = hashCode;
        }

        public String getMsgId2() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public int getHashCode() {
            return hashCode;
        }

        public void setHashCode(int hashCode) {
            this.hashCode = hashCode;
        }
    }

    /**
     * Each call uses a new ChatRecordStore under the recordplaygift key, separate from the
     * recordStore field. isGiftPlayed reads the same key, so the played flag is shared only
     * through whatever ChatRecordStore keeps across instances.
     */
    public void recordGiftPlayed(EMMessage message) {
        // 记录礼物已播放
        ChatRecordStore store = new ChatRecordStore();
        store.addRecord("recordplaygift", message.getMsgId());

        LogUtil.info("XX","记录播放礼物:"+message.getMsgId());
    }

    private boolean isGiftPlayed(EMMessage message) {
        ChatRecordStore store = new ChatRecordStore();
        boolean isRecorded = store.hasRecord("recordplaygift", message.getMsgId());
        return isRecorded;
    }

    /**
     * Sets the name colour for light mode and the name itself: the user's own nickname for sent
     * messages, chat_from_nick_name for received ones. When listener.isReady() is true it also
     * sets the role badge from Reminder_role; when false, the badge keeps the state of the
     * recycled row.
     */
    private void bindHolderHeader(final BaseHolder holder, final EMMessage message) {
        if (isLightMode) {
            holder.nameText.setTextColor(activity.getResources().getColor(R.color.white_normal));
        } else {
            holder.nameText.setTextColor(activity.getResources().getColor(R.color.color_chat_time_normal));
        }
        if (message.direct() == EMMessage.Direct.SEND) {
            holder.nameText.setText(""+chatPresenter.getUserInfo().getNickname());

        } else {
            holder.nameText.setText(message.getStringAttribute("chat_from_nick_name", ""));
        }
        if(listener.isReady()){
            switch (message.getIntAttribute("Reminder_role",0)){ //0-普通用户，5-群主，10-管理员
                case 0:
                    holder.tagText.setVisibility(View.GONE);
                    break;

                case 5:
                    holder.tagText.setText("群主");
                    holder.tagText.setBackgroundResource(R.drawable.shape_button_pink_round);
                    holder.tagText.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    holder.tagText.setText("管理员");
                    holder.tagText.setBackgroundResource(R.drawable.shape_button_violet_round);
                    holder.tagText.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.tagText.setVisibility(View.GONE);
                    break;
            }
        }

    }

    /**
     * Shared handler for every view bound with this. The branch is chosen by view id, and each
     * branch reads what it needs from the tags the bind methods set.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        //聊天音频播放
        if (id == R.id.iv_voice) {
            // tag_position is set by bindVoiceItem and must be present for the cast to int.
            int position = (int) view.getTag(R.id.tag_position);
            EMMessage message = getMessage(position);
            playVoice(message, (ImageView) view);

            //聊天头像点击
        } else if (id == R.id.txt_chat_avatar) {
            if (view.getTag() != null) {
                openUserProfile((int) view.getTag());
            }

            //点击图片
        } else if (R.id.img_chat_img == id) {

            String imgUrl = (String) view.getTag();
            if (!TextUtils.isEmpty(imgUrl)) {
                String originUrl = (String) view.getTag(R.layout.item_chat_img_left);
                listener.showAvatar(imgUrl,originUrl);
            }

        } else if (R.id.layout_share == id) {
            String shareURL = (String) view.getTag();
            AppController.getRouter().openUrl(shareURL);

        } else if (R.id.txt_start == id) {
            // Calls are blocked while the current room id is positive. Otherwise call type 1 is
            // passed for a video action and 2 for anything else.
            if (FRuntimeData.getInstance().getCurrentRoomId() > 0) {
                activity.showToast(R.string.text_unable_call_msg);
            } else {
                CallInfoForm form = (CallInfoForm) view.getTag();
                if (form != null) {
                    EMMessage message = (EMMessage) view.getTag(R.id.txt_start);
                    LogUtil.debug("TalentCall", "form.talent_order_history_id:" + form.talent_order_history_id);
                    if (form.action != null && form.action.equals("video")) {
                        chatPresenter.startVideoCall(form.talent_order_history_id, 1, form.to_user_id, form, message);
                    } else {
                        chatPresenter.startVideoCall(form.talent_order_history_id, 2, form.to_user_id, form, message);
                    }
                }
            }
        }else if (R.id.txt_refuse == id) {
            // Disabled at once to stop repeated requests; it stays disabled until bindTalentItem
            // rebinds the row and re-enables it.
            view.setEnabled(false);
            final EMMessage message = (EMMessage) view.getTag();
            if (message != null) {
                activity.startRequestData(false);
                chatPresenter.requestWithCallback(message.getStringAttribute("talent_order_history_id", "0"), new DataCallback() {
                    @Override
                    public void dataCallback(Object responsePrarms) {
                        GeneralResultP refuseT = (GeneralResultP) responsePrarms;
                        // With a passing check and error 0, the refusal is recorded under
                        // talent_refuse so rebinds keep it, and the card is flipped using the
                        // views tagged on the button. The loading state then ends 222 ms later
                        // through refreshRunnable. Any other outcome ends it at once, showing the
                        // server's reason when error is non-zero.
                        if (chatPresenter.checkResult(refuseT, true)) {
                            if (refuseT.getError() == 0) {
                                recordStore.addRecord("talent_refuse", message.getMsgId());
                                TextView startButton = (TextView) view.getTag(R.id.txt_start);
                                View layoutOptions = (View) view.getTag(R.id.layout_options);
                                startButton.setVisibility(View.VISIBLE);
                                layoutOptions.setVisibility(View.GONE);
                                startButton.setText("已拒绝");
                                startButton.setTextColor(Color.parseColor("#666666"));
                                uiHandler.postDelayed(refreshRunnable,222);
                            } else {
                                listener.requestDataFinish();
                                listener.showToast(refuseT.getError_reason());
                            }
                        } else {
                            listener.requestDataFinish();
                        }
                    }
                });
            }
        } else if (R.id.txt_agree == id) {
            view.setEnabled(false);
            // The agree button's default tag is the form and its txt_agree tag the message; the
            // message id and recordStore are handed to chatPresenter together with the form.
            CallInfoForm agreeT = (CallInfoForm) view.getTag();
            if(null!=agreeT){
                activity.startRequestData();
                EMMessage message  =  (EMMessage)view.getTag(R.id.txt_agree);
                chatPresenter.handleTalentResult(agreeT,message.getMsgId(),recordStore);
            }
        } else if (R.id.txt_name == id) {
            // Only tip rows of Reminder_type 14 tag their name view with the message. Its id
            // attribute, defaulting to "0", selects the call-history complaint page opened through
            // the router.
            EMMessage message = (EMMessage) view.getTag();
            if (null!=message ){
                AppController.getController().getRouter().openUrl("url://m/complaints/call_history?call_history_id="+message.getStringAttribute("id","0"));
            }
        }
    }
    /**
     * Ends the loading state that the refuse click started.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            listener.requestDataFinish();
        }
    };
    /**
     * A tap while anything is playing first stops it and resets this icon; if the tapped message
     * is the one getPlayingMsgId reports, nothing more happens, so a second tap acts as stop. Sent
     * clips play from the local file, or are downloaded when it is missing. Received clips need
     * status SUCCESS and then play only if thumbnails auto-download or the voice body is already
     * downloaded. INPROGRESS only shows a toast; FAIL shows it and downloads again.
     */
    private void playVoice(EMMessage message, ImageView view) {
        String voiceUrl;
        String messageId = message.getMsgId();
        if (hxChatManager.isPlaying()) {
            hxChatManager.stopPlaying();
            stopVoiceAnimation(message, view);
            if (messageId.equals(hxChatManager.getPlayingMsgId())) {
                return;
            }
        }

        if (message.direct() == EMMessage.Direct.SEND) {
            EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
            voiceUrl = voiceMessageBody.getLocalUrl();
            LogUtil.info("XX", "语音地址:" + voiceMessageBody + ",getRemoteUrl:" + voiceMessageBody.getRemoteUrl());
            File file = new File(voiceUrl);
            if (file.exists() && file.isFile()) {
                playVoiceWithCompletion(message, view);
                startVoiceAnimation(message, view);
            } else {
                downloadVoice(message);
            }
        } else {
            String playMessage = activity.getResources().getString(R.string.is_download_voice_click_later);
            VoiceHolder viewHolder = (VoiceHolder) view.getTag();
            if (message.status() == EMMessage.Status.SUCCESS) {
                if (EMClient.getInstance().getOptions().getAutodownloadThumbnail()) {
                    autoPlayVoice(message, view);
                } else {
                    EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
                    EMLog.i("sz", "Voice body download status: " + voiceBody.downloadStatus());
                    switch (voiceBody.downloadStatus()) {
                        case SUCCESSED: // 音频已经下载完成时才自动播放
                            autoPlayVoice(message, view);
                            break;
                        default: // 可能是处于INPROGRESS，FAILED，PENDING状态的
                            break;
                    }
                }
                // The unread mark is hidden for any successfully received clip, even when playback
                // did not start.
                viewHolder.unreadIcon.setVisibility(View.INVISIBLE);
            } else if (message.status() == EMMessage.Status.INPROGRESS) {
                Toast.makeText(activity, playMessage, Toast.LENGTH_SHORT).show();
            } else if (message.status() == EMMessage.Status.FAIL) {
                Toast.makeText(activity, playMessage, Toast.LENGTH_SHORT).show();
                downloadVoice(message);
            }
        }
    }

    /**
     * 下载语音文件
     */
    private void downloadVoice(final EMMessage message) {
        // Downloads the attachment on a background thread; nothing plays when it finishes, so the
        // user must tap again.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                EMClient.getInstance().chatManager().downloadAttachment(message);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * 确认消息并发送已读回执
     */
    private void ackVoiceMessage(EMMessage message) {
        // A failed read receipt is only printed and does not stop the message from being marked
        // listened below.
        EMMessage.ChatType chatType = message.getChatType();
        // 判断接收的消息是否是单聊(只有是单聊的时候才发已读回执)
        if (!message.isAcked() && chatType == EMMessage.ChatType.Chat) {
            try {
                // 发送已读回执
                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
        if (!message.isListened()) {
            // 设置为已听
            EMClient.getInstance().chatManager().setVoiceMessageListened(message);
        }
    }

    private void skipTip(String message) {

    }

    /**
     * 跳转到他人资料
     */
    private void openUserProfile(int userId) {
        // Opens the user detail page for the id read from an avatar's tag.
        UserForm userForm=new UserForm();
        userForm.user_id=userId;
        AppController.getRouter().openUserDetail(userForm);
    }

    /**
     * Checks run in order. A Reminder_type from 1 to 99 is returned as is and drawn as a tip. A
     * text message is a gift if gift_name is set, else a game if chat_game_name is set, else a
     * recommendation if chat_recommend_game1 is set, else a talent card for the two talent
     * Chat_SupportTypes, else plain text. Images and voice follow, and anything else is
     * TYPE_UNKNOWN. direct() picks the side, so a received text with both gift_name and
     * chat_game_name gives TYPE_GIFT_RECEIVE.
     */
    @Override
    public int getItemViewType(int position) {
        EMMessage message = getMessage(position);
        if (message == null) {
            return TYPE_UNKNOWN;
        }
        //tip信息
        if (message.getIntAttribute("Reminder_type", REMINDER_NONE) > REMINDER_NONE && message.getIntAttribute("Reminder_type", REMINDER_NONE) < 100) {
            return message.getIntAttribute("Reminder_type", 0);

            //普通文本消息
        } else if (message.getType() == EMMessage.Type.TXT) {
            if (!TextUtils.isEmpty(message.getStringAttribute("gift_name",""))){
                return message.direct() == EMMessage.Direct.RECEIVE ? TYPE_GIFT_RECEIVE : TYPE_GIFT_SEND;
            }else if (!TextUtils.isEmpty(message.getStringAttribute("chat_game_name", ""))) {
                return message.direct() == EMMessage.Direct.RECEIVE ? TYPE_GAME_RECEIVE : TYPE_GAME_SEND;
            } else if (!TextUtils.isEmpty(message.getStringAttribute("chat_recommend_game1", ""))) {
                return message.direct() == EMMessage.Direct.RECEIVE ? TYPE_RECOMMEND_RECEIVE : TYPE_RECOMMEND_SEND;
            } else {
                String msgType = message.getStringAttribute("Chat_SupportType", "");
                if (!TextUtils.isEmpty(msgType) && (msgType.equals("TalentInviteType")||msgType.equals("TalentInviteResultType"))) {
                    return message.direct() == EMMessage.Direct.RECEIVE ? TYPE_TALENT_RECEIVE : TYPE_TALENT_SEND;
                } else {
                    return message.direct() == EMMessage.Direct.RECEIVE ? TYPE_TEXT_LEFT : TYPE_TEXT_RIGHT;
                }
            }
            //图片消息
        } else if (message.getType() == EMMessage.Type.IMAGE) {
            return message.direct() == EMMessage.Direct.RECEIVE ? TYPE_IMAGE_LEFT : TYPE_IMAGE_RIGHT;

            //语音消息
        } else if (message.getType() == EMMessage.Type.VOICE) {
            return message.direct() == EMMessage.Direct.RECEIVE ? TYPE_VOICE_LEFT : TYPE_VOICE_RIGHT_106;

            //其他消息
        } else {
            for (String currentType : HxConstants.SUPPORT_TYPES) {
            }
            return TYPE_UNKNOWN;
        }
    }

    /**
     * Indexes the rendered list directly; positions must lie within getCount.
     */
    public EMMessage getMessage(int position) {
        return messages.get(position);
    }

    /**
     * The first row always shows its time. Later rows show it only when DateUtils.isCloseEnough
     * says it is far enough from the previous message's time, so a burst of messages shares one
     * stamp.
     */
    private void bindTimestamp(TextView timeStampView, int position) {
        if (isLightMode) {
            timeStampView.setTextColor(activity.getResources().getColor(R.color.white_normal));
        } else {
            timeStampView.setTextColor(activity.getResources().getColor(R.color.color_chat_time_normal));
        }
        EMMessage message = getMessage(position);
        if (position == 0) {
            timeStampView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
            timeStampView.setVisibility(View.VISIBLE);
        } else {
            // 两条消息时间离得如果稍长,显示时间
            EMMessage prevMessage = getMessage(position - 1);
            if (prevMessage != null && DateUtils.isCloseEnough(message.getMsgTime(), prevMessage.getMsgTime())) {
                timeStampView.setVisibility(View.GONE);
            } else {
                timeStampView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                timeStampView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The direction icons must be AnimationDrawables, as the cast requires. The animation is kept
     * in voiceAnimation so stopVoiceAnimation can stop it.
     */
    private void startVoiceAnimation(EMMessage message, ImageView view) {
        if (message.direct() == EMMessage.Direct.RECEIVE)
            view.setImageResource(R.drawable.voice_from_icon);
        else {
            view.setImageResource(R.drawable.voice_to_icon);
        }
        voiceAnimation = (AnimationDrawable) view.getDrawable();
        voiceAnimation.start();

        if (message.direct() == EMMessage.Direct.RECEIVE) {
        }
    }

    /**
     * Stops whichever animation was started last, then puts the static icon for the message's
     * direction on the given view.
     */
    private void stopVoiceAnimation(EMMessage message, ImageView view) {
        // 停止动画
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
            // 播放完停止动画
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                view.setImageResource(R.drawable.ease_chatfrom_voice_playing);
            } else {
                view.setImageResource(R.drawable.ease_chatto_voice_playing);
            }
    }

    /**
     * Plays a received clip only when its local file exists, acknowledging it first; otherwise it
     * only logs.
     */
    private void autoPlayVoice(EMMessage message, ImageView view) {
        EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
        String voiceUrl = voiceBody.getLocalUrl();
        LogUtil.info("XX", "语音地址:" + voiceBody + ",getRemoteUrl:" + voiceBody.getRemoteUrl());

        File file = new File(voiceUrl);
        if (file.exists() && file.isFile()) {
            ackVoiceMessage(message);
            playVoiceWithCompletion(message, view);
            startVoiceAnimation(message, view);
        } else {
            EMLog.e("sz", "file not exist");

        }
    }

    /**
     * The completion listener captures this message and view, so the icon reset targets the view
     * that started playback.
     */
    private void playVoiceWithCompletion(final EMMessage message, final ImageView view) {
        // 播放语音，播放完成后停止动画
        hxChatManager.playVoice(message, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopVoiceAnimation(message, view);
            }
        });
    }
    /**
     * Stops any clip without touching the icon animation.
     */
    public void stopPlayback(){
        if (null!=hxChatManager &&hxChatManager.isPlaying())
            hxChatManager.stopPlaying();
    }
    /**
     * The popup is created once and reused. The two -2 sizes are WRAP_CONTENT, and the last
     * argument makes it focusable. Measuring with (0, 0) gives its size before showing, and it is
     * then centred above the bubble. A bubble at x 100 and 200 wide, with a popup 80 wide, gives x
     * = 100 + 100 − 40 = 160; y is the bubble's top minus the popup height.
     */
    private void showCopyPopup(final TextHolder holder) {
        if (copyPopup == null) {
            copyPopupView = LayoutInflater.from(activity).inflate(R.layout.pop_is_selectable, null, false);
            copyPopup = new PopupWindow(copyPopupView, -2, -2,true);
        }
        if(copyPopup.isShowing()){
            copyPopup.dismiss();
        }
        final TextView textView = copyPopupView.findViewById(R.id.txt_is_selectable);


        copyPopup.setAnimationStyle(R.style.popwin_anim_style);
        copyPopup.setOutsideTouchable(false);
        copyPopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        copyPopup.setBackgroundDrawable(dw);

        copyPopupView.measure(0, 0);
        int width = copyPopupView.getMeasuredWidth();
        int height = copyPopupView.getMeasuredHeight();

        int location[] = new int[2];
        holder.messageText.getLocationOnScreen(location);
        copyPopup.showAtLocation(holder.messageText,0,location[0] + holder.messageText.getWidth() / 2 - width / 2,
                location[1] - height);

        // The copy listener is replaced on each show, so it copies the text of the bubble that was
        // just long-pressed.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyPopup.dismiss();
                ClipboardManager myClipboard;
                myClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                String text = holder.messageText.getText().toString();
                myClipboard.setText(text);
                Toast.makeText(activity, "已复制到剪切板，快去粘贴吧~", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Tracks taps less than 900 ms apart. Taps at 1000 and 1500 ms are 500 apart, so lastClickTime
     * becomes 1500, and previousClickTime also moves to 1500 if it was more than 900 ms older. A
     * tap 900 ms or more after the last one only updates lastClickTime. No action is triggered
     * here.
     */
    private void recordClickTime(View view) {
        long thisclicktime = System.currentTimeMillis();
        long dv = thisclicktime - lastClickTime;

        if (dv < 900) {
            if (thisclicktime - previousClickTime > 900) {

                previousClickTime = thisclicktime;
            }

            lastClickTime = thisclicktime;

        } else { //双击无效

            lastClickTime = thisclicktime;

        }
    }
    //绑定tip-item
    private View bindTipsItem(final int position, View convertView, ViewGroup parent) {
        // Builds the tip text from Reminder_type. The affected user's name comes from
        // chat_beOperatedname, with an "unknown user" fallback. The actor is the owner when
        // Reminder_role is 5, otherwise admin, followed by chat_from_nick_name when present. Name
        // spans are coloured by computing their offsets in the joined string, and the click
        // listener is cleared first so only type 14 rows stay clickable after recycling.
        convertView = inflateHolder(convertView, parent, null, R.layout.item_chat_tips);
        final BaseHolder holder = (BaseHolder) convertView.getTag();
        holder.timeText = convertView.findViewById(R.id.txt_chat_lasttime);
        holder.nameText = convertView.findViewById(R.id.txt_name);

        if (isLightMode) {
            holder.nameText.setTextColor(Color.WHITE);
            holder.nameText.setBackgroundResource(R.drawable.shape_button_gray_round_pink);
        } else {
            holder.nameText.setTextColor(Color.parseColor("#FF969696"));
            holder.nameText.setBackgroundResource(R.drawable.shape_button_gray_round_dark);
        }
        final EMMessage message = getMessage(position);
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        int attribute = message.getIntAttribute("Reminder_type", REMINDER_NONE);
        String oldNickname = message.getStringAttribute("chat_beOperatedname", "");
        if (TextUtils.isEmpty(oldNickname)) {
            oldNickname = "未知用户";
        }
        String nickname = "管理员";
            if(message.getIntAttribute("Reminder_role",0)==5){
                nickname = "群主";
            }else{
                String fromNickname = message.getStringAttribute("chat_from_nick_name", "");
                if (!TextUtils.isEmpty(fromNickname)) {
                    nickname ="管理员"+fromNickname+" ";
                }
            }
        holder.nameText.setOnClickListener(null);
        String nickname2 = "";
        switch (attribute) {
            case 1://REMINDER_FLAG_ONE
                holder.nameText.setText("群创建成功！快去邀请小伙伴加入吧！");
                break;
            case 2://REMINDER_FLAG_TWO
                // Type 2 falls back to the sender's nickname when the affected name was missing.
                oldNickname = oldNickname.equals("未知用户") ? message.getStringAttribute("chat_from_nick_name", "未知用户") : oldNickname;
                Spannable tip2 = new SpannableString(oldNickname +" 加入了群聊");
                tip2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8762")), 0, oldNickname.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.nameText.setText(tip2);
                break;

            case 3://被邀请
                String nickname3 = nickname +"邀请 ";
                Spannable tip3 = new SpannableString(nickname3+oldNickname +" 加入了群聊");
                // The coloured span starts right after the actor prefix: with the two-character
                // owner title, nickname3 is 5 characters long, so a 3-character name spans offsets
                // 5 to 8.
                tip3.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8762")),nickname3.length(),nickname3.length()+oldNickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.nameText.setText(tip3);
                break;

            case 4://被禁言
                String tip4 = " 被"+ nickname+"禁言";
                Spannable sp4 = new SpannableString(oldNickname + tip4);
                // nickname2 is empty, so the span covers the affected name at the very start, e.g.
                // offsets 0 to 4 for a four-character name; type 5 below works the same way.
                sp4.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8762")),nickname2.length(), nickname2.length()+ oldNickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.nameText.setText(sp4);
                break;

            case 5://解除禁言
                String tip5 = " 被"+ nickname+"解除禁言";
                Spannable sp5 = new SpannableString(oldNickname + tip5);
                sp5.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8762")),nickname2.length(), nickname2.length()+ oldNickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.nameText.setText(sp5);
                break;

            case 6:
                holder.nameText.setText(nickname + "开启了全员禁言");
                break;

            case 7:
                holder.nameText.setText(nickname + "关闭了全员禁言");
                break;

            case 8:
                String tip = nickname + "将 ";
                Spannable sp = new SpannableString(tip + oldNickname + " 踢出本群");
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8762")), tip.length(), tip.length() + oldNickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.nameText.setText(sp);
                break;
            case 10: //匹配成功
                 holder.nameText.setText("恭喜你们已匹配成功，快来聊聊天吧！");
                break;
            case 12: //解除CP
                 holder.nameText.setText("已解除CP");
                break;
            case 11: //恭喜你们已经结为CP，快来聊聊天吧！
                holder.nameText.setText("恭喜你们已经结为CP，快来聊聊天吧！");
                break;
            case 13:
                String systemStr = message.getStringAttribute("Reminder_systemNotify", "未知消息类型");
                holder.nameText.setText(systemStr);
                break;
            case 14:
                String systemStr14 = message.getStringAttribute("Reminder_systemNotify", "语音/视频 结束");
                Spannable sp14 = new SpannableString(systemStr14);
                int index = systemStr14.indexOf("举报/退款");
                // The report/refund phrase is coloured only when found after the first character;
                // at index 0 or when absent, the text stays plain. Tagging the message routes
                // clicks to the txt_name branch of onClick.
                if (index > 0) {
                    sp14.setSpan(new ForegroundColorSpan(Color.parseColor("#F07937")), index, index+"举报/退款".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.nameText.setTag(message);
                holder.nameText.setText(sp14);
                holder.nameText.setOnClickListener(this);
                break;
            // The locally built notice from refreshConversation lands here.
            case 99:
                Spannable spText = new SpannableString(oldNickname);
                spText.setSpan(new ForegroundColorSpan(Color.parseColor("#E25831")),0 ,oldNickname.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.nameText.setText(spText);
                break;
            // Unrecognised Reminder_type values show an upgrade prompt; this includes rows without
            // the attribute, which read as 0.
            default:
                String defalutText ="未知消息类型[APP版本过低,请升级最新版本]";
                Spannable sp2 = new SpannableString(defalutText);
                sp2.setSpan(new ForegroundColorSpan(Color.parseColor("#E25831")), 0, defalutText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.nameText.setText(sp2);
                break;
        }

        bindTimestamp(holder.timeText, position);
        return convertView;
    }

    /**
     * Fields every row type shares. viewType is the layout id that inflateHolder compares on
     * reuse; type-specific child views are looked up again on each bind.
     */
    private class BaseHolder {
        public int viewType;
        public TextView nameText;
        public TextView tagText;
        public CircleImageView avatar;
        public TextView timeText;
    }

    /**
     * shareText, shareImage and clickEnterView are assigned only when a share card is bound.
     */
    private class TextHolder extends BaseHolder {
        public TextView messageText;
        private GifImageView gifView;
        private View shareLayout;
        private TextView shareText;
        private ImageView shareImage;
        private View clickEnterView;
    }

    /**
     * The holder is also the voice icon's default tag, which playVoice reads back to hide the
     * unread mark.
     */
    private class VoiceHolder extends BaseHolder {
        public TextView lengthText;
        public ImageView voiceIcon;
        public ImageView unreadIcon;
        public ImageView voiceBackground;
    }

    private class ImageHolder extends BaseHolder {
        public CircleImageView image;
    }

    /**
     * optionsLayout and the two answer buttons are looked up only for the invitee's anchor layout.
     */
    private class TalentHolder extends BaseHolder {
        private ImageView giftIcon;
        private TextView startButton;
        private TextView content;
        private View optionsLayout;
        private TextView talentRefuseButton;
        private TextView talentAgreeButton;
    }

    private class GiftHolder extends BaseHolder {
        public View background;
        public TextView receiverName;
        public TextView giftName;
        public TextView glamour;
        public TextView giveText;
        public View regiveLayout;
        public View receiverLayout;
        public TextView thankText;
        public TextView backGiveText;
        private View playLayout;
        private ImageView playBackIcon;
    }

    /**
     * It is handed to chatPresenter's game actions. countdownTimer is the Timer whose ticks
     * currently write into this card.
     */
    public class GameHolder extends BaseHolder {
        public ImageView background;
        public TextView status;
        public TextView gameName;
        public View cover;
        public TextView timeText2;
        public ImageView acceptButton;
        public ImageView refuseButton;
        public TextView cancelText;
        public RelativeLayout cancelLayout;
        public CircleImageView headAvatar;
        public ImageView resultIcon;
        private Timer countdownTimer;
    }

    /**
     * Three fixed slots, filled in the order the recommended games were parsed.
     */
    public class RecommendHolder extends BaseHolder {
        public CircleImageView icon1;
        public CircleImageView icon2;
        public CircleImageView icon3;
        public TextView name1;
        public TextView name2;
        public TextView name3;
        public LinearLayout layout1;
        public LinearLayout layout2;
        public LinearLayout layout3;
    }

    /**
     * endTime and startTime are epoch milliseconds. As called from bindGameItem, key and msgId are
     * both the message id, and rank is the row position when the task was created.
     */
    private class CountdownTask {
        long endTime, startTime;
        int remainingSeconds;
        String key, msgId;
        int rank;
    }

    /**
     * One tick's payload: the task, the target holder, and the Timer so that the UI step can store
     * it on the holder.
     */
    private class CountdownMessage {
        CountdownTask task;
        GameHolder holder;
        Timer timer;
        int position;
    }

    /**
     * handleMessage runs on the Timer thread because it is called directly, and posts each tick's
     * view work to the UI thread.
     */
    private class CountdownHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            //写发送出去消息，倒计时的线程
            final CountdownMessage messageBody = (CountdownMessage) msg.obj;
            final CountdownTask task = messageBody.task;
            final Timer timer = messageBody.timer;
            final GameHolder holder = messageBody.holder;
            final int position = task.rank;
            ((BaseCameraActivity) activity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long now = System.currentTimeMillis() / 1000;
                    if (now <= task.endTime) {
                        // With no messages left, all game records are dropped and this card's
                        // timer is stopped.
                        if (null != messages && messages.size() == 0) {
                            clearGameRecords();
                            stopCountdown(holder);
                        } else {
                            // Shows whole seconds until endTime, so 35,400 ms left reads "35s".
                            // Receivers see it in the status label and senders in timeText2,
                            // matching setGamePending.
                            if (getItemViewType(position) == TYPE_GAME_RECEIVE) {
                                holder.status.setText(((int) (task.endTime - System.currentTimeMillis()) / 1000) + "s");
                            } else {
                                holder.timeText2.setText(((int) (task.endTime - System.currentTimeMillis()) / 1000) + "s");
                            }
                            // Storing the Timer on the holder lets stopCountdown and bindGameItem
                            // cancel it when the row is rebound.
                            holder.countdownTimer = timer;
                        }
                    }
                }
            });
        }
    }


}

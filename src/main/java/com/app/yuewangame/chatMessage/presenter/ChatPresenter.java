/*
 * Backs two screens. Built with a ChatMessageView, it loads a Hyphenate conversation from the
 * local store, sends messages, emojis, gifts and game cards, and handles game, call, order and
 * talent requests. Built with a GiftVideoView, it serves a voice call: the two users, gifts and
 * emojis, accepting, refusing and ending, and following or gifting the other side. Each
 * constructor sets only one of view and callView, so an instance belongs to the methods of its own
 * screen, and getMvpView returns whichever view is set. Most call methods read sessionId through
 * callId(), so setSessionId or acceptCall must come first.
 */
package com.app.yuewangame.chatMessage.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.form.CallInfoForm;
import com.app.hx.utils.HxIdUtils;
import com.app.model.protocol.AnchorDetailP;
import com.app.model.protocol.EmojiP;
import com.app.model.protocol.GameP;
import com.app.model.protocol.GamesP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.GiftBackP;
import com.app.model.protocol.GiftInfoP;
import com.app.model.protocol.GroupChatP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.VideoResultP;
import com.app.model.protocol.VideoUserInfoP;
import com.app.model.protocol.VoiceCallP;
import com.app.model.protocol.bean.AgroaMsg;
import com.app.model.protocol.bean.ChatMessageP;
import com.app.model.protocol.bean.CpMessageB;
import com.app.model.protocol.bean.EmojiB;
import com.app.model.protocol.bean.GamesB;
import com.app.model.protocol.bean.GiftB;
import com.app.model.protocol.bean.MatchGameB;
import com.app.model.protocol.bean.VideoUserInfoB;
import com.app.presenter.BaseViewPresenter;
import com.app.util.LogUtil;
import com.app.utils.ChatRecordStore;
import com.app.view.BaseView;
import com.app.widget.ConfirmDialog;
import com.app.yuewangame.chatMessage.adapter.ChatMessageAdapter;
import com.app.yuewangame.chatMessage.view.ChatMessageView;
import com.app.yuewangame.chatMessage.view.GiftVideoView;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.io.agoralib.AgoraHelper;

import java.util.List;

public class ChatPresenter extends BaseViewPresenter{
	/**
	 * TYPE_GROUP's value 1 is the chatType that makes loadConversation create a conversation that
	 * does not exist yet.
	 */
	public static final int TYPE_GROUP=1;
	public static final int TYPE_CHAT_ROOM=2;
	private ChatMessageView view;
	/**
	 * chatType, conversationId and pageSize are set together by initConversation. loadConversation
	 * and loadOlderMessages read chatType and pageSize, and sendImageMessage addresses its message
	 * to conversationId.
	 */
	public int chatType;
	public String conversationId;
	/**
	 * Holds the cp_messages of the last successful loadGroupChat reply. While it is null,
	 * sendMessage2 marks each message as neither CP nor matching chat.
	 */
	private CpMessageB cpMessage;
	public int pageSize;
	private GamesP games;
	private GiftInfoP giftInfo;
	private EMConversation conversation;
	/**
	 * Cleared by loadOlderMessages on a short or empty page; only setHasMore can set it back to
	 * true.
	 */
	private boolean hasMore=true;
	private GameP game;
	private UserManager controller;
	/**
	 * Rebuilt by setSendCallback before every sendCustomMessage, so it captures that call's
	 * content type and message.
	 */
	private DataCallback<GeneralResultP> sendCallback=null;

	/**
	 * Chat-screen constructor: it sets view only, so callView stays null and the voice-call
	 * methods do not belong to this instance.
	 */
	public ChatPresenter(ChatMessageView view) {
		super(view);
		this.view=view;
		controller=UserManager.getInstance();
	}

	/**
	 * 语音通话页面（VioceRoomActivity）用：通话的会话、双方、礼物和表情，结果交给 callView。
	 * 这样建的 presenter 只用下面通话的这些方法
	 */
	public ChatPresenter(GiftVideoView view) {
		super(view);
		this.callView=view;
		controller=UserManager.getInstance();
	}

	/**
	 * Set only by the GiftVideoView constructor; every call-screen method reports through it.
	 */
	private GiftVideoView callView;
	/** 通话的会话 id（服务器的通话记录 id） */
	private String sessionId;
	/**
	 * Each side comes from setSender/setReceiver or from requestCallInfo. otherSide picks the one
	 * whose id differs from the current user's.
	 */
	private VideoUserInfoB sender;
	private VideoUserInfoB receiver;
	/** 最近送出的礼物图片 */
	private String giftUrl;

	public void setSessionId(String sessionId) {
		this.sessionId=sessionId;
	}

	public void setSender(VideoUserInfoB sender) {
		this.sender=sender;
	}

	public void setReceiver(VideoUserInfoB receiver) {
		this.receiver=receiver;
	}

	/** 最近送出的礼物图片，加时消息带上它；还没送过为 null */
	public String getGiftUrl() {
		return giftUrl;
	}

	/**
	 * 通话双方的资料：记下双方（送礼给对方、关注用），接通前也能送礼；通话已经没有了时提示原因
	 */
	public void requestCallInfo() {
		// Uses callId(), so sessionId must already be set; a null or non-numeric sessionId sends
		// 0. Each side is replaced only when the reply carries it, which keeps any value set
		// earlier through setSender or setReceiver.
		controller.getCallDetail(callId(),new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onResult((VideoUserInfoP)object);
			}

			public void onResult(VideoUserInfoP result) {
				if (!checkCallbackData(result,false)) {
					return;
				}
				if (result.isErrorNone()) {
					if (result.sender_info!=null) {
						sender=result.sender_info;
					}
					if (result.receiver_info!=null) {
						receiver=result.receiver_info;
					}
				}else if (!TextUtils.isEmpty(result.getError_reason())) {
					callView.showToast(result.getError_reason());
				}
			}
		});
	}

	/** 通话里能送的东西：礼物（带余额）和表情 */
	public void requestGifts() {
		// The gift and emoji requests go out together and answer independently. Each reaches
		// callView only on success, and the emoji list is also skipped when it is empty.
		controller.loadGiftList(1,0,"","talent_video",null,new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onResult((GiftInfoP)object);
			}

			public void onResult(GiftInfoP result) {
				if (checkSuccess(result,false)) {
					callView.showGiftInfo(result);
				}
			}
		});
		controller.getEmojiList("chat",new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onResult((EmojiP)object);
			}

			public void onResult(EmojiP result) {
				if (checkSuccess(result,false) && result.getEmoticon_images()!=null
						&& result.getEmoticon_images().size()>0) {
					callView.showEmojis(result.getEmoticon_images());
				}
			}
		});
	}

	/**
	 * 接听：服务器记下接通后读出双方的资料交给页面，页面接受邀请、进通话频道
	 */
	public void acceptCall(String sessionId) {
		// sessionId is stored before anything else because callId() reads it for both the accept
		// request and the chained detail request.
		this.sessionId=sessionId;
		callView.startRequestData();
		controller.acceptCall(callId(),new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onResult((GeneralResultP)object);
			}

			public void onResult(GeneralResultP result) {
				callView.requestDataFinish();
				if (!checkSuccess(result,true)) {
					return;
				}
				// Chained inside the accept reply, so the users are read only after the server has
				// accepted; a failed accept never reaches this request.
				controller.getCallDetail(callId(),new DataCallback() {
					@Override
					public void dataCallback(Object object) {
						onUsers((VideoUserInfoP)object);
					}

					public void onUsers(VideoUserInfoP users) {
						if (checkSuccess(users,true)) {
							callView.showVideoUser(users);
						}
					}
				});
			}
		});
	}

	/** 拒接：服务器结束这个通话（拒接、取消和挂断是同一个接口），页面随即关掉 */
	public void refuseCall() {
		// Passes the raw sessionId string rather than callId(). A failure is only logged, since
		// nothing on the page waits for this reply.
		controller.cancelCall(sessionId,new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onResult((GeneralResultP)object);
			}

			public void onResult(GeneralResultP result) {
				if (result!=null && !result.isErrorNone()) {
					LogUtil.debug("XX","refuseCall:"+result.getError_reason());
				}
			}
		});
	}

	/**
	 * 挂断或取消：服务器结束通话，答的通话结果交给页面。结束失败时也交一个空结果，页面照样收尾
	 */
	public void endCall() {
		controller.getVideoResult(callId(),new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onResult((VideoResultP)object);
			}

			public void onResult(VideoResultP result) {
				callView.showVideoResult(result!=null && result.isErrorNone() ? result : new VideoResultP());
			}
		});
	}

	/** 关注 userId；成功时把服务器的话（没有时“关注成功”）交给页面 */
	public void follow(int userId) {
		controller.followUser(userId,new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onResult((GeneralResultP)object);
			}

			public void onResult(GeneralResultP result) {
				if (checkSuccess(result,true)) {
					callView.showTip(TextUtils.isEmpty(result.getError_reason()) ? "关注成功" : result.getError_reason());
				}
			}
		});
	}

	/**
	 * 把 count 个 giftId 送给通话的对方（从余额付）。余额不够时交给页面去充值
	 */
	public void sendGift(int giftId, int count) {
		// No request is made until a side other than the current user is known, so this needs
		// requestCallInfo, acceptCall or the setters first.
		VideoUserInfoB other=otherSide();
		if (other==null) {
			callView.showToast("通话还没有接通");
			return;
		}
		// The loading state started here is ended at the top of onResult, before any check, so
		// each reply clears it.
		callView.startRequestData();
		controller.sendGift(giftId,count,other.id,"chat",new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onResult((GiftBackP)object);
			}

			public void onResult(GiftBackP result) {
				callView.requestDataFinish();
				if (!checkCallbackData(result,false)) {
					return;
				}
				if (result.isErrorNone()) {
					if (result.getData()!=null) {
						// Prefers the small image URL and falls back to the full one when the
						// small one is empty; the stored value is what getGiftUrl later returns.
						giftUrl=TextUtils.isEmpty(result.getData().getImage_small_url())
								? result.getData().getImage_url() : result.getData().getImage_small_url();
					}
					callView.showGiftBack(result);
				}else if (result.getError_code()==-2 || result.getError()==-2) {
					callView.updateGiftBack(result);
				}else {
					callView.showToast(result.getError_reason());
				}
			}
		});
	}

	/** 通话里不是自己的那一方；双方还不知道时为 null */
	private VideoUserInfoB otherSide() {
		// With no current user, myId is 0. Example: with me as 7, sender 7 and receiver 9 return
		// the receiver. Sender 9 returns the sender without checking the receiver. Sender 7 with
		// an unknown receiver returns null.
		UserDetailP me=getCurrentUser();
		int myId=me==null ? 0 : me.getId();
		if (sender!=null && sender.id!=myId) {
			return sender;
		}
		return receiver!=null && receiver.id!=myId ? receiver : null;
	}

	private int callId() {
		// Example: "123" gives 123, while null or "abc" gives 0, because Integer.parseInt throws
		// NumberFormatException for both.
		try {
			return Integer.parseInt(sessionId);
		} catch (NumberFormatException e) {
			return 0;
		}
	}


	@Override
	public BaseView getMvpView() {
		// Returns view for a chat-screen presenter and callView for a call-screen one, since each
		// constructor sets only one of them.
		return view!=null ? view : callView;
	}

	@Override
	public UserDetailP getUserInfo() {
		return AppController.getInstance().getUserDetail();
	}

	public CpMessageB getCpMessage(){
		return cpMessage;
	}

	/**
	 * The three values must be set before loadConversation runs because it reads them; the view's
	 * loading state is hidden once the local load returns.
	 */
	public void initConversation(String conversationId,int chatType,int pageSize){
		this.conversationId=conversationId;
		this.pageSize=pageSize;
		this.chatType=chatType;
		loadConversation();
		view.hideLoading();
	}

	public void loadConversation(){
			EMConversation.EMConversationType type = HxIdUtils.getConversationType(chatType);
			// Only chatType 1 asks Hyphenate to create the conversation when it does not exist.
			// For other types a missing conversation can come back null, which loadConversation
			// skips and loadOlderMessages reports as empty.
			if(chatType==1){
				conversation=EMClient.getInstance().chatManager().getConversation(conversationId, type, true);
				} else{
				conversation=EMClient.getInstance().chatManager().getConversation(conversationId, type);	
				}
		if (conversation != null) {
			// Opening the conversation marks every message read before the in-memory list is
			// topped up.
			conversation.markAllMessagesAsRead();
			List<EMMessage> msgs = conversation.getAllMessages();
			int msgCount = msgs != null ? msgs.size() : 0;
			// Tops the in-memory list up to pageSize when the store holds more. Example: 5 loaded,
			// 40 stored and pageSize 20 load 15 more, starting from the first loaded message's id.
			// With nothing loaded, msgId stays null.
			if (msgCount < conversation.getAllMsgCount() && msgCount < pageSize) {
				String msgId = null;
				if (msgs != null && msgs.size() > 0) {
					msgId = msgs.get(0).getMsgId();
				}
				conversation.loadMoreMsgFromDB(msgId, pageSize - msgCount);
			}
		}
	}

	public void loadOlderMessages() {
		if (conversation == null) {
			view.showEmpty();
			return;
		}
		// Counted before the load; showUnread later gets this count minus one, so 20 messages in
		// memory before the load give showUnread(19).
		int currentCount = conversation.getAllMessages().size();
		List<EMMessage> messages;
		try {
			// An empty conversation passes "" as the start id. Any exception from the load ends in
			// showEmpty with hasMore unchanged.
			String msgId = conversation.getAllMessages().size() == 0 ? ""
					: conversation.getAllMessages().get(0).getMsgId();
			messages = conversation.loadMoreMsgFromDB(msgId, pageSize);
		} catch (Exception e1) {
			view.showEmpty();
			return;
		}
		// A page shorter than pageSize clears hasMore. Example: pageSize 20 returning 12 messages
		// still calls showUnread but clears hasMore, while 0 messages only clears hasMore.
		if (messages.size() > 0) {
			view.showUnread(currentCount - 1);
			if (messages.size() != pageSize) {
				hasMore = false;
			} 
		} else {
			hasMore = false;
		}
		// Every path through this method ends in showEmpty, including a successful load.
		view.showEmpty();
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
	/**
	 * 发送消息
	 */
	public void sendMessage2(EMMessage message) {
		// A null message is ignored. Otherwise CP_chat and matching_chat are both false before
		// loadGroupChat stores cpMessage; after that, CP_chat is true when room_id is positive and
		// matching_chat copies is_show_cp_notice.
		if (message != null) {
			if (cpMessage == null) {
				message.setAttribute("CP_chat", false);
				message.setAttribute("matching_chat", false);		
			} else {
				message.setAttribute("CP_chat", cpMessage.getRoom_id() > 0);
				message.setAttribute(
						"matching_chat",
						cpMessage.isIs_show_cp_notice());
			}
			EMClient.getInstance().chatManager().sendMessage(message);
			EMClient.getInstance().chatManager().saveMessage(message);
			view.hideLoading();
		}
	}



	protected void sendImageMessage(String imagePath) {
		// false makes Hyphenate send a compressed image instead of the original file.
		boolean sendOriginalImage= false;
		EMMessage message = EMMessage.createImageSendMessage(imagePath,sendOriginalImage,conversationId);
		sendMessage2(message);
	}
	/**
	 * Sent through the server rather than Hyphenate, and shown with showMessageFrom only when the
	 * reply has error 0. Unlike sendGift and sendGame, a non-numeric toUserId is only logged and
	 * the message is still sent.
	 */
	public void sendEmoji(final String contentType, EmojiB emoji){
		final ChatMessageP message=new ChatMessageP();
		message.setContent_type(contentType);
		if (view.getChatForm()!=null){
			try {
				message.setUser_id(Integer.parseInt(view.getChatForm().toUserId));
			}catch (NumberFormatException e){
				LogUtil.debug("XX",""+e.toString());
			}
		}
		message.setEmojiB(emoji);
		// The text form is the emoji name in square brackets, so an emoji named smile becomes
		// "[smile]".
		message.setContent("[" + emoji.getName() + "]");
		if (message != null) {
			controller.sendChatMessage(message,new DataCallback() {
				@Override
				public void dataCallback(Object object) {
					onResult((GeneralResultP)object);
				}
				public void onResult(GeneralResultP result) {
					view.requestDataFinish();
					if (!checkResult(result,true)) {
						return;
					}
					if(result.getError()==0){
						view.showMessageFrom(contentType,message);
					}else{
						view.showToast(result.getError_reason());
					}
				}
			});
		}
	}
	/**
	 * 发送礼物
	 * @param context
	 * @param gift
	 */
	public void sendGift(final Context context, final GiftB gift){
		// Returns without sending when toUserId is not a number. On error code -2, the Context
		// opens ConfirmDialog with the gift's pay type and the reply's pay URL; other errors show
		// their reason.
		final ChatMessageP message=new ChatMessageP();
		message.setContent_type("goods/gift");
		if (view.getChatForm()!=null){
			try {
				message.setUser_id(Integer.parseInt(view.getChatForm().toUserId));
			}catch (NumberFormatException e){
				LogUtil.debug("XX",""+e.toString());
				return;
			}
		}
		message.setGiftB(gift);
		message.setContent("[" + gift.getName() + "]");
		if (message != null) {
			// Sends gift.getGive_count() items of the gift to the user id parsed above, paid as a
			// chat gift.
			controller.sendGift(gift.getId(),gift.getGive_count(),message.getUser_id(),"chat",new DataCallback() {
				@Override
				public void dataCallback(Object object) {
					onResult((GiftBackP)object);
				}
				public void onResult(GiftBackP result) {
					view.requestDataFinish();
					if (!checkResult(result,true)) {
						return;
					}
					if(result.getError()==0){
						view.showGiftBack(result, gift);
					}else{
						if (result.getError_code()==-2) {
							ConfirmDialog.getInstance().show(context, gift.getPay_type(),result.getPay_url());
						}else {
							view.showToast(result.getError_reason());
						}
					}
				}
			});
		}
	}
	/**
	 * 发送约玩
	 * @param context
	 * @param game
	 */
	public void sendGame(Context context, final GamesB game) {
		final ChatMessageP message = new ChatMessageP();
		message.setContent_type("game");
		if (view.getChatForm() != null) {
			try {
				message.setUser_id(Integer.parseInt(view.getChatForm().toUserId));
			} catch (NumberFormatException e) {
				LogUtil.debug("XX", "" + e.toString());
				return;
			}
		}
		message.setGamesB(game);
		// The card text is "[约玩] " followed by the game name, and the card reaches the chat only
		// through showChatMessage after the server accepts the invite.
		message.setContent("[约玩] " + game.getName());
		controller.sendGame(String.valueOf(game.getId()),view.getChatForm().toUserId,new DataCallback() {

			@Override
			public void dataCallback(Object object) {
				onResult((GeneralResultP)object);
				
			}
			public void onResult(GeneralResultP result) {
				if (!checkResult(result,true)) {
					return;
				}
				if(result.getError()==0){
					view.showChatMessage(message);
				}else{
					view.showToast(result.getError_reason());
				}
			}
		});
	}

	/**
	 * Sends userId as the first id and the chat form's toUserId as the second; the reply is not
	 * used.
	 */
	public void sendAction(String userId, String action) {
		controller.sendAction(userId,view.getChatForm().toUserId,action,new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onResult((GeneralResultP)object);
			}
		public void onResult(GeneralResultP result) {
				
			}
		});
	}

	/**
	 * Builds a local game-picker message and hands it straight to updateChatMessage with no server
	 * request. A non-numeric toUserId drops it.
	 */
	public void sendGameList(final List<MatchGameB.GamesBean> list) {
		final ChatMessageP message = new ChatMessageP();
		message.setContent_type("game");
		if (view.getChatForm() != null) {
			try {
				message.setUser_id(Integer.parseInt(view.getChatForm().toUserId));
			} catch (NumberFormatException e) {
				LogUtil.debug("XX", "" + e.toString());
				return;
			}
		}
		message.setGameList(list);
		message.setContent("选个小游戏和TA一起玩吧！");
		view.updateChatMessage(message);
	}
	/**
	 * 自定义消息发送
	 * @param contentType
	 * @param content
	 * @param fromPage
	 */
	public void sendCustomMessage(final String contentType, String content,String fromPage){
		final ChatMessageP message=new ChatMessageP();
		message.setContent_type(contentType);
		if (view.getChatForm()!=null){
			try {
				message.setUser_id(Integer.parseInt(view.getChatForm().toUserId));
			}catch (NumberFormatException e){
				LogUtil.debug("XX",""+e.toString());
			}
		}
		// Empty content or fromPage leaves that field unset; fromPage is carried in the message's
		// file field.
		if (!TextUtils.isEmpty(content)) {
			message.setContent(content);
		}
		if (!TextUtils.isEmpty(fromPage)) {
			message.setFile(fromPage);
		}
		if (message != null) {
			// setSendCallback must run first so sendCallback wraps this message. A later send
			// replaces the field, but each request keeps the callback object it was given.
			setSendCallback(contentType, message);
			controller.sendChatMessage(message, sendCallback);
		}
	}

	private void setSendCallback(final String contentType, final ChatMessageP message) {
		sendCallback = new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onResult((GeneralResultP)object);
			}
			public void onResult(GeneralResultP result) {
				if (!checkResult(result,false)) {
					return;
				}
				// Failures go to requestDataFail rather than a toast; a success shows the message
				// with its content type.
				if(result.isErrorNone()){
					view.showMessageFrom(contentType,message);
				}else{
					view.requestDataFail(result.getError_reason());
				}
			}
		};
	}
	public void loadGroupChat(String groupId) {
		controller.getGroupChat(groupId,new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onResult((GroupChatP)object);
			}
		
			
			public void onResult(GroupChatP result) {
				view.requestDataFinish();
				if (!checkResult(result,true)) {
					return;
				}
				if(result.getError()==0){
					// Kept for sendMessage2, which derives the CP_chat and matching_chat
					// attributes of each later message from it.
					cpMessage=result.getCp_messages();
					view.showGroupChat(result);
				}else{
					view.showToast(result.getError_reason());
				}
			}
		});
	}
	/**
	 * One callback is shared by every loadEmojiList call. A successful reply with an empty image
	 * list shows nothing.
	 */
	private DataCallback<EmojiP> emojiCallback=new DataCallback() {
		@Override
		 public void dataCallback(Object object) {
			 onResult((EmojiP)object);
		 }
		 public void onResult(EmojiP result) {
			 if (!checkResult(result,false)) {
				 return;
			 }
			 if(result.isErrorNone()){
				 if (result.getEmoticon_images().size()>0){
					 view.showEmojis(result.getEmoticon_images());
				 }
			 }
		 }
	 };
	public void loadEmojiList() {
		// Requests the group_chat emoji set, while the call screen's requestGifts asks for the
		// chat set.
		controller.getEmojiList("group_chat",emojiCallback);
	}
	
	public void loadGiftInfo(int goodsId){
		// The previous giftInfo is passed back into the query, and each successful reply replaces
		// it before being shown.
		controller.queryGiftInfo(1,goodsId,"","chat",giftInfo,new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onResult((GiftInfoP)object);
			}

			public void onResult(GiftInfoP result) {
				if (!checkResult(result,false)) {
					return;
				}
				if(result.isErrorNone()){
					giftInfo=result;
					view.showGiftInfo(giftInfo);
				}else{
					view.showToast(result.getError_reason());
				}
			}
		});
	}
	public void loadGames() {
		controller.queryGames(1000,games,new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onResult((GamesP)object);
			}
		
			public void onResult(GamesP result) {
				if (!checkResult(result,false)) {
					return;
				}
				if(result.isErrorNone()){

					// The first successful reply becomes the cache, and later ones have their
					// games appended to it, so showGames gets the accumulated list. The cache is
					// also passed into each query.
					if (games==null) {
						games=result;
					}else {
						games.getGames().addAll(result.getGames());
					}
					view.showGames(games);
				}else{
					view.showToast(result.getError_reason());
				}
			}
		});
	}
	
	/**
	 * Invite, accept, reject and cancel follow one pattern. Loading starts before the request and
	 * ends first thing in the reply. A success is stored in game and returned with the caller's
	 * type and holder so the view can redraw that card: showGame here, updateGame for accept, and
	 * endGame for reject and cancel.
	 */
	public void inviteToGame(int gameId, String toUserId, final String gameType,final ChatMessageAdapter.GameHolder holder) {
	    view.startRequestData();
		controller.inviteGame(gameId,toUserId,gameType,new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onResult((GameP)object);
			}

			public void onResult(GameP result) {
			    view.requestDataFinish();
				if (!checkResult(result,false)) {
					return;
				}
				if(result.isErrorNone()){
					game=result;
					view.showGame(gameType,game,holder);
				}else{
					view.showToast(result.getError_reason());
				}
			}
		});
		}
	public void acceptGame(int gameId, String fromUserId, final String type,final ChatMessageAdapter.GameHolder holder) {
		view.startRequestData();
		controller.acceptGame(gameId,fromUserId,type,new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onResult((GameP)object);
			}
		
			public void onResult(GameP result) {
			    view.requestDataFinish();
				if (!checkResult(result,false)) {
					return;
				}
				if(result.isErrorNone()){
					game=result;
					view.updateGame(type,game,holder);
				}else{
					view.showToast(result.getError_reason());
				}
			}
		});
		}
	public void rejectGame(int gameId, String fromUserId, final String type,final ChatMessageAdapter.GameHolder holder) {
		view.startRequestData();
		controller.rejectGame(gameId,fromUserId,type,new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onResult((GameP)object);
			}
		
			public void onResult(GameP result) {
			    view.requestDataFinish();
				if (!checkResult(result,false)) {
					return;
				}
				if(result.isErrorNone()){
					game=result;
					view.endGame(type,game,holder);
				}else{
					view.showToast(result.getError_reason());
				}
			}
		});
		}
	/**
	 * 取消自己发出、对方还没回应的约玩；type 是这张约玩卡片的消息 id
	 */
	public void cancelGame(int gameId, String toUserId, final String type,final ChatMessageAdapter.GameHolder holder) {
		view.startRequestData();
		controller.cancelGame(gameId,toUserId,type,new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onResult((GameP)object);
			}

			public void onResult(GameP result) {
				view.requestDataFinish();
				if (!checkSuccess(result,false)) {
					return;
				}
				// A cancelled card is stored and drawn like an ended one ("约玩已取消").
				if(result.isErrorNone()){
					game=result;
					view.endGame(type,game,holder);
				}else{
					view.showToast(result.getError_reason());
				}
			}
		});
	}
	/**
	 * 离开单聊：gameIds 是还没有回应的约玩消息 id，逗号分隔，服务器把这些约玩作废并告诉对方
	 */
	public void leaveChat(String toUserId, String gameIds) {
		// Sent while the screen closes, so a failure is only logged and nothing reaches the view.
		controller.leaveChat(toUserId,gameIds,new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onResult((GeneralResultP)object);
			}

			public void onResult(GeneralResultP result) {
				if (result != null && !result.isErrorNone()) {
					LogUtil.debug("XX", "leaveChat:" + result.getError_reason());
				}
			}
		});
	}
	public void sendOrderConfirm(final int amount, String token,final Context context) {
		view.startRequestData();
		controller.confirmOrder(String.valueOf(amount),token,new DataCallback() {

			@Override
			public void dataCallback(Object object) {
				onResult((GeneralResultP)object);
			}
	

			public void onResult(GeneralResultP result) {
				view.requestDataFinish();
				if (!checkResult(result,false)) {
					return;
				}
				// Error code -1 shows the reason. A success sends the Agora friend message and
				// calls onFollowSuccess.
				if(result.getError_code()==-1){
					view.showToast(result.getError_reason());
				}else if(result.isErrorNone()){
					view.requestDataFinish();
					sendFriendRequest(amount+"",context);
					view.onFollowSuccess();
					
				}
			}
		});
	}
	public void handleCallRequest(final int callId,final Context context) {
		view.startRequestData();
		controller.acceptCall(callId,new DataCallback() {

			@Override
			public void dataCallback(Object object) {
				onResult((GeneralResultP)object);
			}
	
		
			public void onResult(GeneralResultP result) {
				view.requestDataFinish();
				if (!checkResult(result,false)) {
					return;
				}
				// On success the follow bar is hidden, then a friend message goes out over Agora
				// with callId as the target.
				if(result.isErrorNone()){
					view.hideFollowBar();	
					sendFriendRequest(callId+"",context);
					}else{
						view.requestDataFail(result.getError_reason());
				
				}	
			}
		});
	}
	public void cancelCall(int callId) {
		view.startRequestData();
		controller.followUser(callId,new DataCallback() {

			@Override
			public void dataCallback(Object object) {
				onResult((GeneralResultP)object);
			}
		
			public void onResult(GeneralResultP result) {
				view.requestDataFinish();
				if (!checkResult(result,false)) {
					return;
				}
				if(result.getError_code()==-1){
					view.showToast(result.getError_reason());
				}else if(result.isErrorNone()){
					if (!TextUtils.isEmpty(result.getError_reason())) {
						view.showToast(result.getError_reason());
					}
					view.requestDataFinish();
					view.onFollowSuccess();
					
				}
			}
		});

	}
	public void submitFeedback(String callId, String serviceStatus) {
		controller.submitFeedback(String.valueOf(callId),serviceStatus,new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onResult((GeneralResultP)object);
			}
	
			public void onResult(GeneralResultP result) {
				
			}
		});
	}

	/**
	 * 通过Agora向对方发送friend消息
	*/
	public void sendFriendRequest(String targetId,Context context) {
		// Builds an AgroaMsg with action friend and the current user's id from UserManager. It
		// serialises the message with Gson and sends the JSON to targetId as an Agora instant
		// message, with no reply awaited.
		AgroaMsg msg=new AgroaMsg();
		msg.action="friend";
		msg. user_id=controller.getCurrentUser().getId();
    	String content = new Gson().toJson(msg);
    	AgoraHelper.getInstance(context).sendInstantMessage(targetId, content);
	}

	public void requestWithCallback(String url,DataCallback<GeneralResultP> callback) {	
		// Passes the caller's callback through unchanged, so only that callback handles the reply.
		controller.requestData(url, callback);
	}
	/**
	 * 处理达人订单，并记录拒绝/同意状态
	*/
	public void handleTalentResult(final CallInfoForm form, final String id, final ChatRecordStore store) {
		controller.handleTalentOrder("" + form.talent_order_history_id, new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onResult((GeneralResultP)object);
			}

			public void onResult(GeneralResultP result) {
				view.requestDataFinish();
				if (!checkResult(result,true)) {
					return;
				}
				if (result.getError() == 0) {
					store.save("talent_refuse",id);
					store.save("talent_agree",id);
					view.showToast(result.getError_reason());
					view.onCallInfoFailed(form);
				}else{
					view.showToast(result.getError_reason());
				}
			}
		});
	}
	/**
	 * 请求视频通话
	*/
	public void startVideoCall(final int callType, final int id, int gameMode,final CallInfoForm callInfo,final EMMessage message) {
		UserManager.getInstance().startCall(callType,id,gameMode,new DataCallback() {

			@Override
			public void dataCallback(Object object) {
				onResult((VoiceCallP)object);
				
			}
			public void onResult(VoiceCallP result) {
				view.requestDataFinish();
				if (!checkResult(result,true)) {
					return;
				}
				if (result.getError() == 0) {
					// callInfo is filled in place, so the caller's form carries the channel name,
					// call number, both channel keys, call id, the current user's avatar and
					// nickname, and the chat message id when a message was given.
					callInfo.videoCallP=result;
					callInfo.chanle_name = result.channel_name;
					callInfo.call_no = result.call_no;
					callInfo.sender_channel_key = result.sender_channel_key;
					callInfo.receiver_channel_key = result.receiver_channel_key;
					callInfo.sessionId = result.id;
					callInfo.from_avatar = getUserInfo().getAvatar_small_url();
					callInfo.from_nickname = getUserInfo().getNickname();
					callInfo.videoCallP = result;
					if(message!=null)
						callInfo.setMsgId(message.getMsgId());
					view.onCallInfoUpdated(callInfo);
				}else{
					view.showToast(result.getError_reason());
				}

			}
		});
	}
	/**
	 * 请求语音通话
	*/
	public void startVoiceCall(final int callType, final int userId, final CallInfoForm form) {
		UserManager.getInstance().startCall(0, callType, userId, new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onResult((VoiceCallP)object);
				
			}
			public void onResult(VoiceCallP result) {
				view.requestDataFinish();
				if (!checkResult(result,true)) {
					return;
				}
				if (result.getError() == 0) {
					// need_pay 1 leaves the form untouched and instead saves the target's anchor
					// detail with the media state set from callType == 1. Any other value stores
					// the call id and reply in the form and passes it to onCallInfoUpdated.
					if (result.need_pay==1) {
						updateMediaState(userId + "",callType==1);
					}else{
						form.sessionId = result.id;
						form.videoCallP = result;
						view.onCallInfoUpdated(form);
					}
				}else{
					view.showToast(result.getError_reason());
				}
				
			}
		});
	}
	public void updateMediaState(String targetId, final boolean mediaOn) {
		controller.getAnchorDetail(targetId,new DataCallback() {

			@Override
			public void dataCallback(Object object) {
				onResult((AnchorDetailP)object);
				
			}
	
			public void onResult(AnchorDetailP result) {
				view.requestDataFinish();
				if (!checkResult(result,true)) {
					return;
				}
				if (result.getError()== 0) {
					// The fetched detail is saved with mediaOn applied through
					// AppController.getDefault(); an error shows its reason instead.
					result.setMediaState(mediaOn);
					AppController.getDefault().saveAnchorDetail(result);
				}else{
					view.showToast(result.getError_reason());
				}
			}
		});

	}
}

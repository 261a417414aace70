/*
 * Backs a chat list with a list of LiveSeatB messages, all drawn from one row layout and styled by
 * message type. addMessage and addMessages append to the list passed in and refresh the view.
 * getView first calls one style method chosen by getMsgType. It then fills in the nickname, text,
 * segment icon and medals, and wires a nickname click and a long-press copy to the
 * ChatActionCallback. The steps after the style call settle the final text and visibility, so a
 * style method's settings can be overridden there. Rows are recycled except for type 2.
 */
package com.app.yuewangame.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.image.ImageLoader;
import com.app.model.RuntimeData;
import com.app.model.protocol.bean.LiveSeatB;
import com.app.yuewangame.view.ChatActionCallback;
import com.helper.ImageListHelper;
import com.yougeng.main.R;

import java.lang.reflect.Field;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so adding, trimming and clearing here also change the
     * caller's list.
     */
    private List<LiveSeatB> messages;
    private ChatActionCallback callback;
    /**
     * context and imageLoader are set only by the four-argument constructor, and getView passes
     * both on when a message has medals.
     */
    private Context context;
    private ImageLoader imageLoader;
    public ChatMessageAdapter(List<LiveSeatB> messages, ChatActionCallback callback, ImageLoader imageLoader, Context context) {
        this.messages = messages;
        this.callback = callback;
        this.context = context;
        this.imageLoader = imageLoader;
    }
    public void addMessage(LiveSeatB message) {
        // Once over 500 entries, only the entries from index 200 on are kept. For example, 501
        // becomes 301, plus the new one. The oldest 200 entries are removed from the same list
        // in place.
        if (messages.size() > 500) {
            messages.subList(0, 200).clear();
        }
        messages.add(message);
        notifyDataSetChanged();
    }

    public List<LiveSeatB> getMessages() {
        return messages;
    }

    /**
     * Leaves context and imageLoader unset (null), unlike the four-argument constructor.
     */
    public ChatMessageAdapter(List<LiveSeatB> messages, ChatActionCallback callback) {
        this.messages = messages;
        this.callback = callback;
    }

    /**
     * Appends without the 500-entry trim that addMessage applies, so the list can grow past 500
     * through this path.
     */
    public void addMessages(List<LiveSeatB> messages) {
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * Unlike the add methods, this does not call notifyDataSetChanged.
     */
    public void clearMessages() {
        this.messages.clear();
    }

    @Override
    public int getCount() {
        return messages.size() == 0 ? 0 : messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final LiveSeatB message = (LiveSeatB) getItem(position);
        MessageViewHolder viewHolder;
        // game result messages (type 2) always get a freshly inflated view
        if (convertView == null || message.getMsgType() == 2) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_live_topic_msg, viewGroup, false);

            // The holder keeps the six child views found once per inflated row and is stored as
            // the row's tag, so recycled rows skip findViewById.
            viewHolder = new MessageViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_username);
            viewHolder.contentView = (TextView) convertView.findViewById(com.app.hx.R.id.tv_content);
            viewHolder.resultLayout = (LinearLayout) convertView.findViewById(R.id.view_result);
            viewHolder.medalView =  (ImageView) convertView.findViewById(R.id.img_medal);
            viewHolder.segmentView = (ImageView) convertView.findViewById(R.id.img_segment);
            viewHolder.medalLayout = (LinearLayout) convertView.findViewById(R.id.ll_medal);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) convertView.getTag();
        }
        // Types 1, 3, 4 and 5 and type 2 each have their own style; any other value, for example
        // 0, falls to the default style.
        if (message.getMsgType() == 2) {
            setGameResultStyle(message, viewHolder);
        } else if (message.getMsgType() == 1) {
            setEnterRoomStyle(message, viewHolder);
        } else if (message.getMsgType() == 3) {
            setNoticeStyle(message, viewHolder);
        } else if (message.getMsgType() == 4) {
            setBroadcastStyle(message, viewHolder);
        } else if (message.getMsgType() == 5) {
            setSilencedStyle(message, viewHolder);
        } else {
            setDefaultStyle(message, viewHolder);
        }

        // Runs after the style step, so types 3 and 4 show the nickname again when the message has
        // one. Type 5 stays blank because setSilencedStyle emptied the message's own nickname. An
        // empty nickname leaves the name view as it was.
        if (!TextUtils.isEmpty(message.getNickname())) {
            viewHolder.nameView.setText(message.getNickname());
        }

        // Type 2 is skipped because setGameResultStyle cleared and hid the content view.
        if (message.getLiveMsg() != null && !TextUtils.isEmpty(message.getLiveMsg())
                && message.getMsgType() != 2) {
            viewHolder.contentView.setText(message.getLiveMsg());
        }

        // A recycled convertView may have been bound to a type 2 message, with its text hidden and
        // its result layout shown; this restores both for every other type.
        if (message.getMsgType() != 2) {
            viewHolder.contentView.setVisibility(View.VISIBLE);
            viewHolder.resultLayout.setVisibility(View.GONE);
        }

        // The segment string is turned into a drawable id by field name through getDrawableId, so
        // an unknown name shows that method's fallback drawable.
        if (!TextUtils.isEmpty(message.getSegment())){
            viewHolder.segmentView.setImageDrawable(viewGroup.getContext().getResources().getDrawable(getDrawableId(message.getSegment())));
            viewHolder.segmentView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.segmentView.setVisibility(View.GONE);
        }
        // A medal URL list takes precedence over the single medal URL. With neither, both the
        // medal layout and the single medal image are hidden.
        if(message.getMedal_image_urls()!=null&&message.getMedal_image_urls().size()>0){
            viewHolder.medalLayout.setVisibility(View.VISIBLE);
            ImageListHelper.showSmallImages(context,viewHolder.medalLayout,message.getMedal_image_urls(),imageLoader);
        }else {
            viewHolder.medalLayout.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(message.getMedal_image_url())){
                viewHolder.medalLayout.setVisibility(View.VISIBLE);
                viewHolder.medalView.setVisibility(View.VISIBLE);
                imageLoader.displayImage(message.getMedal_image_url(),viewHolder.medalView);
            }else{
                viewHolder.medalView.setVisibility(View.GONE);
            }
        }
        // Listeners are rebuilt on every bind so each one captures the current message, not the
        // one a recycled row showed first.
        viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onNicknameClick(message);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only type 0 messages with a user id above 0 and non-null text are copied.
                // Returning false leaves the long click unconsumed.
                if ((message.getMsgType() == 0) && (message.getUser_id() > 0) && message.getLiveMsg() != null){
                    ClipboardManager cmb = (ClipboardManager) RuntimeData.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(message.getLiveMsg());
                    callback.showToast("复制成功");
                }
                return false;
            }
        });
        return convertView;
    }

    /**
     * Looks up a public static int field with this name on the drawable R class by reflection. Any
     * failure, such as no field of that name, prints the stack trace and returns a fixed fallback
     * drawable id. Static fields ignore the instance passed to Field.get.
     */
    public int getDrawableId(String name){
        com.app.yy.yuewangame.R.drawable r = new com.app.yy.yuewangame.R.drawable();
        try {
            Field getId = com.app.yy.yuewangame.R.drawable.class.getField(name);
            int id = (Integer) getId.get(r);
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return com.app.hx.R.drawable.abc_btn_switch_to_on_mtrl_00001;
    }

    private void setDefaultStyle(LiveSeatB message, MessageViewHolder viewHolder) {
        viewHolder.contentView.setTextColor(0xFFFFFFFF);

        // User ids of 1 or below get an opaque name color. Higher ids get a single-line name in
        // white with alpha 0x88.
        if (message.getUser_id() <= 1) {
            viewHolder.nameView.setGravity(Gravity.TOP);
            viewHolder.nameView.setTextColor(0xFFF45189);
        } else {
            viewHolder.nameView.setGravity(Gravity.TOP);
            viewHolder.nameView.setMaxLines(1);
            viewHolder.nameView.setTextColor(0x88FFFFFF);
        }
    }

    private void setNoticeStyle(LiveSeatB message, MessageViewHolder viewHolder) {
        viewHolder.contentView.setTextColor(0xFFF1C762);
        viewHolder.nameView.setText("");
    }

    /**
     * Changes the message itself, so the blank nickname holds through the later nickname step in
     * getView and through any rebind.
     */
    private void setSilencedStyle(LiveSeatB message, MessageViewHolder viewHolder) {
        message.setNickname("");
        viewHolder.contentView.setTextColor(0xFFFF7470);
        viewHolder.nameView.setText("");
    }

    private void setBroadcastStyle(LiveSeatB message, MessageViewHolder viewHolder) {
        viewHolder.contentView.setTextColor(0xFFC976E2);
        viewHolder.nameView.setText("");
    }

    private void setEnterRoomStyle(LiveSeatB message, MessageViewHolder viewHolder) {
        viewHolder.contentView.setTextColor(0xFFFFFFFF);
        // The color is read from RuntimeData's context resources, not from the row's context.
        viewHolder.nameView.setTextColor(RuntimeData.getInstance().getContext().getResources().getColor(R.color.color_enter_room_name));
    }

    /**
     * Each value in getGameResult is used as a drawable resource id for the child ImageView at the
     * same index in resultLayout. The layout therefore needs at least as many ImageView children
     * as there are results.
     */
    private void setGameResultStyle(LiveSeatB message, MessageViewHolder viewHolder) {
        viewHolder.nameView.setTextColor(0xFF8D8C91);
        viewHolder.contentView.setVisibility(View.GONE);
        viewHolder.contentView.setText("");
        viewHolder.contentView.setTextColor(0xFFFFFFFF);
        viewHolder.resultLayout.setVisibility(View.VISIBLE);

        if (message.getGameResult() != null && message.getGameResult().length > 0) {
            int[] results = message.getGameResult();
            for (int i = 0; i < results.length; i++ ) {
                final SpannableString ss = new SpannableString("res");
                Bitmap b = BitmapFactory.decodeResource(RuntimeData.getInstance().getContext().getResources(), results[i]);
                int scale = 80;
                b = Bitmap.createScaledBitmap(b, scale, scale, true);
                //然后创建一个这个的图标
                ImageSpan it = new ImageSpan(RuntimeData.getInstance().getContext(), b);
                ss.setSpan(it, 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ImageView v =(ImageView) viewHolder.resultLayout.getChildAt(i);
                v.setImageResource(results[i]);
            }
        }
    }

    class MessageViewHolder {
        private TextView nameView;
        private TextView contentView;
        private LinearLayout resultLayout;
        private ImageView medalView;
        private ImageView segmentView;
        private LinearLayout medalLayout;
    }
}

/*
 * Binds a caller-supplied list of emoji to views, each with an image and a name, and reports taps
 * to EmojiClickListener with the position and the item. The list is held by reference, so the
 * count and content follow whatever that list holds when the view refreshes.
 */
package com.app.yuewangame.chatMessage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.presenter.ImageLoader;
import com.app.model.ViewHolder;
import com.app.model.protocol.bean.EmojiB;
import com.app.yuewangame.chatMessage.emoji.EmojiClickListener;
import com.app.yy.message.R;

import java.util.List;

public class EmojiAdapter extends BaseAdapter {
    private Context context;
    private List<EmojiB> emojis;
    private ImageLoader imageLoader;
    EmojiClickListener listener;
    public EmojiAdapter(Context context, List<EmojiB> emojis,EmojiClickListener listener) {
        this.context = context;
        this.emojis = emojis;
        this.listener=listener;
        this.imageLoader=new ImageLoader(0);
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    @Override
    public Object getItem(int i) {
        // Position lookups are not supported, because getItem returns null and getItemId 0, so
        // callers get the item from the click listener.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_chat_emoji, null);
        }
        ImageView image = (ImageView) ViewHolder.get(view, R.id.img_emoji_avatar);
        TextView name= (TextView) ViewHolder.get(view,R.id.txt_emoji_name);
        final EmojiB emoji=emojis.get(position);
        // An empty URL clears the image so that a recycled view does not keep the previous emoji's
        // picture.
        if (!TextUtils.isEmpty(emoji.getImage_url())){
            imageLoader.loadImage(emoji.getImage_url(),image);
        } else {
            image.setImageDrawable(null);
        }
        // The name is set to empty text for the same reason, so recycled views never show an old
        // name.
        if (!TextUtils.isEmpty(emoji.getName())){
            name.setText(emoji.getName());
        } else {
            name.setText("");
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the final position and emoji captured for this bind.
                listener.onEmojiClick(position,emoji);
            }
        });
        return view;
    }
}

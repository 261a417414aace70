/*
 * Supplies the cells for a list or grid of emoji entries. Each cell shows an entry's image and
 * name from the list passed to the constructor. Tapping a cell passes its position and entry to
 * the click listener given at construction. The list is kept by reference, so its current size and
 * contents decide what is drawn.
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

import com.app.image.ImageLoader;
import com.app.model.ViewHolder;
import com.app.model.protocol.bean.EmojiB;
import com.app.yuewangame.chatMessage.emoji.EmojiClickListener;
import com.app.yy.message.R;

import java.util.List;

public class EmojiAdapter2 extends BaseAdapter {
    private List<EmojiB> emojis;
    private Context context;
    EmojiClickListener listener;
    private ImageLoader imageLoader;

    public EmojiAdapter2(Context context, List<EmojiB> data, EmojiClickListener listener) {
        this.context = context;
        this.emojis = data;
        this.listener = listener;
        imageLoader = new ImageLoader(0);
    }

    @Override
    public int getCount() {
        // The list is read on every call, so it must be non-null from construction onward, and
        // items added to it later count at once.
        return emojis.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A view is inflated only when none is handed in for reuse. A reused view keeps whatever
        // the last entry set, so every field below must be set again for each position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_room_emoji, null);
        }
        ImageView img = ViewHolder.get(convertView, R.id.img_emoji_avatar);
        TextView name = ViewHolder.get(convertView,
                R.id.txt_emoji_name);
        final EmojiB em = emojis.get(position);
        // The image and the name are each set when non-empty and cleared otherwise.
        if (!TextUtils.isEmpty(em.getImage_url())) {
            imageLoader.loadImage(em.getImage_url(), img);
        } else {
            img.setImageDrawable(null);
        }
        if (!TextUtils.isEmpty(em.getName())) {
            name.setText(em.getName());
        } else {
            name.setText("");
        }
        // A new listener is attached on every bind and captures this position and entry, so a
        // reused view never reports the entry it showed before.
        convertView.setOnClickListener(new div_men_click(position, em));
        return convertView;
    }

    /**
     * Keeps the position and entry it was built with. The click passes both unchanged to the
     * adapter's listener.
     */
    class div_men_click implements View.OnClickListener {
        int id;
        EmojiB men;

        div_men_click(int id, EmojiB men) {
            this.id = id;
            this.men = men;
        }

        @Override
        public void onClick(View v) {
            listener.onEmojiClick(id, men);
        }
    }
}

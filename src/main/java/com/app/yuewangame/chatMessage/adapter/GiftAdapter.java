/*
 * Binds a list of gifts to picker views, each with an image, a name, a price, and a currency icon.
 * isGold picks the icon and pay_type picks the price color. Style 1 switches a row to a white name
 * on a transparent background. getItem and getItemId return null and 0, so a tap reaches callers
 * only through GiftClickListener, which gets the position, the row's background view and the gift.
 */
package com.app.yuewangame.chatMessage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.presenter.ImageLoader;
import com.app.model.ViewHolder;
import com.app.model.protocol.bean.GiftB;
import com.app.utils.CommonUtils;
import com.app.yuewangame.chatMessage.emoji.GiftClickListener;
import com.app.yy.message.R;

import java.util.List;

public class GiftAdapter extends BaseAdapter {
    private Context context;
    private List<GiftB> gifts;
    private ImageLoader imageLoader;
    /**
     * Only the value 1 changes the look; any other value keeps the layout's own name color and
     * background.
     */
    private int style=0;
    GiftClickListener listener;
    public GiftAdapter(Context context, List<GiftB> gifts, GiftClickListener listener,int style) {
        this.context = context;
        this.gifts = gifts;
        this.style=style;
        this.listener=listener;
        this.imageLoader=new ImageLoader(0);
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_chat_gift, null);
        }
        ImageView image = (ImageView) ViewHolder.get(view, R.id.img_emoji_avatar);
        TextView name= (TextView) ViewHolder.get(view,R.id.txt_emoji_name);
        TextView price=(TextView) ViewHolder.get(view,R.id.tv_gift_price);
        View coin_iv = ViewHolder.get(view, R.id.iv_gold_icon);
        final View back=(View)ViewHolder.get(view,R.id.v_back);
        final GiftB gift=gifts.get(position);

        // The coin or diamond icon follows isGold, which is separate from the pay_type string used
        // below for the price color.
        if(gift.isGold()){
            coin_iv.setBackgroundResource(R.drawable.img_gold_icon);
        }else{
            coin_iv.setBackgroundResource(R.drawable.img_diamond_icon);
        }

        price.setText(String.valueOf(gift.getAmount()));
        // A pay_type of "gold" colors the price amber and any other non-empty value colors it
        // blue. An empty pay_type leaves whatever color the view already had.
        if(!CommonUtils.isEmpty(gift.getPay_type())){
            if (gift.getPay_type().equals("gold")){
                price.setTextColor(Color.parseColor("#FFBC26"));
            }else{
                price.setTextColor(Color.parseColor("#2D8AFB"));
            }
        }
        // Gifts without an image URL are hidden, but they still count toward getCount.
        if (!TextUtils.isEmpty(gift.getImage_url())){
            view.setVisibility(View.VISIBLE);
            imageLoader.loadImage(gift.getImage_url(),image);
        }else{
            view.setVisibility(View.GONE);
        }

        // The name is set only when non-empty, so otherwise the view keeps the text it already
        // had.
        if (!TextUtils.isEmpty(gift.getName())){
            name.setText(gift.getName());
        }
        // Because style is fixed for the adapter, every row gets the same colors and recycled
        // views stay consistent.
        if(style == 1){
            name.setTextColor(Color.WHITE);
            back.setBackgroundColor(Color.TRANSPARENT);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The background view is passed along with the gift, so the listener can change
                // the tapped row's backdrop.
                listener.onGiftClick(position,back,gift);
            }
        });
        return view;
    }
}

/*
 * Shows GiftB items as shop rows with an image, a name, a validity in days, an amount and an
 * action button. Clicks on the row and on the button both go to an optional GiftClickListener
 * together with the gift's pay type. mode picks the button label: 0 chooses between two labels by
 * the gift's buy status, and any other value uses one fixed label. updateGifts replaces the
 * contents of the list given to the constructor and refreshes the view.
 */
package com.app.yuewangame.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hx.R;
import com.app.image.ImageLoader;
import com.app.model.protocol.GiftInfoP;
import com.app.model.protocol.bean.GiftB;
import com.app.yuewangame.presenter.GiftActionHandler;

import java.util.List;

public class GiftShopAdapter extends BaseAdapter {
    Context context;
    List<GiftB> gifts;
    GiftActionHandler actionHandler;
    int pageIndex;
    GiftClickListener clickListener;
    ImageLoader imageLoader;
    /**
     * With 0 the label follows isBuy_status; with any other value every row shows the same label.
     */
    int mode;

    public GiftShopAdapter(Context context, GiftActionHandler actionHandler, List<GiftB> gifts,int mode) {
        super();
        this.context = context;
        this.actionHandler = actionHandler;
        // Each adapter gets its own ImageLoader with a round default drawable. Each displayImage
        // call in getView also passes its own placeholder.
        this.imageLoader = new ImageLoader(R.drawable.avatar_default_round);
        this.gifts = gifts;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return  (gifts!=null)? gifts.size():0;
    }

    @Override
    public Object getItem(int arg0) {
        // Items are not exposed through getItem; the click listener receives the GiftB directly.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GiftB gift = gifts.get(position);
        GiftViewHolder holder;
        if (convertView == null) {
            holder = new GiftViewHolder();
            convertView = LayoutInflater.from(context).inflate(com.yougeng.main.R.layout.item_autoshop,
                    null);

            holder.image = (ImageView) convertView.findViewById(com.yougeng.main.R.id.img_auto_shop);
            holder.layout = (LinearLayout) convertView.findViewById(com.yougeng.main.R.id.ll_autoshop_test);
            holder.nameView = (TextView) convertView.findViewById(com.yougeng.main.R.id.txt_autoshop_name);
            holder.validityView = (TextView) convertView.findViewById(com.yougeng.main.R.id.txt_autoshop_validity);
            holder.diamondView = (TextView) convertView.findViewById(com.yougeng.main.R.id.txt_autoshop_diamond);
            holder.purchaseButton = (Button) convertView.findViewById(com.yougeng.main.R.id.btn_autoshop_purchase);
            convertView.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }
        // An empty image URL or name shows the default image or an empty name.
        if (!TextUtils.isEmpty(gift.getImage_url())) {
            imageLoader.displayImage(gift.getImage_url(), holder.image,  com.yougeng.main.R.drawable.img_car_default);
        } else {
            holder.image.setImageResource(com.yougeng.main.R.drawable.img_car_default);
        }
        if (!TextUtils.isEmpty(gift.getName())) {
            holder.nameView.setText(gift.getName());
        } else {
            holder.nameView.setText("");
        }

        // Numbers are turned into text by concatenation, because setText(int) would treat the int
        // as a string resource id.
        holder.validityView.setText(gift.getExpire_day() + "天");
        holder.diamondView.setText(gift.getAmount() + "");
        if(mode == 0) {
            if (gift.isBuy_status()) {
                holder.purchaseButton.setText("续费");
            } else {
                holder.purchaseButton.setText("购买");
            }
        }else{
            holder.purchaseButton.setText("赠送");
        }

        // The row and its button report through the same callback; the View argument tells the
        // listener which one was tapped.
        holder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (clickListener != null) {
                    clickListener.onGiftClick(arg0, gift,gift.getPay_type());
                }
            }
        });
        holder.purchaseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (clickListener != null) {
                    clickListener.onGiftClick(arg0, gift,gift.getPay_type());
                }
            }
        });
        return convertView;
    }

    public interface GiftClickListener {
        void onGiftClick(View arg0, GiftB gift,String payType);
    }

    /**
     * Each click reads the field at that moment, so setting a listener after rows exist takes
     * effect without a rebind.
     */
    public void setClickListener(GiftClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 更新座驾数据
     *
     * @param p
     */
    public void updateGifts(GiftInfoP p) {
        // If p has an empty gift list, or gifts is null, the current list is kept but
        // notifyDataSetChanged still runs. p.getGifts() must not be null, since size() is called
        // on it.
        if (gifts != null && p.getGifts().size() > 0) {
            gifts.clear();
            gifts.addAll(p.getGifts());
        }
        notifyDataSetChanged();
    }

    private class GiftViewHolder {
        private ImageView image;
        private LinearLayout layout;
        private TextView nameView;
        private TextView validityView;
        private TextView diamondView;
        private Button purchaseButton;
    }
}

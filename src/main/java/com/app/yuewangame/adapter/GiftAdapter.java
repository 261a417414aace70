package com.app.yuewangame.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.ViewHolder;
import com.app.model.protocol.GiftInfoP;
import com.app.model.protocol.bean.GiftB;
import com.app.presenter.ImageLoader;
import com.app.yuewangame.presenter.GiftPresenter;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Gift grid of the gift shop: type 0 shows the shop's gifts, type 1 the backpack. Refresh and
 * load-more go through the presenter, whose pages come back through the screen to setGiftData or
 * setBackpackData. A tapped gift goes to the presenter, which opens the pay panel.
 */
public class GiftAdapter extends BaseAdapter {

    /** type of the backpack grid; 0 is the shop */
    private static final int TYPE_BACKPACK = 1;

    private Context context;
    private GiftPresenter presenter;
    private GridView gridView;
    private int type;
    private List<GiftB> gifts = new ArrayList<>();
    private ImageLoader imageLoader;

    public GiftAdapter(Context context, GiftPresenter presenter, GridView gridView, int type) {
        this.context = context;
        this.presenter = presenter;
        this.gridView = gridView;
        this.type = type;
        this.imageLoader = new ImageLoader(R.drawable.img_default_photo);
    }

    public void refreshGifts() {
        presenter.loadGifts();
    }

    public void loadMoreGifts() {
        presenter.loadMoreGifts();
    }

    public void refreshBackpack() {
        presenter.loadBackpack();
    }

    public void loadMoreBackpack() {
        presenter.loadMoreBackpack();
    }

    /**
     * A page of shop gifts: page 1 replaces the grid, later pages are appended.
     */
    public void setGiftData(GiftInfoP page) {
        showPage(page, page == null ? null : page.getGifts());
    }

    /**
     * A page of the backpack: page 1 replaces the grid, later pages are appended.
     */
    public void setBackpackData(GiftInfoP page) {
        showPage(page, page == null ? null : page.getBackpacks());
    }

    private void showPage(GiftInfoP page, List<GiftB> list) {
        if (page == null) {
            return;
        }
        if (page.getCurrent_page() <= 1) {
            gifts.clear();
        }
        if (list != null) {
            gifts.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gift_store, parent, false);
        }
        ImageView giftImage = ViewHolder.get(convertView, R.id.img_gift_image);
        TextView nameText = ViewHolder.get(convertView, R.id.txt_gift_name);
        ImageView payTypeIcon = ViewHolder.get(convertView, R.id.img_gift_pay_type);
        TextView priceText = ViewHolder.get(convertView, R.id.txt_gift_price);
        TextView countText = ViewHolder.get(convertView, R.id.txt_gift_count);

        final GiftB gift = gifts.get(position);
        imageLoader.displayImage(gift.getImage_url(), giftImage, R.drawable.img_default_photo);
        nameText.setText(TextUtils.isEmpty(gift.getName()) ? "" : gift.getName());
        if (type == TYPE_BACKPACK) {
            // The backpack shows how many are left instead of a price.
            payTypeIcon.setVisibility(View.GONE);
            priceText.setVisibility(View.GONE);
            countText.setVisibility(View.VISIBLE);
            countText.setText("x" + gift.getGive_count());
        } else {
            payTypeIcon.setVisibility(View.VISIBLE);
            payTypeIcon.setImageResource(gift.isGold() ? R.drawable.icon_gift_coins : R.drawable.icon_gift_diamond);
            priceText.setVisibility(View.VISIBLE);
            priceText.setText(String.valueOf(gift.getAmount()));
            countText.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showGift(gift);
            }
        });
        return convertView;
    }
}

package com.app.yuewangame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.app.model.ViewHolder;
import com.app.model.protocol.bean.UserCarGift;
import com.app.yuewangame.presenter.AutoShopPresenter;
import com.yougeng.main.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Car shop grid. Each cell shows the price and, for a car the user owns, the use panel. Taps on the
 * buy button, the use panel and the preview go to the item listener with the cell's car; the tag
 * says whether the buy button buys (购买) or renews (续费).
 */
public class AutoShopAdapter extends BaseAdapter {

    /**
     * Receives every tap in a cell. view is the tapped view, so its id tells buy, use and preview
     * apart.
     */
    public interface AutoShopItemListener {
        void onItemAction(View view, UserCarGift gift, String tag);
    }

    private Context context;
    private List<UserCarGift> gifts;
    private AutoShopPresenter presenter;
    private AutoShopItemListener itemListener;
    /**
     * Keys are list positions; true means the user owns the car at that position.
     */
    private Map<Integer, Boolean> ownedMap = new HashMap<>();

    public AutoShopAdapter(Context context, List<UserCarGift> gifts, AutoShopPresenter presenter) {
        this.context = context;
        this.gifts = gifts;
        this.presenter = presenter;
    }

    public void setItemListener(AutoShopItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setOwnedMap(Map<Integer, Boolean> ownedMap) {
        this.ownedMap = ownedMap == null ? new HashMap<Integer, Boolean>() : ownedMap;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gifts == null ? 0 : gifts.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_autoshop, parent, false);
        }
        TextView priceText = ViewHolder.get(convertView, R.id.txt_autoshop_price);
        TextView statusText = ViewHolder.get(convertView, R.id.txt_autoshop_status);
        Button purchaseButton = ViewHolder.get(convertView, R.id.btn_autoshop_purchase);
        View useLayout = ViewHolder.get(convertView, R.id.rl_myauto);
        View testLayout = ViewHolder.get(convertView, R.id.ll_autoshop_test);

        final UserCarGift gift = gifts.get(position);
        boolean owned = ownedMap.containsKey(position) && ownedMap.get(position);
        final String tag = owned ? "续费" : "购买";

        priceText.setText(String.valueOf(gift.getAmount()));
        purchaseButton.setText(tag);
        // Every row is one of the user's own cars, so each can be put to use; status 0 is not in
        // use, 1 in use.
        useLayout.setVisibility(View.VISIBLE);
        statusText.setText(gift.getStatus() == 0 ? "使用" : "使用中");

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemAction(v, gift, tag);
                }
            }
        };
        purchaseButton.setOnClickListener(clickListener);
        useLayout.setOnClickListener(clickListener);
        testLayout.setOnClickListener(clickListener);
        return convertView;
    }
}

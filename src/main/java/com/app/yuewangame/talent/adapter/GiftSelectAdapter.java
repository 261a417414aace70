/*
 * Shows gifts as selectable tiles and allows at most three to be selected. The selection is held
 * both as a flag on each GiftB and in the presenter's selected list. A tap on an unselected gift
 * with a non-zero id adds it to that list and sets its flag. A tap on a selected gift removes
 * entries with the same id and clears the flag, and then every row is redrawn. setGifts copies the
 * given gifts into the adapter's own list.
 */
package com.app.yuewangame.talent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.ImageLoader;
import com.app.model.RuntimeData;
import com.app.model.ViewHolder;
import com.app.model.protocol.bean.GiftB;
import com.app.ui.ToastManager;
import com.app.yuewangame.talent.presenter.TalentSettingPresenter;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.List;

public class GiftSelectAdapter extends BaseAdapter {

    /**
     * Owned by the adapter; setGifts replaces its contents, not the list object.
     */
    private List<GiftB> gifts = new ArrayList<>();

    private Context context;
    private TalentSettingPresenter presenter;
    private ImageLoader imageLoader;

    public GiftSelectAdapter(Context context, TalentSettingPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        this.imageLoader = new ImageLoader(0);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_talent_setting, parent, false);
        }
        ImageView picView = (ImageView) ViewHolder.get(convertView, R.id.icon_gift_pic);
        TextView nameView = (TextView) ViewHolder.get(convertView, R.id.txt_gift_name);
        TextView moneyView = (TextView) ViewHolder.get(convertView, R.id.txt_gift_money);
        ImageView payTypeView = (ImageView) ViewHolder.get(convertView, R.id.icon_pay_type);
        LinearLayout itemLayout = (LinearLayout) ViewHolder.get(convertView, R.id.ll_item_talent);

        // Icon and background are reset before binding because the row may be recycled from
        // another gift.
        picView.setImageResource(R.mipmap.ic_launcher);
        itemLayout.setBackgroundResource(R.drawable.shape_item_talent_defalut);

        //取出礼物
        final GiftB gift = gifts.get(position);

        if (gift.isSelect()) {
            itemLayout.setBackgroundResource(R.drawable.shape_item_talent_press);
        } else {
            itemLayout.setBackgroundResource(R.drawable.shape_item_talent_defalut);
        }


        // Pay type "gold" gets the coin icon and its own amount colour. Any other value falls back
        // to the diamond icon and the second colour.
        if (gift.getPay_type().equals("gold")) {
            payTypeView.setImageResource(R.drawable.icon_gift_coins);
            moneyView.setTextColor(Color.parseColor("#FFFDB100"));
        } else {
            payTypeView.setImageResource(R.drawable.icon_gift_diamond);
            moneyView.setTextColor(Color.parseColor("#FF2D8AFB"));
        }
        if (!TextUtils.isEmpty(gift.getImage_url())) {
            imageLoader.displayImage(gift.getImage_url(), picView, R.drawable.img_load_defult_gift);
        }
        nameView.setText(!TextUtils.isEmpty(gift.getName()) ? gift.getName() : "");
        // Zero or negative amounts display as "0".
        moneyView.setText(gift.getAmount() > 0 ? String.valueOf(gift.getAmount()) : "0");

        //item点击事件
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //没选中点击选中图标
                if (!gift.isSelect()) {
                    // Gifts with id 0 never become selected, so tapping them only redraws the
                    // rows.
                    if (gift.getId() != 0) {
                        // The limit is checked before adding. With three already selected, size 3
                        // is above 2, so a fourth tap shows the toast and changes nothing.
                        if (presenter.getSelectedGifts().size() > 2) {
                            ToastManager.getInstance().showToast(RuntimeData.getInstance().getContext(), "只能选择三个礼物！");
                            return;
                        }

                        //将要选中的礼物添加到集合中
                        presenter.getSelectedGifts().add(gift);
                        gift.setSelect(true);
                    }
                } else {
                    // Removal matches by id, not by object, so a separate GiftB instance with the
                    // same id in the presenter's list is also dropped.
                    for (int i = 0; i < presenter.getSelectedGifts().size(); i++) {
                        if (((GiftB) presenter.getSelectedGifts().get(i)).getId() == gift.getId()) {
                            presenter.getSelectedGifts().remove(i);
                        }
                    }
                    gift.setSelect(false);
                }
                // Redraws all rows so that each background reflects its current select flag.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }


    public void setGifts(List<GiftB> gifts) {
        this.gifts.clear();
        this.gifts.addAll(gifts);
        this.notifyDataSetChanged();
    }
}

/*
 * Fills a fixed seven-entry menu from two parallel arrays: position i shows labels[i] with
 * icons[i]. Only row 0 shows the extra pay text view.
 */
package com.app.yuewangame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.ViewHolder;
import com.yougeng.main.R;

public class MineMenuAdapter extends BaseAdapter {
    private Context context;

    /**
     * labels and icons must keep the same length and order. getCount uses labels.length, so a
     * shorter icons array would throw on the last rows.
     */
    private String[] labels = {"账户充值", "赚金币","我的礼物",
            "我的座驾", "我的家族", "实名认证","设置"};
    private int[] icons = {R.drawable.icon_mine_pay, R.drawable.icon_mine_makemoney,R.drawable.icon_mine_gift,
            R.drawable.icon_mine_auto,R.drawable.icon_mine_family,
            R.drawable.icon_mine_certification,R.drawable.icon_mine_setting};

    public MineMenuAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        return labels.length;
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_menu, viewGroup, false);
        }
        ImageView icon = ViewHolder.get(convertView, R.id.item_menu_icon);
        TextView text = ViewHolder.get(convertView, R.id.item_menu_txt);
        TextView pay = ViewHolder.get(convertView, R.id.item_menu_pay);

        text.setText(labels[i]);
        icon.setImageResource(icons[i]);

        // Visibility is set in both branches because rows are recycled, and a reused row-0 view
        // would otherwise keep showing the pay view.
        if(i == 0){
            pay.setVisibility(View.VISIBLE);
        }else{
            pay.setVisibility(View.GONE);
        }
        return convertView;
    }
}

package com.app.yuewangame.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.model.ViewHolder;
import com.app.model.protocol.bean.MenuConfigB;
import com.app.presenter.ImageLoader;
import com.app.yuewangame.presenter.MenuPresenter;
import com.google.gson.Gson;
import com.yougeng.main.R;

import java.util.List;

/**
 * Server-configured entries of the discovery page: icon and title, and a tap opens the entry's
 * url through the app's router.
 */
public class MenuAdapter extends BaseAdapter {

    private static final Gson gson = new Gson();

    private Context context;
    private List<MenuConfigB> menus;
    private MenuPresenter presenter;
    private ImageLoader imageLoader = new ImageLoader(0);

    public MenuAdapter(Context context, List<MenuConfigB> menus, MenuPresenter presenter) {
        this.context = context;
        this.menus = menus;
        this.presenter = presenter;
    }

    @Override
    public int getCount() {
        return menus == null ? 0 : menus.size();
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_find_menu, parent, false);
        }
        ImageView iconView = ViewHolder.get(convertView, R.id.img_menu_icon);
        TextView titleText = ViewHolder.get(convertView, R.id.txt_menu_title);

        final MenuEntry entry = MenuEntry.of(menus.get(position));
        titleText.setText(TextUtils.isEmpty(entry.title) ? "" : entry.title);
        if (!TextUtils.isEmpty(entry.icon)) {
            imageLoader.displayImage(entry.icon, iconView);
        } else {
            iconView.setImageDrawable(null);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(entry.url)) {
                    AppController.getInstance().openUrl(entry.url);
                }
            }
        });
        return convertView;
    }

    /**
     * A menu entry's title, icon and url, under the JSON names the app's menu config uses
     * (CommomsResultP.MenuConfig). MenuConfigB has no getters for them, so they are read from the
     * bean's JSON form and stay empty while the bean does not carry them.
     */
    private static class MenuEntry {
        String title;
        String icon;
        String url;

        static MenuEntry of(MenuConfigB menu) {
            MenuEntry entry = gson.fromJson(gson.toJsonTree(menu), MenuEntry.class);
            return entry == null ? new MenuEntry() : entry;
        }
    }
}

package com.app.yuewangame.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.ViewHolder;
import com.app.model.protocol.bean.ThemeB;
import com.app.presenter.ImageLoader;
import com.app.yuewangame.theme.ThemeChangeListener;
import com.yougeng.main.R;

import java.util.List;

/**
 * One page of the theme picker (a 4-column grid). When the theme may be changed (isEdit), a tap
 * chooses that theme: the page's earlier choice is cleared here, the select listener clears the
 * choice on the other pages, and the change listener gets the new theme. Tapping the chosen theme
 * again clears the choice on this page.
 */
public class ThemeGridAdapter extends BaseAdapter {

    /**
     * Keeps one chosen theme across all pages.
     */
    public interface ThemeSelectListener {
        /** a theme with this image was chosen: clear the choice everywhere else */
        void onThemeSelected(String imageUrl);

        /** clear the choice on page */
        void clearPageSelection(int page);
    }

    private Context context;
    private List<ThemeB> themes;
    private int page;
    private ThemeChangeListener changeListener;
    private boolean isEdit;
    private ThemeSelectListener selectListener;
    private ImageLoader imageLoader = new ImageLoader(R.drawable.img_default_photo);

    public ThemeGridAdapter(Context context, List<ThemeB> themes, int page, ThemeChangeListener changeListener, boolean isEdit) {
        this.context = context;
        this.themes = themes;
        this.page = page;
        this.changeListener = changeListener;
        this.isEdit = isEdit;
    }

    public void setSelectListener(ThemeSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public int getCount() {
        return themes == null ? 0 : themes.size();
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_theme_grid, parent, false);
        }
        ImageView themeImage = ViewHolder.get(convertView, R.id.img_theme_pic);
        TextView nameText = ViewHolder.get(convertView, R.id.txt_theme_name);
        TextView moneyText = ViewHolder.get(convertView, R.id.txt_theme_money);
        ImageView newIcon = ViewHolder.get(convertView, R.id.img_theme_new);
        ImageView selectIcon = ViewHolder.get(convertView, R.id.img_theme_select);

        final ThemeB theme = themes.get(position);
        imageLoader.displayImage(theme.getImage_url(), themeImage);
        nameText.setText(TextUtils.isEmpty(theme.getName()) ? "" : theme.getName());
        moneyText.setText(theme.getAmount() > 0 ? String.valueOf(theme.getAmount()) : "免费");
        newIcon.setVisibility(theme.isIs_new() ? View.VISIBLE : View.GONE);
        selectIcon.setVisibility(theme.isSeletor() ? View.VISIBLE : View.GONE);

        convertView.setOnClickListener(!isEdit ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTheme(theme);
            }
        });
        return convertView;
    }

    private void chooseTheme(ThemeB theme) {
        if (theme.isSeletor()) {
            if (selectListener != null) {
                selectListener.clearPageSelection(page);
            } else {
                theme.setSeletor(false);
                notifyDataSetChanged();
            }
            return;
        }
        for (ThemeB other : themes) {
            other.setSeletor(false);
        }
        theme.setSeletor(true);
        notifyDataSetChanged();
        if (selectListener != null) {
            selectListener.onThemeSelected(theme.getTheme_image_url());
        }
        if (changeListener != null) {
            changeListener.onThemeChanged(theme);
        }
    }
}

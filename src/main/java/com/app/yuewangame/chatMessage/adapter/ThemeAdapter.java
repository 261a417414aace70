/*
 * Fills a grid of themes whose list and current selection live in a ThemeController. Each cell
 * shows the theme's picture, name, price and new badge. A check mark appears when the theme's id
 * equals the controller's selected id. An entry with id 0 shows the more label instead of the pay
 * icon, and its picture, name and price are left unset. Tapping any other entry switches the
 * selection between that theme and 0, then redraws the grid. refresh copies the controller's theme
 * list into the adapter, or clears the adapter when that list is empty.
 */
package com.app.yuewangame.chatMessage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.imageloader.ImageLoader;
import com.app.model.ViewHolder;
import com.app.model.protocol.bean.ThemeB;
import com.app.widget.BaseGridAdapter;
import com.app.widget.CircleImageView;
import com.app.yuewangame.chatMessage.presenter.ThemeController;
import com.app.yy.message.R;

public class ThemeAdapter extends BaseGridAdapter<ThemeB> {
    private Context context;
    private ThemeController manager;
    private ImageLoader imageLoader;

    public ThemeAdapter(Context context, ThemeController manager, GridView gridView) {
        super(gridView);
        this.context = context;
        this.manager = manager;
        imageLoader = new ImageLoader(R.drawable.icon_hotroom_defalut);
    }

    @Override
    protected void onRefreshStart() {
        manager.refreshData();
    }

    @Override
    protected void onRefreshEnd() {
        manager.loadMoreData();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The item comes from the adapter's own list, but the id-0 check and the click handler
        // read manager.getThemes() at the same position. The two lists must therefore stay in the
        // same order, and refresh is what copies one into the other.
        final ThemeB theme = (ThemeB) getItemData(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_theme_store, parent, false);
        }
        CircleImageView iv_theme_pic = (CircleImageView) ViewHolder.get(convertView, R.id.iv_theme_pic);
        ImageView iv_theme_select = (ImageView) ViewHolder.get(convertView, R.id.iv_theme_select);
        ImageView iv_theme_new = (ImageView) ViewHolder.get(convertView, R.id.iv_theme_new);
        TextView txt_theme_name = (TextView) ViewHolder.get(convertView, R.id.txt_theme_name);
        ImageView icon_pay_type = (ImageView) ViewHolder.get(convertView, R.id.icon_pay_type);
        TextView txt_theme_money = (TextView) ViewHolder.get(convertView, R.id.txt_theme_money);
        TextView txt_theme_more = (TextView) ViewHolder.get(convertView, R.id.txt_theme_more);

        // Reset first because cells are reused. Without this, a cell whose theme has no image or
        // name would keep the previous theme's.
        iv_theme_pic.setImageResource(R.mipmap.ic_launcher);
        iv_theme_pic.setBorder(5, 5);
        txt_theme_name.setText("");

        //查看更多
        if (manager.getThemes().get(position).getId() == 0) {
            txt_theme_more.setVisibility(View.VISIBLE);
            icon_pay_type.setVisibility(View.GONE);
        } else { //附加信息
            txt_theme_more.setVisibility(View.GONE);
            icon_pay_type.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(theme.getImage_url())) {
                imageLoader.displayImage(theme.getImage_url(), iv_theme_pic,R.drawable.icon_hotroom_defalut);
            }
            if (!TextUtils.isEmpty(theme.getName())) {
                txt_theme_name.setText(theme.getName());
            }
            // Joining with "" turns the amount into text, so 30 shows as "30".
            txt_theme_money.setText("" + theme.getAmount());
            if (!TextUtils.isEmpty(theme.getName())) {
                txt_theme_name.setText(theme.getName());
            }
            if (!TextUtils.isEmpty(theme.getName())) {
                txt_theme_name.setText(theme.getName());
            }
        }
        //是否是新的
        if (theme.isIs_new()) {
            iv_theme_new.setVisibility(View.VISIBLE);
        } else {
            iv_theme_new.setVisibility(View.GONE);
        }
        //是否使用
        if (manager.getSelectedThemeId() == theme.getId()) {
            iv_theme_select.setVisibility(View.VISIBLE);
        } else {
            iv_theme_select.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the id-0 entry changes nothing. Tapping the selected theme sets the
                // selection back to 0, and tapping any other theme selects it.
                // notifyDataSetChanged then redraws every cell so the check mark moves.
                if (manager.getThemes().get(position).getId() != 0) { //默认主题不可以切换
                    if (manager.getSelectedThemeId() == theme.getId()) { //其他使用，切换成默认
                        manager.setSelectedThemeId(0);
                    } else { //切换主题
                        manager.setSelectedThemeId(theme.getId());
                    }
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    public void refresh() {
        // A non-empty controller list replaces the adapter's data. An empty one clears the data
        // and redraws.
        if (manager.getThemes().size() > 0) {
            setDataList(manager.getThemes(), 200, 0);
        } else {
            clearData();
            notifyDataSetChanged();
        }
    }

}

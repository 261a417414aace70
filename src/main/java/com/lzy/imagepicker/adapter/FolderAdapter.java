/*
 * Backs the folder popup list on the image-picking screen: each row shows a folder's cover, name
 * and image count, with a tick on the row at selectIndex. The folder list is held as given, with
 * null swapped for an empty list, and callers change it through refreshData and setSelectIndex,
 * both of which redraw the list. Row height in pixels comes from a fixed dp value times screen
 * density and is also the size at which covers are loaded.
 */
package com.lzy.imagepicker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.bean.ImageFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图页“相册”弹出列表的适配器：每行是文件夹的封面、名字和图片数，当前文件夹打勾。
 */
public class FolderAdapter extends BaseAdapter {

    /** 一行的高度（dp） */
    private static final int ITEM_HEIGHT_DP = 88;

    private final Activity activity;
    private final LayoutInflater inflater;
    private final ImagePicker imagePicker;
    /**
     * Cover load size in pixels, equal to the row height so a square cover fills the row
     * vertically.
     */
    private final int coverSize;
    private List<ImageFolder> folders;
    /**
     * Index into folders of the ticked row; starts at the first folder and is not clamped when
     * refreshData changes the list.
     */
    private int selectIndex = 0;

    public FolderAdapter(Activity activity, List<ImageFolder> folders) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.imagePicker = ImagePicker.getInstance();
        this.folders = folders == null ? new ArrayList<ImageFolder>() : folders;
        this.coverSize = getItemHeight();
    }

    public void refreshData(List<ImageFolder> folders) {
        this.folders = folders == null ? new ArrayList<ImageFolder>() : folders;
        notifyDataSetChanged();
    }

    /** 一行的高度（像素），弹出列表据此定高度 */
    public int getItemHeight() {
        // For example, at density 3.0 this is round(88 * 3.0) = 264 pixels, and at density 1.5 it
        // is 132.
        return Math.round(ITEM_HEIGHT_DP * activity.getResources().getDisplayMetrics().density);
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        // Redraws only when the index actually changes, so tapping the already ticked folder does
        // nothing.
        if (this.selectIndex != selectIndex) {
            this.selectIndex = selectIndex;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public ImageFolder getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a new row is inflated only when the list offers none, and its child
        // views are cached in the tag so reuse skips the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ip_adapter_folder_list_item, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.name = (TextView) convertView.findViewById(R.id.tv_folder_name);
            holder.count = (TextView) convertView.findViewById(R.id.tv_image_count);
            holder.check = (ImageView) convertView.findViewById(R.id.iv_folder_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageFolder folder = getItem(position);
        holder.name.setText(folder.name);
        holder.count.setText("共" + folder.images.size() + "张");
        // The cover is requested square at coverSize pixels; without a cover path the loader is
        // not called for this row.
        if (folder.cover != null && folder.cover.path != null) {
            imagePicker.getImageLoader().displayImage(activity, folder.cover.path, holder.cover, coverSize, coverSize, 0);
        }
        // INVISIBLE rather than GONE keeps the tick's space, so row layout does not shift between
        // the ticked row and the others.
        holder.check.setVisibility(position == selectIndex ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private static class ViewHolder {
        ImageView cover;
        TextView name;
        TextView count;
        ImageView check;
    }
}

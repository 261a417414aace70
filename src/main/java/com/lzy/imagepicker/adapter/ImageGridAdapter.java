/*
 * Fills the picker's image grid from a list of ImageItem, preceded by a camera cell at position 0
 * when ImagePicker says to show the camera, which shifts every image position up by one. Cell size
 * is worked out once from the screen width, the grid's column count and its horizontal spacing.
 * Selection state lives in the ImagePicker singleton: cells read it to tick their checkbox and
 * write it when the box is clicked, within the selection limit. Items whose path matches one in
 * existing are masked, and in multi mode they lose their checkbox.
 */
package com.lzy.imagepicker.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.ScreenUtil;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * 选图页的图片格子：设置了显示拍照时第 0 格是拍照（没有相机权限时先申请，请求码 1；有则拍照，
 * 请求码 1001），其余格子是当前文件夹的图片。多选时每格有勾选框，选满上限后不能再选；相册里
 * 已有的图片（existing 里同路径的）盖上遮罩，不能再选。点图片交给 ImageGridItemClickListener。
 */
public class ImageGridAdapter extends BaseAdapter {

    /**
     * Request code passed to requestPermissions when the camera cell is tapped without camera
     * permission; the permission result comes back to the activity under this code.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 1;
    /**
     * Request code passed to ImagePicker.takePicture when the camera cell is tapped with
     * permission already granted.
     */
    public static final int REQUEST_CODE_TAKE = 1001;

    private static final int ITEM_TYPE_CAMERA = 0;
    private static final int ITEM_TYPE_NORMAL = 1;
    private static final int COLUMNS = 3;

    /** 点了一张图片；position 是格子的位置（有拍照格时比图片的下标大 1） */
    public interface ImageGridItemClickListener {
        void onItemClick2(View view, ImageItem item, int position);
    }

    private final Activity activity;
    private final LayoutInflater inflater;
    private final ImagePicker imagePicker;
    /**
     * Photos the album already holds, compared against grid items by path in isInAlbum.
     */
    private final ArrayList<ImageItem> existing;
    /**
     * Side of each square cell in pixels, used for both the cell height and the thumbnail load
     * size.
     */
    private final int imageSize;
    private ArrayList<ImageItem> images;
    private ImageGridItemClickListener listener;

    public ImageGridAdapter(Activity activity, ArrayList<ImageItem> images, GridView gridView, ArrayList<ImageItem> existing) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.imagePicker = ImagePicker.getInstance();
        this.images = images == null ? new ArrayList<ImageItem>() : images;
        this.existing = existing == null ? new ArrayList<ImageItem>() : existing;
        // Falls back to three columns when no grid is given or the grid reports a column count
        // that is not positive.
        int columns = gridView != null && gridView.getNumColumns() > 0 ? gridView.getNumColumns() : COLUMNS;
        int spacing = gridView != null ? gridView.getHorizontalSpacing() * (columns - 1) : 0;
        // Example: a 1080-pixel-wide screen with 3 columns and 6-pixel spacing gives spacing 12
        // and cells of (1080 - 12) / 3 = 356 pixels.
        this.imageSize = (ScreenUtil.getScreenPix(activity).widthPixels - spacing) / columns;
    }

    public void refreshData(ArrayList<ImageItem> images) {
        this.images = images == null ? new ArrayList<ImageItem>() : images;
        notifyDataSetChanged();
    }

    public ArrayList<ImageItem> getImages() {
        return images;
    }

    public int getSelectImageCount() {
        return imagePicker.getSelectedImages().size();
    }

    public void setOnImageItemClickListener(ImageGridItemClickListener listener) {
        this.listener = listener;
    }

    private boolean showCamera() {
        return imagePicker.isShowCamera();
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, so the list never hands a recycled camera cell to an image position or
        // an image cell to the camera position.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return showCamera() && position == 0 ? ITEM_TYPE_CAMERA : ITEM_TYPE_NORMAL;
    }

    @Override
    public int getCount() {
        // One extra cell for the camera when it is shown; with 10 images that is 11 cells.
        return showCamera() ? images.size() + 1 : images.size();
    }

    @Override
    public ImageItem getItem(int position) {
        if (showCamera()) {
            // With the camera shown, grid position p maps to images[p - 1] and position 0 yields
            // null; for example, position 5 shows images[4].
            return position == 0 ? null : images.get(position - 1);
        }
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == ITEM_TYPE_CAMERA) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ip_adapter_camera_item, parent, false);
            }
            // Height equals imageSize, so the camera cell is square and lines up with the image
            // cells.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, imageSize));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without camera permission the tap only asks for it; the camera opens only on
                    // a later tap once permission is granted.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                                REQUEST_PERMISSION_CAMERA);
                    } else {
                        imagePicker.takePicture(activity, REQUEST_CODE_TAKE);
                    }
                }
            });
            return convertView;
        }

        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ip_adapter_image_list_item, parent, false);
            // Set only on inflate, because recycled cells keep the params they were given.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, imageSize));
            holder = new ViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
            holder.mask = convertView.findViewById(R.id.v_mask);
            holder.check = (CheckBox) convertView.findViewById(R.id.cb_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ImageItem item = getItem(position);
        final boolean inAlbum = isInAlbum(item);

        // Listeners are reattached on every bind, because otherwise a recycled view would still
        // refer to the item and position it showed before.
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick2(v, item, position);
                }
            }
        });
        if (imagePicker.isMultiMode()) {
            // In multi mode an album photo has no checkbox and is always masked; a selected photo
            // is masked too.
            holder.check.setVisibility(inAlbum ? View.GONE : View.VISIBLE);
            boolean selected = imagePicker.isSelect(item);
            holder.check.setChecked(selected);
            holder.mask.setVisibility(selected || inAlbum ? View.VISIBLE : View.GONE);
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int limit = imagePicker.getSelectLimit();
                    // The checkbox has already toggled when onClick runs, so isChecked is the new
                    // state, and a tick made when the count has reached the limit is undone.
                    // Example: with limit 9 and 9 selected, ticking a tenth shows the toast and
                    // clears the box, while unticking always goes through.
                    if (holder.check.isChecked() && imagePicker.getSelectedImages().size() >= limit) {
                        Toast.makeText(activity, "最多选择" + limit + "张图片", Toast.LENGTH_SHORT).show();
                        holder.check.setChecked(false);
                        holder.mask.setVisibility(View.GONE);
                    } else {
                        // Passes the grid position, which is one higher than the image index when
                        // the camera cell is shown.
                        imagePicker.addSelectedImageItem(position, item, holder.check.isChecked());
                        holder.mask.setVisibility(holder.check.isChecked() ? View.VISIBLE : View.GONE);
                    }
                }
            });
        } else {
            holder.check.setVisibility(View.GONE);
            // In single mode only album photos are masked, and picking happens through the
            // thumbnail click listener.
            holder.mask.setVisibility(inAlbum ? View.VISIBLE : View.GONE);
        }
        // The thumbnail is requested at the cell size in both width and height.
        imagePicker.getImageLoader().displayImage(activity, item.path, holder.thumb, imageSize, imageSize, 0);
        return convertView;
    }

    /** 相册里已有同一路径的图片 */
    private boolean isInAlbum(ImageItem item) {
        // Items without a path never count as in the album, and null entries in existing are
        // skipped.
        if (item == null || item.path == null) {
            return false;
        }
        for (ImageItem album : existing) {
            if (album != null && item.path.equals(album.path)) {
                return true;
            }
        }
        return false;
    }

    private static class ViewHolder {
        ImageView thumb;
        View mask;
        CheckBox check;
    }
}

/*
 * Shows a share menu as a popup and turns a tap into a platform share, a room share request or a
 * copy of the URL. The bitmap constructor offers five fixed platform buttons, shares the image
 * through ShareManager.shareImage and centres the popup. The two details constructors build a grid
 * from string and icon arrays, map the tapped position to a platform and show the popup at the
 * bottom. Before any platform share, the popup asks ShareManager whether that platform's app is
 * installed. Grid shares go through shareDetailsWithCallback, and their web page results reach the
 * subclass's onShareResult instead of the server report.
 */
package com.umeng.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.CoreActivity;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.model.protocol.bean.ShareDetailsP;
import com.app.ui.ToastManager;
import com.app.utils.CommonUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import main.emojidemo.com.umengloginshare.R;

public abstract class SharePopupWindow extends PopupWindow {

    /**
     * Provides the window token that places the popup; every constructor sets it, and showAtBottom
     * and showAtCenter use it.
     */
    private View anchorView;
    /**
     * Cancel text of the grid layouts; stays null in the bitmap constructor.
     */
    private View cancelView;
    /**
     * Receives the share history id, a platform number from 1 to 5 and a result (1 success, 2
     * error, 3 cancel) for grid web page shares. Neither the bitmap constructor nor image-type
     * details call it.
     */
    protected abstract void onShareResult(int id, int type, int result);

    /**
     * 分享图片
     *
     * @param context Context
     * @param parent  parent view
     * @param bitmap  要分享的图片
     */
    public SharePopupWindow(final Activity context, View parent, Bitmap bitmap) {

        this.anchorView = parent;

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.pop_share_view_ranklist,
                null);

        // One listener serves all five buttons; an id not matched below leaves share_media null.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int id = v.getId();

                SHARE_MEDIA share_media = null;

                if (id == R.id.tv_wechat)
                    share_media = SHARE_MEDIA.WEIXIN;
                else if (id == R.id.tv_wxcirle)
                    share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                else if (id == R.id.tv_qq)
                    share_media = SHARE_MEDIA.QQ;
                else if (id == R.id.tv_qzone)
                    share_media = SHARE_MEDIA.QZONE;
                else if (id == R.id.tv_sina)
                    share_media = SHARE_MEDIA.SINA;

                // The install check runs first; if the app is missing, a toast is shown and
                // nothing is shared.
                if (!ShareManager.getInstance().isInstalled(context,
                        share_media)) {
                    ToastManager.getInstance().showToast(
                            context, "请先安装此app!");
                } else {
                    // A null bitmap shares nothing, but the popup is still dismissed below.
                    if (bitmap != null) {
                        ShareManager.getInstance().shareImage(context, share_media, bitmap);
                    }
                }
                dismiss();
            }
        };

        View wx = contentView.findViewById(R.id.tv_wxcirle);
        wx.setOnClickListener(listener);
        View wechat_btn = contentView.findViewById(R.id.tv_wechat);
        wechat_btn.setOnClickListener(listener);

        View qq = contentView.findViewById(R.id.tv_qq);
        qq.setOnClickListener(listener);

        View qzone_btn = contentView.findViewById(R.id.tv_qzone);
        qzone_btn.setOnClickListener(listener);

        View sina = contentView.findViewById(R.id.tv_sina);
        sina.setOnClickListener(listener);

        // Full-screen window; setting the background drawable together with outside touch lets
        // taps outside the content close the popup.
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.animation_camera_pop_menu);
        setBackgroundDrawable(new BitmapDrawable());

        setOnDismissListener(new OnDismissListener() {

            public void onDismiss() {
                dismiss();
            }
        });

        // The window fills the screen, so a tap on the layout around the buttons closes it.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Shown at once and centred, so the anchor must already be attached to a window.
        showAtCenter();
    }

    /**
     * Grid labels and icons that ShareGridAdapter indexes in step; the item count comes from the
     * names, so icons must be at least as long. The bitmap constructor leaves both null.
     */
    private int[] shareIcons = null;

    private String[] shareNames = null;

    /**
     * @param cx      CoreActivity
     * @param parent  parent view
     * @param details details
     */
    public SharePopupWindow(final CoreActivity cx, View parent,
                            final ShareDetailsP details) {

        // The item order in this array decides the platform. Positions 0-4 map to WEIXIN,
        // WEIXIN_CIRCLE, QQ, QZONE and SINA; position 5 is the room share and later positions
        // copy the URL.
        shareNames = cx.getResources().getStringArray(R.array.array_share_str_common);

        // Icon resource ids, matched to shareNames by position.
        shareIcons = CommonUtils.getResourceIds(R.array.array_share_icon_common);

        this.anchorView = parent;

        LayoutInflater inflater = LayoutInflater.from(cx);
        View contentView = inflater.inflate(R.layout.pop_share_view_common,
                null);

        GridView gv = (GridView) contentView.findViewById(R.id.grid_view_share);

        cancelView = contentView.findViewById(R.id.txt_cancle);

        gv.setAdapter(new ShareGridAdapter(cx, shareNames, shareIcons));

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Stays null for position 5 and beyond; those positions never reach the install
                // check.
                SHARE_MEDIA share_media = null;

                switch (position) {
                    case 0:
                        share_media = SHARE_MEDIA.WEIXIN;
                        break;
                    case 1:
                        share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                        break;
                    case 2:
                        share_media = SHARE_MEDIA.QQ;
                        break;
                    case 3:
                        share_media = SHARE_MEDIA.QZONE;
                        break;
                    case 4:
                        share_media = SHARE_MEDIA.SINA;
                        break;
                    case 5:
                        // Position 5 starts a room share request with type 0. After the switch
                        // this position only dismisses the popup.
                        AppController.getController().getShareDetails(0, "", "room", 1, new DataCallback<ShareDetailsP>() {
                            @Override
                            public void dataCallback(ShareDetailsP object) {
                                handleResult(object);
                            }

                            public void handleResult(ShareDetailsP object) {
                                // A good reply has the details tagged as room share content and
                                // handed to the router. Otherwise a toast is shown, but only while
                                // the activity is still alive.
                                if (null != object && object.isErrorNone()) {
                                    object.setShare_platform(ShareDetailsP.Platform.ROOMSHARECONTENT.getVelue());
                                    AppController.getRouter().shareContent(object);
                                    dismiss();
                                } else {
                                    if (cx != null && !cx.isFinishing())
                                        cx.showToast("分享失败");
                                }
                            }
                        });
                        share_media = null;
                        break;
                }
                // Positions 0-4 go through the install check and the share. Positions beyond 5
                // copy the details URL instead.
                if (position < 5) {
                    if (!ShareManager.getInstance().isInstalled(cx, share_media)) {
                        ToastManager.getInstance().showToast(
                                cx, "请先安装此app!");
                    } else {
                        // This call always passes a callback, so ShareManager skips its own server
                        // report for web page shares and the result goes to onShareResult.
                        // Image-type details still report to the server and never reach it.
                        ShareManager.getInstance().shareDetailsWithCallback(cx,
                                share_media, details, new ShareResultCallback() {
                                    @Override
                                    public void onShareResult(int id, int type, int result) {
                                        SharePopupWindow.this.onShareResult(id, type, result);
                                    }
                                });
                    }
                } else if (position > 5) {

                    ClipboardManager cmb = (ClipboardManager) cx
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the details URL as plain text; the toast uses the application
                    // context.
                    cmb.setText(details.getUrl());

                    Toast.makeText(cx.getApplication(), "复制成功",
                            Toast.LENGTH_SHORT).show();

                }
                // Every tap closes the popup, including position 5 before its request has
                // answered.
                dismiss();
            }
        });

        // Cancel only closes the popup.
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Full width and content height, anchored at the bottom, with the same outside-tap closing
        // as the bitmap variant.
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.animation_camera_pop_menu);
        setBackgroundDrawable(new BitmapDrawable());

        setOnDismissListener(new OnDismissListener() {

            public void onDismiss() {
                dismiss();
            }
        });
        showAtBottom();
    }

    /**
     * @param cx      CoreActivity
     * @param parent  parent view
     * @param details details
     */
    public SharePopupWindow(final CoreActivity cx, View parent,
                            final ShareDetailsP details, final int type) {

        // Uses its own arrays and layout: position 0 is the room share, positions 1 to 5 map to
        // WEIXIN, WEIXIN_CIRCLE, QQ, QZONE and SINA, and later positions copy the URL.
        shareNames = cx.getResources().getStringArray(R.array.array_share_str);

        shareIcons = CommonUtils.getResourceIds(R.array.array_share_icon);

        this.anchorView = parent;

        LayoutInflater inflater = LayoutInflater.from(cx);
        View contentView = inflater
                .inflate(R.layout.pop_share_view, null);

        GridView gv = (GridView) contentView.findViewById(R.id.grid_view_share);

        cancelView = contentView.findViewById(R.id.txt_cancle);

        gv.setAdapter(new ShareGridAdapter(cx, shareNames, shareIcons));

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                SHARE_MEDIA share_media = null;

                switch (position) {
                    case 0:
                        // Sends the type given to this constructor with the request, where the
                        // grid constructor without a type sends 0.
                        AppController.getController().getShareDetails(type, "", "room", 1, new DataCallback<ShareDetailsP>() {
                            @Override
                            public void dataCallback(ShareDetailsP object) {
                                handleResult(object);
                            }

                            public void handleResult(ShareDetailsP object) {
                                if (null != object && object.isErrorNone()) {


                                    object.setShare_platform(ShareDetailsP.Platform.ROOMSHARECONTENT.getVelue());
                                    AppController.getRouter().shareContent(object);
                                    dismiss();
                                } else {
                                    if (cx != null && !cx.isFinishing())
                                        cx.showToast("分享失败");
                                }
                            }
                        });
                        // Returns before the dismiss below, so the popup stays open until a good
                        // reply dismisses it; after a failed reply it stays open behind the toast.
                        return;
                    case 1:
                        share_media = SHARE_MEDIA.WEIXIN;
                        break;
                    case 2:
                        share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                        break;
                    case 3:
                        share_media = SHARE_MEDIA.QQ;
                        break;
                    case 4:
                        share_media = SHARE_MEDIA.QZONE;
                        break;
                    case 5:
                        share_media = SHARE_MEDIA.SINA;
                        break;
                }
                // Position 0 has already returned, so only positions 1 to 5 reach the install
                // check; for example position 3 shares to QQ.
                if (position <= 5) {
                    if (!ShareManager.getInstance().isInstalled(cx, share_media)) {
                        ToastManager.getInstance().showToast(
                                cx, "请先安装此app!");
                    } else {
                        ShareManager.getInstance().shareDetailsWithCallback(cx,
                                share_media, details, new ShareResultCallback() {
                                    @Override
                                    public void onShareResult(int id, int type, int result) {
                                        SharePopupWindow.this.onShareResult(id, type, result);
                                    }
                                });
                    }
                } else {

                    ClipboardManager cmb = (ClipboardManager) cx
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(details.getUrl());

                    Toast.makeText(cx.getApplication(), "复制成功",
                            Toast.LENGTH_SHORT).show();

                }
                dismiss();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.animation_camera_pop_menu);
        setBackgroundDrawable(new BitmapDrawable());

        setOnDismissListener(new OnDismissListener() {

            public void onDismiss() {
                dismiss();
            }
        });
        showAtBottom();
    }


    /**
     * Feeds the names and icons to the grid; getItem and getItemId return no data, so the click
     * handlers rely on position alone.
     */
    class ShareGridAdapter extends BaseAdapter {

        Context context;

        String[] names;

        int[] icons;

        public ShareGridAdapter(Context context, String[] names, int[] icons) {
            this.context = context;

            this.names = names;

            this.icons = icons;
        }

        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder2 vh = null;

            // Inflates a cell only when no recycled view is given and caches its two views in the
            // tag, so reused cells skip findViewById.
            if (convertView == null) {

                vh = new ViewHolder2();

                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_room_share, null);

                vh.icon = (ImageView) convertView
                        .findViewById(R.id.img_share_icon);
                vh.label = (TextView) convertView
                        .findViewById(R.id.txt_share_name);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder2) convertView.getTag();
            }

            vh.icon.setImageResource(icons[position]);
            vh.label.setText(names[position]);

            return convertView;
        }

    }

    /**
     * Holds one grid cell's icon and label between getView calls.
     */
    public class ViewHolder2 {
        ImageView icon;
        TextView label;
    }


    /**
     * Places the popup at the bottom of the anchor's window with no offset.
     */
    public void showAtBottom() {
        this.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Places the popup at the centre of the anchor's window with no offset.
     */
    public void showAtCenter() {
        this.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }
}

/*
 * Builds a seven-cell grid once in the constructor: five platform cells from resource arrays, then
 * the friends and copy-link cells, all indexed by grid position. A click calls share with that
 * position and dismisses the panel. share checks the feed id and the platform app, asks
 * AppController for the share details, and routes the answer by position to ShareManager, the
 * router or the clipboard. The feed id is read only when a cell is clicked, so setFeedId retargets
 * the same panel.
 */
package com.app.jokes.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.model.protocol.bean.ShareDetailsP;
import com.app.ui.ToastManager;
import com.app.utils.CommonUtils;
import com.umeng.share.ShareManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

import main.emojidemo.com.umengloginshare.R;

/**
 * 分享一条动态的面板：微信、朋友圈、QQ、QQ空间、微博（先向服务器要这条动态的分享内容，再交给
 * ShareManager），站内好友和群聊（打开 ShareInfoActivity），复制链接。面板显示时把页面调暗
 * （setBackgroundAlpha），关掉时复原。一个面板可以换着给不同的动态用（setFeedId）
 */
public class SharePopup extends PopupWindow {

    /**
     * MEDIA and PLATFORMS are parallel arrays: a grid position i below 5 uses entry i of both.
     */
    private static final SHARE_MEDIA[] MEDIA = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};
    private static final String[] PLATFORMS = {ShareDetailsP.Platform.WX_FRIEND.getVelue(),
            ShareDetailsP.Platform.WX_MOMENTS.getVelue(), ShareDetailsP.Platform.QQ_FRIEND.getVelue(),
            ShareDetailsP.Platform.QQ_ZONE.getVelue(), ShareDetailsP.Platform.SINAWEIBO.getVelue()};
    /** 五个平台之后的两格 */
    private static final int TARGET_FRIENDS = 5;
    private static final int TARGET_COPY = 6;

    private final Context context;
    private String feedId;

    public SharePopup(final Context context, String feedId) {
        // The last argument makes the popup focusable, which lets it receive touches and the back
        // key.
        super(LayoutInflater.from(context).inflate(R.layout.pop_share_view_common, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        this.feedId = feedId;

        String[] platformNames = context.getResources().getStringArray(R.array.array_share_str_common);
        int[] platformIcons = CommonUtils.getResourceIds(R.array.array_share_icon_common);
        // The arrays are sized for five platforms plus two cells; shorter resource arrays leave an
        // empty name and icon 0 rather than an out-of-range read.
        final String[] names = new String[MEDIA.length + 2];
        final int[] icons = new int[MEDIA.length + 2];
        for (int i = 0; i < MEDIA.length; i++) {
            names[i] = i < platformNames.length ? platformNames[i] : "";
            icons[i] = i < platformIcons.length ? platformIcons[i] : 0;
        }
        names[TARGET_FRIENDS] = "好友";
        icons[TARGET_FRIENDS] = R.drawable.icon_share_room;
        names[TARGET_COPY] = "复制链接";
        icons[TARGET_COPY] = R.drawable.icon_share_room;

        View contentView = getContentView();
        GridView grid = (GridView) contentView.findViewById(R.id.grid_view_share);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return names.length;
            }

            @Override
            public Object getItem(int position) {
                return names[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row is inflated only when no recycled view is given; icon and text are set on
                // every call.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_room_share, parent, false);
                }
                ((ImageView) convertView.findViewById(R.id.img_share_icon)).setImageResource(icons[position]);
                ((TextView) convertView.findViewById(R.id.txt_share_name)).setText(names[position]);
                return convertView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // share only starts an asynchronous request, so dismissing right afterwards does
                // not cancel it.
                share(position);
                dismiss();
            }
        });
        contentView.findViewById(R.id.txt_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setOutsideTouchable(true);
        // A background drawable is set so that outside touches dismiss the popup; without one,
        // older Android versions do not dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal, whether by cell, cancel or outside touch, restores full
                // opacity.
                setBackgroundAlpha(1.0f);
            }
        });
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    /**
     * 页面的透明度：0.7 调暗，1 复原
     */
    public void setBackgroundAlpha(float alpha) {
        // Only an Activity has a window to dim; other contexts leave it unchanged.
        if (context instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            params.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(params);
        }
    }

    private void share(final int target) {
        int id;
        try {
            // A null or non-numeric feed id makes the click do nothing, with no message.
            id = Integer.parseInt(feedId);
        } catch (NumberFormatException e) {
            return;
        }
        // The install check applies only to the five platform cells.
        if (target < MEDIA.length && context instanceof Activity
                && !ShareManager.getInstance().isInstalled((Activity) context, MEDIA[target])) {
            ToastManager.getInstance().showToast(context, "请先安装此app!");
            return;
        }
        // The friends and copy-link cells request details with an empty platform.
        String platform = target < PLATFORMS.length ? PLATFORMS[target] : "";
        AppController.getController().getShareDetails(id, platform, "feed", 1, new DataCallback<ShareDetailsP>() {
            @Override
            public void dataCallback(ShareDetailsP details) {
                // A null answer shows a generic failure message; an error answer shows the
                // server's reason.
                if (details == null || !details.isErrorNone()) {
                    ToastManager.getInstance().showToast(context, details == null ? "分享失败" : details.getError_reason());
                } else if (target < MEDIA.length) {
                    if (context instanceof Activity) {
                        ShareManager.getInstance().shareDetails((Activity) context, MEDIA[target], details);
                    }
                } else if (target == TARGET_FRIENDS) {
                    AppController.getRouter().shareToPlatform(details);
                } else {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The legacy text ClipboardManager is used, so setText places the share URL on
                    // the clipboard as plain text.
                    clipboard.setText(details.getUrl());
                    ToastManager.getInstance().showToast(context, "复制成功");
                }
            }
        });
    }
}

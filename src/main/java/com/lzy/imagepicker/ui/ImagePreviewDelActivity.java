/*
 * Preview of one's own album that can delete photos. The delete button asks for confirmation, then
 * calls the server with the image's type value as the photo id. On success the image leaves the
 * shared list and the pager is rebuilt around a clamped position. Back, or deleting the last
 * photo, finishes with code 1005 if anything was deleted and RESULT_CANCELED otherwise, always
 * carrying the remaining list under extra_image_items. Taps on an image hide or show the top bar
 * only.
 */
package com.lzy.imagepicker.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.model.protocol.GeneralResultP;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.bean.ImageItem;

/**
 * 看自己相册的大图并可以删除：删除按钮确认后请求服务器删掉这张（图片的 type 是相册照片的 id），
 * 成功后从列表拿掉；删过照片时返回结果 1005（带着剩下的照片），资料页据此重新读资料。删完最后一张自动返回。
 */
public class ImagePreviewDelActivity extends ImagePreviewBaseActivity {

    public static final int RESULT_CHANGED = 1005;

    /**
     * Set once any deletion succeeds, and decides the result code on exit.
     */
    private boolean changed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View deleteButton = findViewById(R.id.btn_del);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.btn_ok).setVisibility(View.GONE);
        // The bottom selection bar is not used on this screen.
        bottomBar.setVisibility(View.GONE);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateTitle();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_del) {
            showDeleteDialog();
        } else if (id == R.id.btn_back) {
            onBackPressed();
        }
    }

    private void showDeleteDialog() {
        // Nothing to delete on an empty list.
        if (currentPosition >= imageItems.size()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("要删除这张照片吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCurrent();
                    }
                })
                .show();
    }

    private void deleteCurrent() {
        // Captured before the request, so a page change while it is pending does not change which
        // photo is removed locally; removal below is by object, not by index.
        final ImageItem item = imageItems.get(currentPosition);
        showProgress("请求中...");
        UserManager.getInstance().deleteAlbumImage(item.getType(), new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                hideProgress();
                // A null result is treated as a network failure, and the list stays unchanged.
                if (result == null) {
                    showToast("删除失败，请检查网络");
                    return;
                }
                // The server's message is shown for both success and failure; only error code 0
                // removes the photo.
                showToast(result.getError_reason());
                if (result.getError_code() != 0) {
                    return;
                }
                changed = true;
                imageItems.remove(item);
                // Deleting the last photo leaves nothing to show, so the screen exits with the
                // changed result.
                if (imageItems.isEmpty()) {
                    onBackPressed();
                    return;
                }
                // Clamps after the last page is removed: with 4 photos and index 3, the removal
                // leaves 3 photos, so the index becomes 2.
                if (currentPosition >= imageItems.size()) {
                    currentPosition = imageItems.size() - 1;
                }
                // The adapter already holds this same list, but setData followed by
                // notifyDataSetChanged is what makes the pager rebuild its pages.
                adapter.setData(imageItems);
                adapter.notifyDataSetChanged();
                // The position is set again after the rebuild, so the pager shows the clamped
                // page.
                viewPager.setCurrentItem(currentPosition, false);
                updateTitle();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // the editor reloads on 1005 only when an Intent comes with it
        setResult(changed ? RESULT_CHANGED : RESULT_CANCELED, new Intent().putExtra("extra_image_items", imageItems));
        finish();
    }

    @Override
    public void toggleBars() {
        // Only the top bar moves here, because the bottom bar stays hidden on this screen.
        if (topBar.getVisibility() == View.VISIBLE) {
            topBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.ip_top_out));
            topBar.setVisibility(View.GONE);
            tintManager.setStatusBarTintResource(R.color.ip_transparent);
            // The system UI flags used here exist from API 16 on, so older devices change only the
            // bar and the tint.
            if (Build.VERSION.SDK_INT >= 16) {
                content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        } else {
            topBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.ip_top_in));
            topBar.setVisibility(View.VISIBLE);
            tintManager.setStatusBarTintResource(R.color.ip_status_bar);
            if (Build.VERSION.SDK_INT >= 16) {
                content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }
}

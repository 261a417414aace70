/*
 * Read-only album viewer built on ImagePreviewBaseActivity: it hides the delete button and bottom
 * bar and shows a title with the one-based position and total, refreshed on each page change. Taps
 * toggle the top bar and full-screen mode. showDeleteDialog confirms a deletion, sends the current
 * item's type to deleteAlbumImage, and drops the item locally without waiting for the reply.
 */
package com.lzy.imagepicker.ui;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.model.protocol.GeneralResultP;
import com.lzy.imagepicker.R;

public class ImagePreviewYLActivity  extends ImagePreviewBaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView btn_delete = (TextView) findViewById(R.id.btn_del);

        btn_delete.setVisibility(View.GONE);

        btn_delete.setOnClickListener(this);

        bottomBar.setVisibility(View.GONE);

        titleView.setVisibility(View.VISIBLE);

        // The position is shown one-based: currentPosition 0 of 5 items passes 1 and 5 to the
        // format string.
        titleView.setText("查看相册" + getString(R.string.ip_preview_image_count, currentPosition+1, imageItems.size()));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps currentPosition in step with the pager, since the title and delete use it.
                currentPosition = position;
                titleView.setText("查看相册" + getString(R.string.ip_preview_image_count, currentPosition + 1, imageItems.size()));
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

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();

    }

    @Override
    public void toggleBars() {
        // Hiding the bar also clears the status bar tint and goes full-screen; showing it restores
        // the tint and keeps layout under the status bar. The flags need API 16, hence the checks.
        if (topBar.getVisibility() == View.VISIBLE) {
            topBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.ip_top_out));
            topBar.setVisibility(View.GONE);
            tintManager.setStatusBarTintResource(R.color.ip_transparent);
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


    private void showDeleteDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("提示");
        b.setMessage("要删除这张照片吗？");
        b.setNegativeButton("取消", null);
        b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int tempPosition = currentPosition;
                if(imageItems.size()>0){
                    showProgress("请求中~~~");
                    // The item's type number identifies the picture to the server.
                    int temp=imageItems.get(currentPosition).getType();
                    UserManager.getInstance().deleteAlbumImage(temp,new DataCallback() {
                        @Override
                        public void dataCallback(Object object) {
                            onGeneralResult((GeneralResultP) object);
                        }

                        public void onGeneralResult(GeneralResultP p) {
                            if (p != null) {
                                if (p.getError_code() == 0) {
                                    showToast(p.getError_reason());

                                } else {
                                    showToast(p.getError_reason());
                                }
                            }
                            // Runs for null replies too, so the progress indicator always closes.
                            hideProgress();
                        }

                    });

                    // The item is removed as soon as the request is sent, whatever the reply; an
                    // emptied list closes the screen.
                    imageItems.remove(currentPosition);
                    if (imageItems.size()==0){
                        onBackPressed();
                    }
                    // The pager adapter gets the shortened list so the deleted page disappears,
                    // and the title count follows.
                    adapter.setData(imageItems);
                    adapter.notifyDataSetChanged();
                    //更新title上的数字
                    titleView.setText("查看相册" + getString(R.string.ip_preview_image_count, currentPosition+1, imageItems.size()));
                }else{
                    // With no items left there is nothing to delete, so the screen closes.
                    onBackPressed();
                }

            }
        });
        b.show();
    }

}

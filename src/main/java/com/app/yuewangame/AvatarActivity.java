/*
 * Shows a single image in a zoomable view, titled with the "name" extra from the launching intent.
 * The "img" extra picks the source: if it is empty the screen closes; if it starts with "http" the
 * image is loaded through ImageLoader with a callback; otherwise it is parsed as a local URI and
 * decoded with a size limit. If local decoding fails, the "urlBak" extra is loaded from the
 * network instead. The progress bar is hidden only once an image is in place.
 */
package com.app.yuewangame;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.base.ImageLoader;
import com.app.controller.DataCallback;
import com.app.util.LogUtil;
import com.app.utils.BitmapUtils;
import com.yougeng.main.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class AvatarActivity extends YWBaseActivity {

    private ImageViewTouch imageView = null;
    private ProgressBar progressBar = null;
    private ImageLoader imageLoader;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_avatar);
        super.onCreateContent(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        String user_name = bundle.getString("name");
        String img_url = bundle.getString("img");
        ((TextView) findViewById(com.app.hx.R.id.txt_top_center)).setText(user_name);
        imageLoader = new ImageLoader(R.drawable.img_load_default);
        imageView = (ImageViewTouch) findViewById(R.id.iv_avatar);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
        progressBar = (ProgressBar) findViewById(R.id.pb_start);
        // finish only schedules the close, so the rest of this method, including the back button
        // setup, still runs.
        if (TextUtils.isEmpty(img_url)) {
            finish();
        } else if (img_url.startsWith("http")) {//网络图片
            imageLoader.displayImage(img_url, imageView, new DataCallback() {
                @Override
                public void dataCallback(Object obj) {
                    onImageLoaded((Boolean) obj);
                }

                // The callback result is cast to Boolean; on false the progress bar stays visible.
                public void onImageLoaded(Boolean isSuccess) {
                    if (isSuccess)
                        progressBar.setVisibility(View.GONE);
                }
            });
        } else {//本地图片
            Uri uri = Uri.parse(img_url);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The decode limit is the shorter screen side divided by 0.55, about 1.8 times that
            // side; a 1080x1920 screen gives (int)(1080 / 0.55) = 1963, so the decode is bounded
            // to 1963x1963.
            int maxSize = (int) (Math.min(dm.widthPixels, dm.heightPixels) / 0.55);
            LogUtil.debug("XX", "解析图片最大大小:" + (maxSize + "x" + maxSize));
            Bitmap bitmap = BitmapUtils.decodeBitmap(this, uri, maxSize, maxSize);
            // A null bitmap means the local file could not be decoded; the backup URL is tried
            // next, and if "urlBak" is empty the view stays blank with the progress bar still
            // showing.
            if (bitmap == null) {
                LogUtil.error("XX", "加载本地大图出错");
                String url_big = bundle.getString("urlBak", "");
                if (!TextUtils.isEmpty(url_big)) {
                    imageLoader.displayImage(url_big, imageView, new DataCallback() {
                        @Override
                        public void dataCallback(Object obj) {
                            onImageLoaded((Boolean) obj);
                        }

                        public void onImageLoaded(Boolean isSuccess) {
                            if (isSuccess)
                                progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                // The local decode runs synchronously on this thread, so the progress bar can be
                // hidden right after the bitmap is set.
                imageView.setImageBitmap(bitmap, null, -1, -1);
                progressBar.setVisibility(View.GONE);
            }
        }
        setLeftPic(com.app.hx.R.drawable.icon_back_color_red, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

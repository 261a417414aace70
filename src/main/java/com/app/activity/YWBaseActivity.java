/*
 * Adds shared overlays on top of each screen's content: a message banner, a GIF overlay, an
 * empty-state view and a loading dialog. onCreate inflates the banner and the empty view into the
 * window's content frame and binds the banner's list to the MessageQueue singleton. The queue then
 * calls onAdd and onRemove to slide the banner in and out. showMessage, openFlower and
 * showEmptyView hand their view changes to runOnUiThread, and one Handler schedules the timed
 * hides. openFlower does nothing until initFlowerView has been called after onCreate.
 */
package com.app.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.adapter.MessageQueue;
import com.app.baseProduct.R;
import com.app.view.LoadingListener;
import com.app.model.RuntimeData;
import com.app.model.protocol.bean.NotifiesItemB;
import com.app.util.LogUtil;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import java.util.regex.Pattern;

public class  YWBaseActivity extends SimpleCoreActivity implements MessageQueue.MessageListener, LoadingListener {
    private Dialog proDialog = null;
    private ImageView img_flower;
    private View layout_flower;
    private View view_empty;
    private ImageView img_empty;
    private TextView txt_content;

    /**
     * mHiddenAction slides a view up by its own height, moving y from 0 to -1 times its height
     * over 500 ms; mShowAction does the reverse, from -1 back to 0.
     */
    protected TranslateAnimation mHiddenAction = null;
    protected TranslateAnimation mShowAction = null;

    protected boolean request = true;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        View view = findViewById(com.app.core.R.id.txt_top_center);
        if (view != null) {
            txtTitle = (TextView) view;
        }
        // A hide animation already set by a subclass is kept, while mShowAction is rebuilt on
        // every call.
        if (mHiddenAction == null) {
            mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f);
            mHiddenAction.setDuration(500);
        }

        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1, Animation.RELATIVE_TO_SELF, 0f);
        mShowAction.setDuration(500);
    }

    private Runnable hideMessageRunnable = new Runnable() {
        @Override
        public void run() {
            MessageQueue.getInstance().hide();
        }
    };
    private Handler handler = new Handler();

    /**
     * The runnable reads msgP when it runs, so the message is passed to it through this field.
     */
    public synchronized void showMessage(NotifiesItemB msg) {
        this.msgP = msg;
        this.runOnUiThread(showMessageRunnable);

    }

    private NotifiesItemB msgP;
    private View layout_message;
    private ListView listView_message;
    private ImageView imgView_arrow;

    @Override
    public void onAdd() {
        if (layout_message != null) {
            layout_message.startAnimation(mShowAction);
            layout_message.setVisibility(View.VISIBLE);
            layout_message.bringToFront();
        }
    }

    @Override
    public void onRemove() {
        // The hide animation always plays, but the banner is set GONE only once the queue has no
        // messages left, so it stays for the remaining ones.
        if (layout_message != null) {
            layout_message.clearAnimation();
            layout_message.startAnimation(mHiddenAction);
        }
        if (!MessageQueue.getInstance().hasMessage()) {
            if (layout_message != null) {
                layout_message.setVisibility(View.GONE);
            }
        }
    }

    protected void getMessage() {

    }

    public void removeMessage(String id) {
        if (MessageQueue.getInstance().getCurrentMessageId().equals(id)) {
            MessageQueue.getInstance().hide();
        }
    }

    private Runnable showMessageRunnable = new Runnable() {
        @Override
        public void run() {
            if (layout_message != null) {
                layout_message.setVisibility(View.VISIBLE);

            }
            MessageQueue.getInstance().setMessage(msgP);
            // Each shown message is hidden 4444 ms later by hideMessageRunnable.
            handler.postDelayed(hideMessageRunnable, 4444);
        }
    };

    private long timeTest = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // timeTest is taken before super.onCreate so the time logged in onResume covers the whole
        // base-class creation.
        timeTest = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        MessageQueue.getInstance().bindActivity(this);
        viewGroup = getRootView();
        layout_message = LayoutInflater.from(this).inflate(
                R.layout.layout_message, viewGroup, false);

        listView_message = (ListView) layout_message
                .findViewById(R.id.listView_message);
        listView_message.setAdapter(MessageQueue.getInstance());
        // The banner is bound and registered as listener before getMessage runs, so messages a
        // subclass loads there find it ready.
        MessageQueue.getInstance().setMessageListener(this);
        viewGroup.addView(layout_message);
        getMessage();
        view_empty = LayoutInflater.from(this).inflate(
                R.layout.view_default_empty, viewGroup, false);
        img_empty = (ImageView) view_empty.findViewById(R.id.img_empty);
        txt_content = (TextView) view_empty.findViewById(R.id.txt_content);
        view_empty.setVisibility(View.GONE);
        viewGroup.addView(view_empty);
    }

    ViewGroup viewGroup;


    /**
     * Does nothing if viewGroup has not been set by onCreate. A null context falls back to the one
     * held by RuntimeData.
     */
    public void initFlowerView(Context context) {
        if (viewGroup != null) {
            layout_flower = LayoutInflater.from(
                    context == null ? RuntimeData.getInstance().getContext()
                            : context).inflate(R.layout.layout_flower, viewGroup,
                    false);
            img_flower = (ImageView) layout_flower.findViewById(R.id.img_flower);
            viewGroup.addView(layout_flower);
        }
    }

    @Override
    public void openFlower() {
        runOnUiThread(showFlowerRunnable);
    }

    private Runnable showFlowerRunnable = new Runnable() {
        @Override
        public void run() {
            if (layout_flower != null && img_flower != null) {
                // If an earlier playback is still showing, its view is hidden and every pending
                // task on handler is cancelled, so its delayed hide cannot cut the new playback
                // short.
                if (layout_flower.getVisibility() == View.VISIBLE) {
                    layout_flower.setVisibility(View.GONE);
                    handler.removeCallbacksAndMessages(null);
                }
                layout_flower.setVisibility(View.VISIBLE);
                int mipmapId = R.drawable.gif_feed_smile;


                // Returning false from both callbacks leaves Glide to deliver the result or the
                // failure to the target as usual. The resource is cast to GifDrawable, so the
                // drawable must be a GIF.
                Glide.with(YWBaseActivity.this).load(mipmapId).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<Integer, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        com.bumptech.glide.load.resource.gif.GifDrawable gifDrawable = (com.bumptech.glide.load.resource.gif.GifDrawable) resource;
                        com.bumptech.glide.gifdecoder.GifDecoder decoder = gifDrawable.getDecoder();
                        long duration = 0;
                        // total duration of one loop is the sum of all frame delays
                        for (int i = 0; i < gifDrawable.getFrameCount(); i++) {
                            duration += decoder.getDelay(i);
                        }
                        // Example: 12 frames of 80 ms each give a duration of 960, so the overlay
                        // is hidden 960 ms after the resource is ready. That matches the single
                        // loop set by the target's loop count of 1.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                layout_flower.setVisibility(View.GONE);
                            }
                        }, duration);
                        return false;
                    }
                }).dontTransform().into(new GlideDrawableImageViewTarget(img_flower, 1));
            }
        }
    };

    private Runnable showEmptyRunnable = new Runnable() {
        @Override
        public void run() {
            if (view_empty != null) {
                view_empty.setVisibility(View.VISIBLE);

            }
        }
    };

    public void showEmptyView(int imgResId, String txtContent) {
        if (img_empty != null) {
            // A non-positive id falls back to the default empty image. Null or empty text keeps
            // whatever text the view already shows.
            img_empty.setImageResource(imgResId > 0 ? imgResId : R.drawable.img_empty);
        }
        if (txt_content != null && !TextUtils.isEmpty(txtContent)) {
            txt_content.setText(txtContent);
        }
        runOnUiThread(showEmptyRunnable);
    }

    public void hideEmptyView() {
        if (view_empty != null && view_empty.getVisibility() == View.VISIBLE) {
            view_empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void startRequestData() {
        startRequestData(true);
    }

    /**
     * Shows one loading dialog, created on first use and reused until requestDataFinish clears it.
     * Nothing is shown once the activity is finishing.
     */
    public void startRequestData(boolean cancelable) {
        if (!this.isFinishing()) {
            hideProgress();

            if (proDialog == null) {
                proDialog = new Dialog(this, R.style.dialog);
                proDialog.setCancelable(true);
                proDialog
                        .setContentView(R.layout.layout_loading_view);
            }
            proDialog.show();

        }
    }

    @Override
    public void requestDataFinish() {
        // The dialog is dismissed only while the activity is not finishing. proDialog is cleared
        // either way, so the next startRequestData builds a fresh one. An exception from dismiss
        // is printed only in debug builds.
        if (proDialog != null && proDialog.isShowing()) {
            try {
                if (!this.isFinishing()) {
                    proDialog.dismiss();
                    proDialog = null;
                }

            } catch (Exception e) {
                if (LogUtil.debug) {
                    e.printStackTrace();
                }
            }

        }
        proDialog = null;

    }

    /**
     * Returns the window's content frame, the parent into which every overlay is added.
     */
    public ViewGroup getRootView() {
        View rootView = getWindow().getDecorView();
        return (ViewGroup) rootView.findViewById(android.R.id.content);
    }


    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In debug builds, logs the time from onCreate to the first onResume once, then zeroes
        // timeTest so later resumes skip it. For example, creation at 1000 and resume at 1350 logs
        // 350 ms.
        if (LogUtil.debug) {
            if (timeTest > 0) {
                timeTest = System.currentTimeMillis() - timeTest;
                LogUtil.log("XX", this.getLocalClassName() + "启动速度:" + timeTest
                        + "毫秒");
                timeTest = 0;
            }

        }
    }

    public boolean checkCameraPermission(){
        boolean result = true;
        // Above LOLLIPOP_MR1, that is API 23 and later, the camera needs a runtime grant. If it is
        // missing, it is requested with code 200 and false is returned, and the answer arrives
        // later in onRequestPermissionsResult. Older versions always return true.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
            //判断是否有相机权限
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 200);
                result = false;
            }
        }
        return result;
    }

    private ImageView ivLeft = null;

    @Override
    protected void setLeftPic(int resId, View.OnClickListener listener) {
        // The image view lookup is cached after the first successful call. The listener goes on
        // both the image and the surrounding view_top_left so a tap on either triggers it. A null
        // listener keeps the earlier ones.
        if (ivLeft == null) {
            View view = findViewById(com.app.core.R.id.iv_top_left);
            if (view != null) {
                ivLeft = (ImageView) view;
                viewLeft = findViewById(com.app.core.R.id.view_top_left);
            }
        }
        if (ivLeft != null) {
            ivLeft.setVisibility(View.VISIBLE);
            ivLeft.setImageResource(resId);
            if (listener != null) {
                ivLeft.setOnClickListener(listener);
                this.viewLeft.setOnClickListener(listener);
            }
        }
    }

    /**
     * 判断是否是魅族
     */
    private boolean isFlyme() {
        // True if any of the four build strings matches the vendor names; only the DISPLAY check
        // ignores case.
        if (Build.FINGERPRINT.contains("Flyme")
                || Pattern.compile("Flyme", Pattern.CASE_INSENSITIVE)
                .matcher(android.os.Build.DISPLAY).find() || Build.MANUFACTURER.contains("Meizu") || Build.BRAND.contains("MeiZu"))
            return true;
        return false;
    }

}

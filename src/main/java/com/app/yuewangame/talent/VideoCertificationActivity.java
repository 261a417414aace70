/*
 * Lets the user build a talent video submission from a video picked on the device and a cover
 * image picked from the gallery, then hands both to VideoCertificationPresenter for upload. Picker
 * results arrive in onActivityResult, which fills videoPath, coverPath, thumbnailPath and the
 * width and height fields. showAuthHistory can fill the same fields from an earlier submission
 * loaded at start-up. Each path that sets one of those fields may enable the next button, and each
 * clear action disables it. A local broadcast with the finish action closes the screen; its
 * receiver is registered in initViews and released in onDestroy.
 */
package com.app.yuewangame.talent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.app.base.CommonActivity;
import com.app.common.BasePresenter;
import com.app.common.ImageLoader;
import com.app.controller.AppController;
import com.app.controller.web.UserManager;
import com.app.jokes.Form.SimpleForm;
import com.app.jokes.activity.VideoPlayActivity;
import com.app.model.protocol.TalentVideoHistoryP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.TalentAuthHistoryB;
import com.app.util.LogUtil;
import com.app.utils.BitmapUtils;
import com.app.utils.CommonUtils;
import com.app.widget.CircleImageView;
import com.app.yuewangame.talent.presenter.VideoCertificationPresenter;
import com.app.yuewangame.talent.view.VideoCertificationView;
import com.app.zxing.image.ScreenUtils;
import com.yougeng.main.R;

public class VideoCertificationActivity extends CommonActivity implements View.OnClickListener, VideoCertificationView {

    /**
     * Request codes that onActivityResult compares to send a returned pick to the video branch or
     * to the cover image branch.
     */
    private static final int REQUEST_PICK_VIDEO = 152; // 定义请求码常量
    private static final int REQUEST_PICK_IMAGE = 153; // 定义请求码常量

    private CircleImageView videoImageView;
    private CircleImageView photoImageView;
    private View nextView;
    /**
     * Starts true, matching the initially checked box. The pick handlers and toggleAgreement
     * enable the next button only while it is true.
     */
    private boolean agreeChecked = true;
    private View checkView;
    //视频路径
    private String videoPath;
    //视频比例
    private int videoWidth;
    /**
     * Width and height come from the saved thumbnail's bounds or from the loaded history, and are
     * sent with the submission. clearVideo resets both to 0.
     */
    private int videoHeight;
    //视频封面图路径
    private String thumbnailPath;
    //封面图路径
    private String coverPath;

    /**
     * These icons are shown only while a video or cover is set, and clearVideo and clearCover hide
     * them again.
     */
    private View deleteVideoView;
    private View closePhotoView;

    private ImageLoader imageLoader;

    private VideoCertificationPresenter presenter;

    private LocalBroadcastManager localBroadcastManager; // 本地广播管理

    class FinishAppReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("action.finish.app.activity")) {
                VideoCertificationActivity.this.finish();
            }
        }
    }

    private FinishAppReceiver finishReceiver;

    @Override
    protected BasePresenter getPresenter() {
        return initPresenter();
    }

    /**
     * Returns one presenter, creating it on first use. getPresenter delegates here, so the base
     * class gets the same object that the click handlers and the history load use.
     */
    protected VideoCertificationPresenter initPresenter() {
        if (CommonUtils.isNull(presenter)) {
            presenter = new VideoCertificationPresenter(this);
        }
        return presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_certifaction;
    }

    @Override
    public void initViews() {
        setTitle("编辑视频资料");

        imageLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);

        videoImageView = (CircleImageView) findViewById(R.id.iv_video);
        photoImageView = (CircleImageView) findViewById(R.id.iv_photo);
        videoImageView.setCornerRadius(5, 5);
        photoImageView.setCornerRadius(5, 5);
        deleteVideoView = findViewById(R.id.iv_video_del);
        closePhotoView = findViewById(R.id.iv_img_close);
        nextView = findViewById(R.id.v_next);
        checkView = findViewById(R.id.v_check);

        // Statuses 2 and 3 ask the presenter for the earlier submission, which comes back through
        // showAuthHistory to prefill the form. onAuthSubmitted sets status 3, so a later visit
        // after submitting reloads that data.
        UserDetailP user = UserManager.getInstance().getCurrentUser();
        int talentStatus = user.getTalent_status();
        if (talentStatus == 2 || talentStatus == 3) {
            initPresenter().loadAuthHistory();
        }

        // 初始化广播
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter("action.finish.app.activity");
        finishReceiver = new FinishAppReceiver();
        // Registered here and unregistered in onDestroy. The filter matches only the finish action
        // string that the receiver also checks.
        localBroadcastManager.registerReceiver(finishReceiver, filter);
    }

    @Override
    public void showProgress(String message) {
        // The message argument is ignored; the dialog always shows the same uploading text with
        // the custom progress layout.
        showProcess("上传中...", com.app.hx.R.layout.layout_custom_progress_dialog, true);
    }

    @Override
    public void setListeners() {
        videoImageView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        deleteVideoView.setOnClickListener(this);
        checkView.setOnClickListener(this);
        photoImageView.setOnClickListener(this);
        closePhotoView.setOnClickListener(this);
        findViewById(R.id.v_xieyi).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // At first the video thumbnail routes here to open the picker. After a valid video is
        // picked, or history is shown, its listener is replaced with one that plays the video.
        // clearVideo routes it back here.
        switch (v.getId()) {
            case R.id.iv_video: //选择上传视频
                openVideoPicker();
                break;
            case R.id.v_check: //切换协议状态
                toggleAgreement();
                break;
            case R.id.v_xieyi: //查看协议
                CommonUtils.openUrl("m/talent_auth_histories/protocol", true);
                break;
            case R.id.iv_photo: //打开图库
                openImagePicker();
                break;
            case R.id.iv_img_close: //清空封面图
                clearCover();
                break;
            case R.id.iv_video_del: //清空视频截图
                clearVideo();
                break;
            case R.id.v_next: //提交
                submitVideo();
                break;
        }
    }


    /**
     * 打开图片选择器
     */
    private void openImagePicker() {
        // Picks from the shared images collection. The result returns to onActivityResult under
        // REQUEST_PICK_IMAGE, where the DATA column gives coverPath.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * 提交视频
     */
    private void submitVideo() {
        // Only a non-empty video path is checked here. Cover, thumbnail and dimensions are passed
        // as they currently are, which may be local file paths or URLs copied from a loaded
        // history.
        if (!CommonUtils.isEmpty(videoPath)) {
            initPresenter().submitAuth(this, videoPath, coverPath, thumbnailPath, videoWidth, videoHeight);
        }
    }

    /**
     * 打开视频选择器
     */
    private void openVideoPicker() {
        Intent intent = new Intent();
        // When useContentPicker() returns true, a generic content chooser is used with a combined
        // video and image type string. Otherwise the picker lists the shared video collection.
        // Either result is read through the DATA column in onActivityResult.
        if (useContentPicker()) {
            intent.setType("video/*;image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_PICK_VIDEO);
    }

    /**
     * 选择协议
     */
    private void toggleAgreement() {
        // Unchecking always disables next. Checking enables it again only when a video and a cover
        // are both already set.
        if (agreeChecked) {
            checkView.setBackground(getResources().getDrawable(R.drawable.img_talent_normal));
            agreeChecked = false;
            nextView.setEnabled(false);
        } else {
            checkView.setBackground(getResources().getDrawable(R.drawable.img_talent_checked));
            agreeChecked = true;
            if (!CommonUtils.isEmpty(videoPath) && !CommonUtils.isEmpty(coverPath)) {
                nextView.setEnabled(true);
            }
        }
    }

    /**
     * 选择回调
     *
     * @param requestCode 请求码
     * @param resultCode  响应码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In the video branch the returned URI is resolved to a file path through the DATA column,
        // and the cursor is closed on every exit from this branch.
        if (requestCode == REQUEST_PICK_VIDEO && resultCode == RESULT_OK && data != null) {
            // 获取选择的文件的URI
            Uri videoUri = data.getData();
            // 获取视频文件的路径
            String[] filePathColumn = {MediaStore.Video.Media.DATA};
            Cursor cursor = getContentResolver().query(videoUri, filePathColumn, null, null, null);
            if (cursor == null) {
                return;
            }
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // An empty result, or a provider without the DATA column, ends the branch without
            // changing any state.
            if (!cursor.moveToFirst() || columnIndex < 0) {
                cursor.close();
                return;
            }
            String path = cursor.getString(columnIndex); // 获取视频文件的路径
            long time = CommonUtils.getVideoDuration(path);

            LogUtil.log("XX测试", path + ",时间:" + time);
            // The duration must lie strictly between 1000 and 30 * 1000, which the toasts describe
            // as 1 and 30 seconds. For example, 15000 is accepted, exactly 1000 gets the minimum
            // message and exactly 30000 gets the maximum message. A rejected pick leaves any
            // earlier video in place.
            if (1000 < time && time < 30 * 1000) {
                // Stored before showVideoThumbnail so that its enable check sees the new path. The
                // play listener below reads this field at click time, so it plays whatever video
                // is current.
                videoPath = path;
                showVideoThumbnail(path, time);
                videoImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleForm form = new SimpleForm();
                        form.setUrl(videoPath);
                        // Playback here is sized to the full screen, not to the measured thumbnail
                        // dimensions.
                        form.setHeight(ScreenUtils.getScreenHeight());
                        form.setWidth(ScreenUtils.getScreenWidth());
                        AppController.getInstance().goToActivity(VideoPlayActivity.class, form);
                    }
                });
            } else if (1000 >= time) {
                showToast("视频至少需要1秒钟哦~");
            } else if (time >= 30 * 1000) {
                showToast("视频最长30秒哦~");
            }
            cursor.close();
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            // 获取选择的文件的URI
            Uri imageUri = data.getData();
            // 获取图片文件的路径
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // In the image branch the DATA column of the returned URI becomes coverPath, and
            // refreshCoverPreview shows it and re-checks the next button.
            Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            coverPath = cursor.getString(columnIndex); // 获取图片文件的路径
            refreshCoverPreview();
            cursor.close();
        }
    }

    /**
     * Decodes the full cover file for the preview when a path is set, then enables next only if
     * agreement, video and cover are all present. It never disables the button.
     */
    private void refreshCoverPreview() {
        if (!CommonUtils.isEmpty(coverPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
            photoImageView.setImageBitmap(bitmap);
            closePhotoView.setVisibility(View.VISIBLE);
        }
        if (agreeChecked && !CommonUtils.isEmpty(videoPath) && !CommonUtils.isEmpty(coverPath)) {
            nextView.setEnabled(true);
        }

    }

    /**
     * 显示视频缩略图，并保存截图、记录其宽高
     *
     * @param videoPath 视频的路径
     * @param duration  时长
     */
    private void showVideoThumbnail(String videoPath, long duration) {
        videoImageView.setBackgroundColor(getResources().getColor(com.app.hx.R.color.transparent));
        videoImageView.setImageBitmap(CommonUtils.getVideoThumbnail(videoPath));
        // The thumbnail is written to a file so it can be uploaded, and that file's path feeds the
        // bounds read below.
        thumbnailPath = BitmapUtils.saveBitmap(getActivityContext(), CommonUtils.getVideoThumbnail(videoPath));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 这里设置为true以获取图片的尺寸而不加载图片本身
        BitmapFactory.decodeFile(thumbnailPath, options);
        // Only the bounds are decoded, so the stored sizes are the thumbnail bitmap's pixel size.
        // For example, a 720 by 1280 thumbnail stores videoWidth 720 and videoHeight 1280.
        videoHeight = options.outHeight;
        videoWidth = options.outWidth;
        LogUtil.log("XX测试", "img_url:" + thumbnailPath + ",缩略宽:" + videoWidth + "长:" + videoHeight);

        showView(deleteVideoView);

        if (agreeChecked && !CommonUtils.isEmpty(this.videoPath) && !CommonUtils.isEmpty(coverPath)) {
            nextView.setEnabled(true);
        }

    }

    /**
     * Resets every video field to empty or 0, restores the placeholder, hides the delete icon and
     * disables next. It also points the thumbnail's click back at the picker through this
     * activity's onClick.
     */
    private void clearVideo() {
        thumbnailPath = "";
        videoPath = "";
        videoWidth = 0;
        videoHeight = 0;
        videoImageView.setBackground(getResources().getDrawable(R.drawable.img_edit_video_data));
        videoImageView.setImageBitmap(null);
        hideView(deleteVideoView);

        nextView.setEnabled(false);

        videoImageView.setOnClickListener(this);
    }

    /**
     * Clears only the cover. Because next needs both a cover and a video, the button is disabled
     * in every case.
     */
    private void clearCover() {
        coverPath = "";
        photoImageView.setBackground(getResources().getDrawable(R.drawable.bg_voice_photo));
        photoImageView.setImageBitmap(null);
        hideView(closePhotoView);
        nextView.setEnabled(false);
    }

    @Override
    public void onAuthSubmitted() {
        UserDetailP user = UserManager.getInstance().getCurrentUser();
        // Users lacking either the talent flag or ID certification also open
        // TalentDescriptionActivity. In every case the cached user is stored back with status 3
        // before this screen finishes.
        if (!user.isHasTalent() || !user.isCertificationId()) {
            goTo(TalentDescriptionActivity.class);
        }
        user.setTalent_status(3);
        UserManager.getInstance().setCurrentUser(user);
        finish();
    }

    @Override
    public void showAuthHistory(TalentVideoHistoryP p) {
        // Each part of the earlier submission is applied only when present, so missing images
        // leave the placeholders. thumbnailPath and coverPath receive the remote image URLs, in
        // the same fields that otherwise hold local file paths.
        if (!CommonUtils.isNull(p)) {
            final TalentAuthHistoryB authHistory = p.getTalent_auth_history();
            if (!CommonUtils.isNull(authHistory)) {
                if (!CommonUtils.isEmpty(authHistory.getVideo_fragment_image())) {
                    imageLoader.displayImage(authHistory.getVideo_fragment_image(), videoImageView, R.drawable.img_edit_video_data);
                    thumbnailPath = authHistory.getVideo_fragment_image();
                    deleteVideoView.setVisibility(View.VISIBLE);
                }
                if (!CommonUtils.isEmpty(authHistory.getVideo_cover_image())) {
                    imageLoader.displayImage(authHistory.getVideo_cover_image(), photoImageView, R.drawable.bg_voice_photo);
                    coverPath = authHistory.getVideo_cover_image();
                    closePhotoView.setVisibility(View.VISIBLE);
                }
                videoWidth = authHistory.getVideo_width();
                videoHeight = authHistory.getVideo_height();

                // A stored video URL alone enables next here.
                if (!CommonUtils.isEmpty(authHistory.getVideo_url())) {
                    videoPath = authHistory.getVideo_url();
                    nextView.setEnabled(true);
                }
            // Replaces the picker click with playback of the stored URL at the stored width and
            // height.
            videoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleForm form = new SimpleForm();
                    form.setUrl(authHistory.getVideo_url());
                    form.setHeight(authHistory.getVideo_height());
                    form.setWidth(authHistory.getVideo_width());
                    AppController.getInstance().goToActivity(VideoPlayActivity.class, form);
                }
            });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The null check skips unregistering when initViews never created the receiver.
        if (finishReceiver != null) {
            localBroadcastManager.unregisterReceiver(finishReceiver); // 解注册broadcastReceiver
        }
        super.onDestroy();
    }
}

/*
 * Plays an anchor's showcase video taken from an AnchorDetailP argument. The video and the cover
 * image are both sized to the video's recorded width and height. The video starts on its own once
 * prepared, unless the fragment has already been paused once. After that, the play button and
 * cover stay up until the user taps. Taps on the video or the overlay toggle play and pause, and
 * the play button resumes after completion. Progress display is delegated to the host
 * AnchorShowActivity.
 */
package com.app.yuewangame.talent.page;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.app.base.BaseFragment;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.AnchorDetailP;
import com.app.util.LogUtil;
import com.app.utils.CommonUtils;
import com.app.yuewangame.talent.AnchorShowActivity;
import com.app.yuewangame.views.AllScreenVideoView;
import com.app.yuewangame.views.ChangeSizeImageView;
import com.app.zxing.image.ScreenUtils;
import com.yougeng.main.R;

/**
 * 视频页面
 */
public class VideoFragment extends BaseFragment implements View.OnClickListener {

    private AllScreenVideoView videoView;
    private View playButton;
    private View tempView;
    /**
     * Set by completion and onPause. playVideo uses it to choose a direct start over a toggle.
     */
    private boolean isPaused;
    private AnchorDetailP anchorDetail;
    private ChangeSizeImageView coverView;
    private ImageLoader imageLoader;

    /**
     * 是否应该自动播放视频
     */
    private boolean shouldAutoPlay = true;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_show;
    }

    @Override
    public void initView() {
        // Read from the "ANCHORDETAILP" argument.
        anchorDetail = (AnchorDetailP) getArguments().getSerializable("ANCHORDETAILP");
        playButton = rootView.findViewById(R.id.v_play);
        videoView = (AllScreenVideoView) rootView.findViewById(R.id.v_video);
        tempView = rootView.findViewById(R.id.v_temp);
        coverView = (ChangeSizeImageView) rootView.findViewById(R.id.v_temp2);
        // Returns with the views found but no video source set; bindListeners still runs
        // afterwards.
        if (anchorDetail == null)
            return;

        videoView.setVideoRealW(anchorDetail.getVideo_width());
        videoView.setVideoRealH(anchorDetail.getVideo_height());

        coverView.setVideoRealW(anchorDetail.getVideo_width());
        coverView.setVideoRealH(anchorDetail.getVideo_height());
        videoView.setVideoURI(Uri.parse(anchorDetail.getVideo_url()));

        imageLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);
        if (!CommonUtils.isEmpty(anchorDetail.getVideo_fragment_image()))
            imageLoader.displayImage(anchorDetail.getVideo_fragment_image(), coverView, com.app.hx.R.drawable.avatar_default_round);

        LogUtil.log("XX测试", ScreenUtils.getScreenHeight() + "," + ScreenUtils.getScreenWidth());
    }

    @Override
    public void bindListeners() {
        videoView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        tempView.setOnClickListener(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Once onPause has cleared shouldAutoPlay, a later prepare leaves the cover and
                // play button showing and waits for a tap.
                if (shouldAutoPlay) {
                    hideProgress();
                    videoView.start();
                    hideView(coverView);
                    hideView(playButton);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Showing the play button after completion lets playVideo restart from isPaused.
                isPaused = true;
                playButton.setVisibility(View.VISIBLE);
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                hideProgress();
                showToast("播放视频出错~");
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
    }

    @Override
    public void onPause() {
        videoView.pause();
        // Autoplay is turned off for good, so onResume shows the play button and cover instead of
        // restarting.
        shouldAutoPlay = false;
        showView(playButton);
        isPaused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!shouldAutoPlay) {
            showView(playButton);
            showView(coverView);
        }
    }

    @Override
    public void showProgress(final String msg) {
        ((AnchorShowActivity) getContext()).startRequestData();
    }

    @Override
    public void hideProgress() {
        ((AnchorShowActivity) getContext()).requestDataFinish();
    }


    /**
     * Does not change isPaused, so a later play-button tap goes through toggleVideo, which starts
     * the video because it is not playing.
     */
    public void pauseVideo() {
        if (!CommonUtils.isNull(videoView)) {
            videoView.pause();
            playButton.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected BasePresenter providePresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_video:
                toggleVideo();
                break;
            case R.id.v_temp:
                toggleVideo();
                break;
            case R.id.v_play:
                playVideo();
                break;
        }
    }

    private void playVideo() {
        // Paused after completion or onPause: start directly. Otherwise fall back to the
        // play/pause toggle.
        if (isPaused) {
            videoView.start();
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    isPaused = true;
                    playButton.setVisibility(View.VISIBLE);
                }
            });
            hideView(coverView);
            hideView(playButton);
            isPaused = false;
        } else {
            toggleVideo();

        }
    }

    private void toggleVideo() {
        hideView(coverView);
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setVisibility(View.VISIBLE);
            // Cleared so that a later play-button tap toggles based on isPlaying rather than
            // taking the direct-start path.
            isPaused = false;
        } else {
            videoView.start();
            playButton.setVisibility(View.GONE);
        }
    }
}

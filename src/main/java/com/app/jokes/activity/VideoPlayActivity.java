/*
 * Plays a video from the url, width and height in the launch SimpleForm. Playback starts once the
 * player is prepared, and the screen closes when playback ends or the back button is tapped.
 */
package com.app.jokes.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;

import com.app.activity.YWBaseActivity;
import com.app.jokes.Form.SimpleForm;
import com.app.jokes.widgets.FullVideoView;
import com.app.util.LogUtil;
import com.app.utils.CommonUtils;
import com.example.funnyjokeprojects.R;

public class VideoPlayActivity extends YWBaseActivity {
	private FullVideoView videoView;
	private  int videoWidth;
	private  int videoHeight;
	private String videoUrl;
	
	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
	   	
	    @Override
	    public void onPrepared(MediaPlayer mp) {
	    	// setVideoURI does not start playback by itself, so playing begins here once the
	    	// source is ready.
	    	videoView.start();
	    }
	};
	
	
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			// The end-of-playback toast appears only in debug builds; the screen closes either
			// way.
			if (LogUtil.debug){
				showToast("播放结束！");
			}
			CommonUtils.closeActivity(VideoPlayActivity.this);
		}
	};
	
	
	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			showToast("播放失败,请退出重试！");
			// Returning false reports the error as not handled by this listener.
			return false;
		}
	};
	
	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_videoplay);
		super.onCreateContent(savedInstanceState);
		
		if (getIntent()!=null && !TextUtils.isEmpty(((SimpleForm)getParam()).getUrl())){
			videoUrl = ((SimpleForm)getParam()).getUrl();
			videoWidth = ((SimpleForm)getParam()).getWidth();
			videoHeight =  ((SimpleForm)getParam()).getHeight();
		}
		
		videoView = (FullVideoView) findViewById(R.id.video_view);
		// The player is set up only for a non-empty url with positive width and height; otherwise
		// nothing plays. The real size reaches FullVideoView before the source is set.
		if (!TextUtils.isEmpty(videoUrl) && videoHeight > 0 && videoWidth > 0){
			videoView.setVideoRealW(videoWidth);
			videoView.setVideoRealH(videoHeight);
			videoView.setOnCompletionListener(completionListener);
			videoView.setOnPreparedListener(preparedListener);
			videoView.setOnErrorListener(errorListener);
			videoView.setMediaController(new MediaController(this));  
			videoView.setVideoURI(Uri.parse(videoUrl));
		}
		
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Playback is stopped, which releases the player, before the screen closes; the
				// screen closes even when nothing is playing.
				if (videoView !=null && videoView.isPlaying()){
					videoView.stopPlayback();
				}
				CommonUtils.closeActivity(VideoPlayActivity.this);
			}
		});

	}

}

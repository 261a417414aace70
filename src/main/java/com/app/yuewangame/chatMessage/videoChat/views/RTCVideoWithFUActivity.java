/*
 * Base screen for a video chat with beauty effects. It takes camera preview frames and call events
 * from the RTC layer and turns the beauty controls into stored values. Most slider callbacks
 * divide progress by max to get a 0..1 float, but the blur and beauty levels keep the raw integer.
 * onPreviewFrame keeps only the newest frame and gives its buffer back to the camera.
 * onRemoteUserOnline moves to the UI thread before it acts on the remote user's fee.
 */
package com.app.yuewangame.chatMessage.videoChat.views;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.app.yuewangame.chatMessage.videoChat.test.DefaultOptions;
import com.app.yuewangame.chatMessage.videoChat.widget.BaseDoubleTabListener;
import com.io.agoralib.RtcEventListener;

import io.agora.rtc.mediaio.SurfaceTextureHelper;

/**
 * Abstract, so a subclass supplies the layout, the call handling and the base-class hooks that are
 * left empty here.
 */
public abstract class RTCVideoWithFUActivity extends FUBaseUIActivity implements
		Camera.PreviewCallback, RtcEventListener {
	private SurfaceTextureHelper textureHelper;

	private Context mContext;
	private HandlerThread mHandlerThread;
	private Handler mHandler;

	private byte[] mCurrentFrame;
	private int mFrameRate;

	private Camera mCamera;
	private int cameraIndex = Camera.CameraInfo.CAMERA_FACING_FRONT;
	private int rotation;
	private int orientation;
	private static final int BUFFER_COUNT = 3;
	private byte[][] mBytes;
	private int mWidth = 1280;
	private int mHeight = 720;

	private String mEffectFileName;
	private int mEffectType = 0;

	private boolean isAutoFocus = true;
	public static final String TAG = RTCVideoWithFUActivity.class
			.getSimpleName();
	private boolean isFirstFrame = true; // 是否为第一帧
	private boolean isPause = false; // 是否为暂停状态

	private String mFiltersName = DefaultOptions.FILTER_NAMES[0];

	private int mFaceShape = 3;
	private float mCheekThinning = 1.0f;
	private float mEnlargingEye = 0.0f;
	private float mRedLevel = 0.5f;
	private float mBlurLevel = 6f;
	private float mColorLevel = 0.2f;
	private float mFilterLevel = 1.0f;
	private float mSmoothLevel = 0.5f;
	private float mEyeBright = 0.5f;
	private float mBeautyLevel;
	private float mFaceShapeLevel;
	private BaseDoubleTabListener tabListener = null;
	private int TAP_COUNT = 0;

	private int effectNamesIndex = 0;
	private int mRetry = 0;


	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		// Assigned before the super call, so the field is already set if the base setup calls back
		// into this class.
		mContext = getBaseContext();
		super.onCreateContent(savedInstanceState);
	}

	@Override
	public void onCallReady() {

	}

	void onPreviewStateChanged(boolean isOpenMakeup) {


	}


	@Override
	public void onNetworkQuality(final int txQuality , final int rxQuality ){
		// runOnUiThread posts the empty runnable to the main thread, so the quality values are not
		// read here.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}


	@Override
	public void onRemoteUserOnline( final int elapsed, final int uid , final int duration,final int fee){
		// The fee is passed to startCountDown on the UI thread; elapsed, uid and duration are not
		// used.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startCountDown(fee);
			}
		});

	}

	private void startCountDown(int fee){

	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// mCurrentFrame holds the same array that is handed back to the camera on the next line,
		// so a later preview frame may overwrite its contents.
		mCurrentFrame = data;
		//从预览获取图片数据
		camera.addCallbackBuffer(data);
		isFirstFrame = false;
	}


	@Override
	protected void applyBlurLevel(int level) {
		// Stored as the raw level, unlike most other controls, which are scaled by max.
		mBlurLevel = level;
	}

	@Override
	protected void applyBeautyLevel(int level) {
		mBeautyLevel = level;
	}

	@Override
	protected void applyCheekThinLevel(int progress, int max) {
		// 1.0f forces float division, so progress 30 with max 100 gives 0.3 rather than 0; a max
		// of 0 gives Infinity, or NaN when progress is also 0, and throws no exception.
		mCheekThinning = 1.0f * progress / max;
	}

	@Override
	protected void applyColorLevel(int progress, int max) {
		mColorLevel = 1.0f * progress / max;
	}

	@Override
	protected void applyBeautyFilter(String filter) {

	}

	@Override
	protected void applyFilterLevel(int level, int max) {
		mFilterLevel = 1.0f*level/max;
	}

	@Override
	protected void applyEnlargeEyeLevel(int level, int max) {
		mEnlargingEye =1.0f*level/max;
	}

	@Override
	protected void applyFilter(String label) {
		mFiltersName = label;
	}

	@Override
	protected void applyRedLevel(int level, int max) {
		mRedLevel = 1.0f*level / max;
	}

	@Override
	protected void applyFaceShapeLevel(int level, int max) {
		// Same scaling as the other sliders, for example level 5 of 10 gives 0.5.
		mFaceShapeLevel = 1.0f*level / max;
	}

	@Override
	protected void applyFaceShape(int value) {
		mFaceShape = value;
	}

	@Override
	protected void switchCamera() {
	}

	@Override
	protected void onVideoReady() {
	}

	@Override
	protected void releaseResources() {
	}
}

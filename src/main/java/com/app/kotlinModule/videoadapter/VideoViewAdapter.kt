/*
 * Binds a paged RecyclerView of video feeds, with one PLMediaPlayer shared by all pages so only
 * the current page plays. Each row shows the author's avatar, name, play count, a follow button
 * and a bottom bar, whose share and comment actions pause the player. Page callbacks from the
 * layout manager start playback. onItemClicked starts page 0 once, and onItemToggled releases the
 * old player and plays the new page. playVideoResources sets up the row's play button, seek bar
 * and timer, then preparePlayer loads the URL, and playback starts when the player reports it is
 * prepared. Subclasses supply showInputComment.
 */
package com.app.kotlinModule.videoadapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.app.presenter.ImageLoader
import com.app.jokes.feed2.FeedPresenter
import com.app.jokes.protocol.model.FeedsB
import com.app.jokes.widgets.FeedBottomBar
import com.app.jokes.widgets.FeedListener
import com.app.jokes.widgets.ViewPagerLayoutManager
import com.app.util.LogUtil
import com.app.utils.CommonUtils
import com.app.widget.CircleImageView
import com.example.funnyjokeprojects.R
import com.pili.pldroid.player.AVOptions
import com.pili.pldroid.player.PLMediaPlayer
import com.pili.pldroid.player.PLOnBufferingUpdateListener
import com.pili.pldroid.player.PLOnCompletionListener
import com.pili.pldroid.player.PLOnErrorListener
import com.pili.pldroid.player.PLOnInfoListener
import com.pili.pldroid.player.PLOnPreparedListener
import com.pili.pldroid.player.PLOnVideoSizeChangedListener
import java.io.IOException
import java.util.ArrayList
import java.util.Locale

/**
 * 视频播放adapter
 */
abstract class VideoViewAdapter(var ctx: Context, var list: ArrayList<FeedsB>?, var presenter: FeedPresenter?, var recyclerView: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), FeedListener {

    /**
     * The cast holds because onCreateViewHolder builds every holder through createVideoViewHolder,
     * whose return type is VideoViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindVideoViewHolder(holder as VideoViewHolder?, position);
    }

    /**
     * The single player for all pages. It is created lazily and is null after onItemToggled
     * releases it or after preparePlayer hits an IOException.
     */
    var mediaPlayer: PLMediaPlayer? = null
    /**
     * Set once the delayed first-page play has run, so onItemClicked starts page 0 at most once.
     */
    var first = false
    /**
     * Shared by every surface that callBack is added to: true after any of them is destroyed,
     * false after any is created.
     */
    var destroyed = false
    /**
     * The page currently playing. It starts at 0, so onItemToggled ignores a toggle to page 0
     * until another page has played, and onItemClicked starts page 0 instead.
     */
    var playPosition = 0

    override fun getItemCount(): Int {
        return list!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        return createVideoViewHolder(parent, viewType)
    }

    var imgPresenter = ImageLoader(0);
    var screenWidth: Int = 0;
    var screenHeight: Int = 0;
    /**
     * Main-thread handler for the one-second progress ticks and the delayed first play.
     * onItemToggled clears everything posted to it.
     */
    var handler: Handler? = null;
    var avOptions: AVOptions? = null;

    /**
     * The layout manager must be a ViewPagerLayoutManager, or the cast throws while the adapter is
     * being constructed.
     */
    init {
        screenWidth = ctx!!.resources.displayMetrics.widthPixels
        screenHeight = ctx!!.resources.displayMetrics.heightPixels
        (recyclerView.layoutManager as ViewPagerLayoutManager).setOnViewPagerListener(this);
        handler = Handler(Looper.getMainLooper());
        // Built once and passed to every PLMediaPlayer this adapter creates.
        avOptions = AVOptions();
        avOptions!!.setInteger("mediacodec", 0);
        avOptions!!.setInteger("fast-open", 1);
        avOptions!!.setInteger("open-retry-times", 5);
        avOptions!!.setInteger("timeout", 10 * 1000);
        avOptions!!.setInteger("accurate-seek", 1);
        avOptions!!.setInteger("prefer-format", 2);
    }

    /**
     * Items are appended only when a list already exists. A null argument throws. Only the new
     * rows are announced, so the page playing keeps its row.
     */
    override fun onItemsLoaded(list: MutableList<FeedsB>?) {
        if (this.list != null) {
            this.list!!.addAll(list!!)
            // Example: with 10 rows and 5 loaded, the size becomes 15, so the inserted range
            // starts at 15 - 5 = 10 and covers 5 rows.
            notifyItemRangeInserted(this.list!!.size - list.size, list.size)
        }
    }

    /**
     * Looks up each row's child views once, so that binding and playback reuse them.
     */
    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var civAvatar: CircleImageView = itemView.findViewById<CircleImageView>(R.id.civ_avatar)
        var txtNickName: TextView = itemView.findViewById<TextView>(R.id.txt_nick_name)
        var txtPlayNums: TextView = itemView.findViewById<TextView>(R.id.txt_play_nums)
        var txtFollowVideo: TextView = itemView.findViewById<TextView>(R.id.txt_follow_video)
        var itemFeedBottom: View = itemView.findViewById<View>(R.id.item_feed_bottom)
        var videoView: SurfaceView = itemView.findViewById<SurfaceView>(R.id.PLVideoView)
        var imgCover: ImageView = itemView.findViewById<ImageView>(R.id.img_conver)
        var progressBar: View = itemView.findViewById<View>(R.id.ProgressBar)
        var txtTotalTimer: TextView = itemView.findViewById<TextView>(R.id.txt_total_timer)
        var txtPlayingTimer: TextView = itemView.findViewById<TextView>(R.id.txt_playing_timer)
        var sbPlayBar: SeekBar = itemView.findViewById<SeekBar>(R.id.sb_play_bar)
        var imgPlay: ImageView = itemView.findViewById<ImageView>(R.id.img_play)
    }
    /**
     * 创建VideoView
     */
    open fun createVideoViewHolder(parent: ViewGroup?, viewType: Int): VideoViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(ctx).inflate(R.layout.item_douyin_videoview, parent, false);
        return VideoViewHolder(view)
    }

    /**
     * 绑定VideoView
     */
    open fun bindVideoViewHolder(holder: VideoViewHolder?, position: Int) {
        // Throws if the list is null or the position is out of range.
        val feed = list!![position];
        holder?.let {
            if (!TextUtils.isEmpty(feed!!.avatar_small_url))
                imgPresenter.displayImage(feed!!.avatar_small_url, it.civAvatar!!, R.drawable.avatar_default_round);
            else
                it.civAvatar!!.setImageResource(R.drawable.avatar_default_round)
            if (!TextUtils.isEmpty(feed!!.nickname)) {
                it.txtNickName!!.text = feed!!.nickname
            } else {
                it.txtNickName!!.text = ""
            }
            it.txtPlayNums!!.text = feed!!.browse_num.toString() + "次播放"
            it.txtFollowVideo!!.visibility = if (feed.isIs_follow) View.GONE else View.VISIBLE
            // The click sends a followUser action with the user id, then marks the feed as
            // followed so that later binds hide the button.
            if (!feed.isIs_follow) {
                it.txtFollowVideo.setOnClickListener {
                    presenter!!.handleAction(ctx, "followUser", feed.user_id.toString())
                    feed.isIs_follow = true
                    holder!!.txtFollowVideo!!.visibility = View.GONE
                }
            }
            // The instance is not stored. Its overrides route share, comment and other actions
            // back into this adapter and its presenter.
            object : FeedBottomBar(ctx, feed, it.itemFeedBottom) {
                /**
                 * Pauses whenever a player exists, even if it is already paused. The timer stops
                 * on its next tick because isPlaying becomes false.
                 */
                override fun onSharePopupShown() {
                    if (mediaPlayer != null)
                        mediaPlayer!!.pause()
                    holder?.imgPlay!!.animate().alpha(1.0f).start()
                }

                /**
                 * Pauses only a playing video, then lets the subclass open comment input for this
                 * feed.
                 */
                override fun onCommentClicked() {
                    if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                        mediaPlayer!!.pause()
                        holder?.imgPlay!!.animate().alpha(1.0f).start()
                    }
                    showInputComment(feed.getId());
                }

                override fun postAction(action: String?, params: String?) {
                    presenter!!.handleAction(ctx, action, params);
                }
            }
            // The cover is loaded only when both the cover URL and the video URL are non-empty.
            if (!TextUtils.isEmpty(feed.video.video_image_file_url) && !TextUtils.isEmpty(feed.video.video_file_url)) {
                imgPresenter.displayImage(feed.video.video_image_file_url, it.imgCover, R.drawable.img_video_default)
                // With false, the surface stays behind the window, so the cover and play icon can
                // be drawn above it.
                it.videoView!!.setZOrderOnTop(false)
                if (it.videoView!!.holder == null){
                    it.videoView!!.holder.addCallback(callBack);
                }

            }
        }
    }

    /**
     * 准备视频播放器
     */
    fun preparePlayer(surfaceView: SurfaceView, videoUrl: String, position: Int) {
        try {
            surfaceView.let { mSurfaceView ->
                if (mediaPlayer == null)
                    mediaPlayer = PLMediaPlayer(ctx, avOptions);
                mediaPlayer!!.setOnErrorListener(errorListener);
                mediaPlayer!!.setOnInfoListener(infoListener);
                mediaPlayer!!.setOnCompletionListener(object : PLOnCompletionListener {
                    override fun onCompletion() {
                        // Auto-advance at the end of a video. With itemCount 5, position 3 scrolls
                        // to 4, and position 4 stays put.
                        if (position < itemCount - 1)
                            recyclerView.smoothScrollToPosition(position + 1);
                    }
                })
                mediaPlayer!!.setOnBufferingUpdateListener(bufferingListener);
                mediaPlayer!!.setWakeMode(ctx, PowerManager.PARTIAL_WAKE_LOCK);
                mediaPlayer!!.setDataSource(videoUrl);
                mediaPlayer!!.setOnVideoSizeChangedListener(object : PLOnVideoSizeChangedListener {
                    override fun onVideoSizeChanged(width: Int, height: Int) {
                        // Zero sizes are skipped. The surface always spans the full screen width,
                        // takes its height from size[1], and is centered.
                        if (width != 0 && height != 0) {
                            val size = CommonUtils.calculateVideoSize(ctx, width, height)
                            if (size != null && size.isNotEmpty()) {
                                val layoutParams = FrameLayout.LayoutParams(ctx!!.resources.displayMetrics.widthPixels, size.get(1))
                                layoutParams.gravity = Gravity.CENTER;
                                mSurfaceView.layoutParams = layoutParams
                            }
                        }
                    }
                })
                // The callback is added first so that destroyed tracks this surface, then the
                // player draws into it.
                mSurfaceView.holder.addCallback(callBack);
                mediaPlayer!!.setDisplay(mSurfaceView.holder)
            }
        } catch (e: UnsatisfiedLinkError) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }


    // 记录Surface是否已销毁
    var callBack: SurfaceHolder.Callback? = object : SurfaceHolder.Callback {
        override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {}

        override fun surfaceDestroyed(holder: SurfaceHolder?) {
            destroyed = true
            LogUtil.i("jdoe", "surfaceDestroyed")
        }

        override fun surfaceCreated(holder: SurfaceHolder?) {
            destroyed = false
            LogUtil.i("jdoe", "surfaceCreated")
        }
    };
    /**
     * These three listeners are stateless objects shared by every player instance.
     */
    val errorListener: PLOnErrorListener = ErrorLogListener;
    val infoListener: PLOnInfoListener = InfoLogListener;
    val bufferingListener: PLOnBufferingUpdateListener = NoOpBufferingUpdateListener;

    override fun onItemClicked(position: Int, view: View) {
        LogUtil.i("jdoe", "onInitComplete:position=${position}");
        // Only position 0 is handled, and only until first is set. The play runs 1000 ms later,
        // and a page toggle within that delay cancels it through removeCallbacksAndMessages(null),
        // leaving first false.
        if (position == 0 && !first) {
            handler!!.postDelayed(object : Runnable {
                override fun run() {
                    playVideoResources(position, view);
                    first = true
                }
            }, 1 * 1000)
        }
    }

    override fun onItemToggled(view: View?, position: Int, isNext: Boolean) {
        LogUtil.i("jdoe", "onPageSelected:position=${position}");
        // A toggle to the page already playing is ignored. Otherwise the old player is stopped and
        // released, all pending handler posts are cleared, and the new page plays in a later
        // message.
        if (playPosition != position) {
            if (mediaPlayer != null) {
                mediaPlayer!!.stop();
                mediaPlayer!!.release()
                mediaPlayer = null;
            }
            if (handler != null)
                handler!!.removeCallbacksAndMessages(null)
            // Handler() is bound to the calling thread's looper. playPosition is updated only when
            // this post runs.
            Handler().post(object : Runnable {
                override fun run() {
                    playPosition = position;
                    playVideoResources(position, view!!);
                }
            })
            // Reaching the last page asks the presenter for more. For example, with 10 items that
            // happens on position 9.
            if (position == itemCount - 1) {
                presenter!!.loadMoreRelated();
            }
        }
    }

    override fun onStateChanged(isIdle: Boolean, position: Int) {

    }

    /**
     * Negative positions are ignored. The view must be a child of recyclerView, or
     * getChildViewHolder throws. The row UI is reset and its controls wired before the player is
     * prepared, and the start is deferred to onPrepared.
     */
    fun playVideoResources(position: Int, view: View) {
        if (position >= 0) {
            val holder = recyclerView.getChildViewHolder(view) as VideoViewHolder
            val feed = list!![position];
            if (mediaPlayer == null)
                mediaPlayer = PLMediaPlayer(ctx, avOptions);
            // While the player is playing, this updates the elapsed text and seek bar every 1000
            // ms. It stops rescheduling itself once playback stops, so each resume must post it
            // again.
            val timerRunnable = object : Runnable {
                override fun run() {
                    if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                        holder!!.txtPlayingTimer!!.text = generateTime(mediaPlayer!!.currentPosition)
                        holder.sbPlayBar!!.progress = mediaPlayer!!.currentPosition.toInt()
                        handler!!.postDelayed(this, 1 * 1000)
                    }
                }
            }
            // Remembers whether playback was running when the drag began, so the drag's end
            // resumes only in that case.
            var wasPlaying = false
            val listener = object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    if (seekBar == holder!!.sbPlayBar) {
                        wasPlaying = mediaPlayer!!.isPlaying
                        mediaPlayer!!.pause();
                    }
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    if (seekBar == holder!!.sbPlayBar) {
                        // Progress shares the player's time units because the seek bar's max is
                        // set to the duration in onPrepared.
                        mediaPlayer!!.seekTo(seekBar!!.progress.toLong())
                        if (wasPlaying) {
                            mediaPlayer!!.start()
                            holder.imgPlay!!.animate().alpha(0.0f).start()
                            // Removing the runnable before posting it again keeps at most one
                            // timer loop running.
                            handler!!.removeCallbacks(timerRunnable)
                            handler!!.post(timerRunnable)
                        }
                    }
                }
            }
            // Resets the row before loading: progress 0, cover visible, play icon shown.
            holder!!.sbPlayBar!!.progress = 0
            holder!!.imgCover!!.visibility = View.VISIBLE
            holder.imgPlay!!.animate().alpha(1.0f).start()
            holder.imgPlay!!.setOnClickListener {
                if (mediaPlayer != null) {
                    if (mediaPlayer!!.isPlaying) {
                        holder.imgPlay!!.animate().alpha(1.0f).start()
                        mediaPlayer!!.pause();
                        handler!!.removeCallbacks(timerRunnable)
                    } else {
                        holder.imgPlay!!.animate().alpha(0.0f).start()

                        // Reattaches the surface and its callback before resuming, so playback
                        // draws into this row's view.
                        if (holder.videoView!!.holder != null) {
                            holder.videoView!!.holder.addCallback(callBack);
                            mediaPlayer!!.setDisplay(holder.videoView!!.holder)
                        }
                        mediaPlayer!!.start();
                        handler!!.post(timerRunnable)
                    }
                }
            }
            preparePlayer(holder!!.videoView, feed!!.video.video_file_url, position)
            // preparePlayer sets the player to null on an IOException, and no prepare is attempted
            // then.
            if (mediaPlayer == null) return
            mediaPlayer!!.setOnPreparedListener(object : PLOnPreparedListener {
                // Fills in the total time and sets the seek range from the duration. The seek
                // listener is attached only now, then the icons are hidden, playback starts and
                // the timer begins.
                override fun onPrepared(p0: Int) {
                    holder!!.txtTotalTimer!!.text = generateTime(mediaPlayer!!.duration)
                    holder.sbPlayBar!!.max = mediaPlayer!!.duration.toInt()
                    holder.sbPlayBar!!.setOnSeekBarChangeListener(listener)
                    holder.imgPlay!!.animate().alpha(0.0f).start()
                    holder.imgCover!!.animate().alpha(0.0f).start()
                    mediaPlayer!!.start();
                    handler!!.post(timerRunnable)
                }
            });
            // Prepares without blocking. The listener above performs the actual start.
            mediaPlayer!!.prepareAsync();
        }
    }

    /**
     * Example: 3,725,000 ms is 3725 s, which gives 1 h 2 min 5 s and "01:02:05". 65,000 ms gives
     * "01:05". Minutes are taken mod 60 only because hours take the rest.
     */
    fun generateTime(time: Long): String {
        val totalSeconds = (time / 1000).toInt()
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600

        return if (hours > 0)
            String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
        else
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
    }

    /**
     * Called from the bottom bar's comment action after playback is paused, with the feed's id.
     */
    abstract fun showInputComment(feedId: String)

}

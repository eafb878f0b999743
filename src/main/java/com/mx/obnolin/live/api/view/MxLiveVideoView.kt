/*
 * Frame layout that owns at most one MxPlayer at a time and shows its video in a GL view placed
 * inside surface_container. start() stops any current player, builds a new one from dataSource and
 * the stored option map, and registers this view as all five of its listeners. Each callback
 * updates mPlayState and forwards to the view's own public listeners. Errors and timeouts are
 * counted and handed to InternalHandler, which later either notifies timeoutListener or stops
 * playback. dataSource and options must be set before start().
 */
package com.mx.obnolin.live.api.view

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.mx.obnolin.live.api.R
import com.mx.obnolin.live.api.live.IMxMediaPlayer
import com.mx.obnolin.live.api.live.MxPlayer
import java.lang.ref.WeakReference

class MxLiveVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
)
    :FrameLayout(context, attrs, defStyleAttr, defStyleRes),
    IMxMediaPlayer.OnPreparingListener,
    IMxMediaPlayer.OnPreparedListener,
    IMxMediaPlayer.OnPlayingListener,
    IMxMediaPlayer.OnErrorListener,
    IMxMediaPlayer.OnTimeoutListener,
    View.OnClickListener {

    var preparingListener: IMxMediaPlayer.OnPreparingListener? = null
    var preparedListener: IMxMediaPlayer.OnPreparedListener? = null
    var playingListener: IMxMediaPlayer.OnPlayingListener? = null
    var errorListener: IMxMediaPlayer.OnErrorListener? = null
    var timeoutListener: IMxMediaPlayer.OnTimeoutListener? = null
    /**
     * Read only when start() builds a player; if it is null at that point, an exception is thrown.
     */
    var dataSource: String? = null
    private var mUcamPlayer: MxPlayer? = null
    /**
     * Copied into each new player in createPlayer, so a change affects only the next start().
     */
    private val mUcamPlayerOption: MutableMap<String, String> = mutableMapOf()
    private var surfaceContainer: ViewGroup? = null
    /**
     * Changed only by the player callbacks and stop(); STATE_NONE makes error and timeout events
     * return early.
     */
    private var mPlayState: Int = STATE_NONE
    /**
     * Counts consecutive errors and timeouts since the last playing event; it is zeroed on
     * reaching MAX_RETRY.
     */
    private var mTimeoutCount: Int = 0
    private var mHandler: InternalHandler? = null
    private var mScreenWidth = 0
    private var mScreenHeight = 0

    private val MAX_RETRY = 5

    init {
        init(context)
    }

    fun getSurfaceWidth():Int {
        return mUcamPlayer?.ucamGLSurfaceView?.width ?: 0
    }

    fun getSurfaceHeight(): Int {
        return mUcamPlayer?.ucamGLSurfaceView?.height ?: 0
    }

    /**
     * Created lazily under a class-wide lock. InternalHandler binds to the looper of the thread
     * that first calls this, and that thread must have a looper.
     */
    private fun getMyHandler():Handler {
        return synchronized(MxLiveVideoView::class.java) {
            mHandler ?: InternalHandler(this).also { mHandler = it }
        }
    }

    private fun init(context: Context) {
        View.inflate(context, R.layout.live_video_layout, this)
        surfaceContainer = findViewById<ViewGroup>(R.id.surface_container)
        mScreenWidth = context.resources.displayMetrics.widthPixels
        mScreenHeight = context.resources.displayMetrics.heightPixels
        surfaceContainer?.setOnClickListener(this)

    }

    private fun createPlayer(): MxPlayer {

        val player = MxPlayer(context)
        // Throws before any option or listener is applied when dataSource is null.
        player.setDataSource(dataSource?:throw NullPointerException("url must be not null,use setDatasource(url)."))
        mUcamPlayerOption.forEach {
           // Every entry goes in under the format category; for example, a two-entry map gives two
           // setOption calls with category 1.
           player.setOption(MxPlayer.OPT_CATEGORY_FORMAT, it.key, it.value)
        }
        player.onPreparingListener = this
        player.onPreparedListener = this
        player.onPlayingListener = this
        player.onErrorListener = this
        player.onTimeoutListener = this
        return player
    }

    fun isPlaying() : Boolean {
        // Preparing and prepared do not count; only a playing event sets this state.
        return  mPlayState == STATE_PLAYING
    }


    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        mScreenWidth = context.resources.displayMetrics.widthPixels
        mScreenHeight = context.resources.displayMetrics.heightPixels

    }

    /**
     * Ignored after stop(), since the state is then NONE. Errors and timeouts share one counter.
     * Counts 1–4 schedule RETRY after 2000 ms, which notifies timeoutListener. The fifth resets
     * the count to 0 and schedules TIME_OUT after 200 ms, which calls stop(). Either is dropped if
     * the view has left the error state by then.
     */
    override fun onError(arg1: Int, arg2: Int, msg: String?) {
        Log.e(TAG, "onError: arg1[$arg1] arg2[$arg2] msg[$msg] count[$mTimeoutCount]")
        val message = Message()
        if (mPlayState == STATE_NONE ) {
            return
        }
        // The client sees each error at once, before any retry or stop is scheduled.
        errorListener?.onError(arg1, arg2, msg)
        mTimeoutCount += 1
        mPlayState = STATE_ERROR
        if (mTimeoutCount == MAX_RETRY) {
            mTimeoutCount = 0
            message.what = TIME_OUT
            getMyHandler().sendMessageDelayed(message, 200)
        } else {
            message.what = RETRY
            getMyHandler().sendMessageDelayed(message, 2000)
        }
    }

    /**
     * Success clears the failure count. Every playing event puts a new GL view in place of the
     * player's last one, sized from the last size event, which may be 0×0.
     */
    override fun onPlaying() {
        mTimeoutCount = 0
        mPlayState = STATE_PLAYING
        playingListener?.onPlaying()

        mUcamPlayer?.let { player ->
            val surfaceView = MxGLSurfaceView(context)
            val layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT)
            layoutParams.gravity = Gravity.CENTER

            surfaceView.setVideoSize(player.videoWidth, player.videoHeight)
            // The old view is removed before the new one is added, so repeated playing events do
            // not stack views.
            surfaceContainer?.removeView(player.ucamGLSurfaceView)
            surfaceContainer?.addView(surfaceView,layoutParams)
            // Frames passed to onCallRenderYUV go to this view from now on.
            player.ucamGLSurfaceView = surfaceView
        }
    }

    override fun onPrepared() {
        mPlayState = STATE_PREPARED
        preparedListener?.onPrepared()
    }

    override fun onPreparing() {
        mPlayState = STATE_PREPARING
        preparingListener?.onPreparing()
    }

    /**
     * Same counting and scheduling as onError, but timeoutListener is not called here; only a
     * RETRY message reaches it, 2000 ms later.
     */
    override fun onTimeout() {
        val message = Message()
        if  (mPlayState == STATE_NONE) {
            return
        }
        Log.e(TAG, "onTimeout: count[$mTimeoutCount]")
        mTimeoutCount += 1
        mPlayState = STATE_ERROR
        // For example, three errors followed by two timeouts: the fifth event schedules TIME_OUT,
        // not RETRY.
        if (mTimeoutCount == MAX_RETRY) {
            mTimeoutCount = 0
            message.what = TIME_OUT
            getMyHandler().sendMessageDelayed(message, 200)
        } else {
            message.what = RETRY
            getMyHandler().sendMessageDelayed(message, 2000)
        }
    }

    /**
     * After this, dataSource must be set again before start(), or createPlayer throws.
     */
    fun resetListener() {
        preparingListener = null
        preparedListener = null
        playingListener = null
        errorListener = null
        timeoutListener = null
        mHandler = null
        mTimeoutCount = 0
        mUcamPlayer = null
        dataSource = null
    }


    fun setOption(option: Map<String, String>) {
        // Replaces rather than merges, so keys absent from option are dropped.
        mUcamPlayerOption.clear()
        mUcamPlayerOption.putAll(option)
    }

    fun start() {
        // Tearing down first keeps a single player and resets the state to NONE before the new
        // player reports anything.
        stop()
        // Throws NullPointerException here if dataSource is unset, after the old player has
        // already been stopped.
        mUcamPlayer = createPlayer()
        mUcamPlayer?.start()
    }

    /**
     * Listeners are detached after release, so later events do not reach this view. State NONE
     * makes already-queued error and timeout callbacks return early, and a pending retry is
     * dropped.
     */
    fun stop() {
        mHandler?.removeCallbacksAndMessages(null)
        mUcamPlayer?.let {
            it.stop()
            it.release()
            it.onPreparingListener = null
            it.onPreparedListener = null
            it.onPlayingListener = null
            it.onErrorListener = null
            it.onTimeoutListener = null
            surfaceContainer?.removeView(it.ucamGLSurfaceView)
        }
        mUcamPlayer = null
        mPlayState = STATE_NONE
    }

    override fun onClick(v: View?) {

    }

    private fun onVideoTimeoutListener() {
        // Reached only through a RETRY message; the view itself does not restart playback on
        // retry.
        timeoutListener?.onTimeout()
    }


    companion object {
        private const val TAG = "YQLiveVideoView"
        /**
         * Play states stored in mPlayState.
         */
        private const val STATE_NONE = 0
        private const val STATE_PREPARING = 1
        private const val STATE_PREPARED = 2
        private const val STATE_PLAYING = 3
        private const val STATE_ERROR = 4
        /**
         * Message codes for InternalHandler, distinct from the state values.
         */
        private const val RETRY = 5
        private const val TIME_OUT = 6

        /**
         * Looper.myLooper()!! throws on a thread without a looper.
         */
        class InternalHandler(liveVideoView: MxLiveVideoView) : Handler(Looper.myLooper()!!) {
            /**
             * Held weakly, so a message queued for a collected view is dropped.
             */
            private val mWeakReference : WeakReference<MxLiveVideoView> = WeakReference<MxLiveVideoView>(liveVideoView)
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                val liveVideoView = mWeakReference.get()?: return
                // A failure that a later event or a restart has already left behind is stale.
                if (liveVideoView.mPlayState != STATE_ERROR) return
                when(msg.what) {
                    RETRY -> {
                        liveVideoView.onVideoTimeoutListener()
                    }
                    TIME_OUT -> {
                        // Stopping sets the state to NONE, so later failure events are ignored
                        // until start() is called again.
                        liveVideoView.stop()
                    }
                }
            }
        }

    }
}

/*
 * Kotlin side of a native player: construction loads the native libraries and hands native_setup a
 * weak reference to the player, and the public methods forward to external functions. Events enter
 * through postEventFromNative and are queued on an EventHandler bound to the constructing thread's
 * looper, or to the main looper. The handler turns them into listener notifications or a stored
 * video size. YUV frames passed to onCallRenderYUV go to whichever GL view is attached at that
 * moment.
 */
package com.mx.obnolin.live.api.live

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.mx.obnolin.live.api.view.MxGLSurfaceView
import java.lang.ref.WeakReference

/**
 * @file
 * MxPlayer.kt.
 *
 * @description
 * 定义文件，包含相关 options 的定义..
 *
 * @see IMxMediaPlayer
 * @see AbstractMxMediaPlayer
 */
class MxPlayer(context: Context): AbstractMxMediaPlayer() {

    companion object {
        /**
         * Category values for setOption, forwarded unchanged to _setOption.
         */
        const val OPT_CATEGORY_FORMAT  = 1
        const val OPT_CATEGORY_CODEC   = 2
        const val OPT_CATEGORY_SWS     = 3
        const val OPT_CATEGORY_PLAYER  = 4

        @JvmStatic
        private fun postEventFromNative(
            mediaplayerRef: Any?, what: Int, arg1: Int, arg2: Int, obj: Any?) {
            // The reference is the one handed to native_setup; if the player has been collected,
            // the event is dropped.
            val player: MxPlayer = (mediaplayerRef as WeakReference<*>).get() as MxPlayer? ?: return
            player.mEventHandler?.let { eventHandler ->
                val msg = eventHandler.obtainMessage(what, arg1, arg2, obj)
                // Sending through the handler means listeners run on the handler's looper thread,
                // whatever thread posted the event.
                if (msg != null) {
                    player.mEventHandler?.sendMessage(msg)
                }
            }
        }
    }
    @AccessedByNative
    private var mNativeContext: Long = 0
    var ucamGLSurfaceView: MxGLSurfaceView? = null
    private var mEventHandler: EventHandler? = null
    private var mVideoWidth: Int = 0
    private var mVideoHeight: Int = 0

    init {
        // Both libraries must be loaded before the first external call below.
        arrayOf("dzffmpeg", "mxplayer").forEach {
            System.loadLibrary(it)
        }

        Looper.myLooper()?.let {
            mEventHandler = EventHandler(this, it)
        } ?: run {
            Looper.getMainLooper()?.let {
                mEventHandler = EventHandler(this, it)
            } ?: run {
                mEventHandler = null
            }
        }
        // postEventFromNative casts its first argument back to exactly this WeakReference.
        native_setup(WeakReference(this), context)
    }


    override val videoWidth: Int
        get() = mVideoWidth

    override val videoHeight: Int
        get() = mVideoHeight

    fun onCallRenderYUV(
        width: Int, height: Int,
        y:ByteArray, u:ByteArray, v:ByteArray ) {

        // Frames that arrive while no view is attached are dropped.
        ucamGLSurfaceView?.run {
            setYUVData(width, height, y, u, v)
        }
    }

    override fun release() {
        // Listeners are cleared after the native release, so events still queued afterwards find
        // no listeners.
        _release()
        resetListeners()
    }

    override fun setDataSource(url: String) = _setDataSource(url)

    override fun setOption(category: Int, key: String, value: String?) =
        _setOption(category, key, value)

    override fun start()  {
        _start()
    }

    override fun stop() {
        _stop()
    }

    class EventHandler(private val player: MxPlayer, looper: Looper):
        Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (player.mNativeContext == 0L) {
                Log.w("UcamPlayer", "mediaplayer went away with unhandled events")
                return
            }

            when(msg.what) {
                // 错误
                -1  -> {
                    player.notifyOnError(msg.arg1, msg.arg2, msg.obj?.toString())
                }
                // 准备中
                1 -> {
                    player.notifyOnPreparing()
                }
                // 准备完成
                2 -> {
                    player.notifyOnPrepared()
                }
                // 播放中
                3 -> {
                    player.notifyOnPlaying()
                }
                // 视频尺寸
                4 -> {
                    // Size arrives as arg1 = width and arg2 = height, for example 1280 and 720. It
                    // stays 0×0 until the first such event.
                    player.mVideoWidth= msg.arg1
                    player.mVideoHeight = msg.arg2
                }
                // 超时
                5 -> {
                    player.notifyOnTimeout()
                }
            }

        }

    }

    private external fun native_setup(mediaplayer_this: Any, context: Context)
    /**
     * 释放 Player
     */
    private external fun _release()

    private external fun _setOption(category: Int, key: String?, value: String?)

    private external fun _setDataSource(url: String?)

    private external fun _start()
    private external fun _stop()

}

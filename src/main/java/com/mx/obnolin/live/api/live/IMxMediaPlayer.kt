/*
 * Contract for a media player: give it a URL and options, start it, stop it and release it. It
 * exposes the video size and five listener interfaces for error, preparing, prepared, playing and
 * timeout events.
 */
package com.mx.obnolin.live.api.live

interface IMxMediaPlayer {

    val videoWidth:Int

    val videoHeight:Int


    fun setDataSource(url: String)
    fun setOption(category: Int, key: String, value: String?)

    /**
     * 播放监听
     */
    interface OnPlayingListener {
        fun onPlaying()
    }


    fun start()

    interface OnPreparingListener {
        fun onPreparing()
    }

    /**
     * 准备监听
     */
    interface OnPreparedListener {
        fun onPrepared()
    }

    fun stop()

    /**
     * 错误监听
     */
    interface OnErrorListener {
        fun onError(arg1: Int, arg2: Int, msg: String?)
    }

    /**
     * 超时监听
     */
    interface OnTimeoutListener {
        fun onTimeout()
    }

    fun release()
}

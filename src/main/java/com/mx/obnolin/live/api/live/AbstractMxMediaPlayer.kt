/*
 * Base for players that holds one optional listener per event kind and fires each one through a
 * notify method. A notify call with no listener set does nothing. Subclasses call the notify
 * methods when their events arrive, and resetListeners clears all five so that later events reach
 * no one.
 */
package com.mx.obnolin.live.api.live

abstract class AbstractMxMediaPlayer: IMxMediaPlayer {
    var onPlayingListener: IMxMediaPlayer.OnPlayingListener? = null
    var onPreparingListener: IMxMediaPlayer.OnPreparingListener? = null
    var onPreparedListener: IMxMediaPlayer.OnPreparedListener? = null
    var onErrorListener: IMxMediaPlayer.OnErrorListener? = null
    var onTimeoutListener: IMxMediaPlayer.OnTimeoutListener? = null

    fun notifyOnError(arg1: Int, arg2: Int, msg: String?) {
        onErrorListener?.onError(arg1, arg2, msg)
    }

    fun notifyOnPlaying() {
        onPlayingListener?.onPlaying()
    }

    fun notifyOnPrepared() {
        onPreparedListener?.onPrepared()
    }

    fun notifyOnPreparing() {
        onPreparingListener?.onPreparing()
    }

    fun notifyOnTimeout() {
        onTimeoutListener?.onTimeout()
    }

    open fun resetListeners() {
        onPlayingListener = null
        onPreparingListener = null
        onPreparedListener = null
        onErrorListener = null
        onTimeoutListener = null
    }



}

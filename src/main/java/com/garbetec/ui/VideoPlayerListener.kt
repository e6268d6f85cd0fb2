/*
 * Mirrors ExoPlayer events into Compose state: a loading flag while buffering, a playing flag, and
 * an error flag with a message. Each error is also reported through AnalyticsHelper together with
 * the channel name.
 */
package com.garbetec.ui

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.garbetec.AnalyticsHelper

internal class VideoPlayerListener(
    private val isLoading: MutableState<Boolean>,
    private val channelName: String,
    private val isError: MutableState<Boolean>,
    private val errorMessage: MutableState<String>,
    private val isPlaying: MutableState<Boolean>,
) : Player.Listener {

    override fun onPlaybackStateChanged(state: Int) {
        // Every state other than buffering (idle, ready, ended) clears the loading flag.
        isLoading.value = state == Player.STATE_BUFFERING
    }

    override fun onPlayerError(error: PlaybackException) {
        // Nothing in this listener resets isError, so it stays true after the first error.
        isError.value = true
        errorMessage.value = error.localizedMessage ?: "Failed to play stream"
        AnalyticsHelper.logPlaybackError(channelName, errorMessage.value)
    }

    override fun onIsPlayingChanged(playing: Boolean) {
        isPlaying.value = playing
    }
}

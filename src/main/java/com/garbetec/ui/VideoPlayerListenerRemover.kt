/*
 * Disposal cleanup that detaches the listener from the player, so that its callbacks stop writing
 * to state once the composition leaves.
 */
package com.garbetec.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class VideoPlayerListenerRemover(
    private val exoPlayer: ExoPlayer,
    private val listener: VideoPlayerListener,
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
    }
}

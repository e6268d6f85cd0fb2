/*
 * Key callback that toggles the ExoPlayer between play and pause when DPAD center or Enter is
 * pressed. It returns true only for those keys, so that other events keep propagating.
 */
package com.garbetec.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key
import androidx.media3.exoplayer.ExoPlayer

internal class PlayPauseKeyHandler(
    private val exoPlayer: ExoPlayer,
    private val isPlaying: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        var handled = false
        // Acting only on KeyDown stops a single press and its release from toggling twice.
        if (keyEvent.type == KeyEventType.KeyDown) {
            if (keyEvent.key == Key.DirectionCenter || keyEvent.key == Key.Enter) {
                // isPlaying is only read here, so the toggle alternates only while player
                // callbacks keep it current, as VideoPlayerListener.onIsPlayingChanged does.
                if (isPlaying.value) {
                    exoPlayer.pause()
                } else {
                    exoPlayer.play()
                }
                handled = true
            }
        }
        return handled
    }
}

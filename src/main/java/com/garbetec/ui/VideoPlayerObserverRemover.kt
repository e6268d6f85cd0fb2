/*
 * Disposal cleanup that removes the observer from the owner's lifecycle, so that it no longer
 * receives lifecycle events after the composition leaves.
 */
package com.garbetec.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class VideoPlayerObserverRemover(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

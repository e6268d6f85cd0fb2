/*
 * Undoes full-screen player window changes on disposal: it restores the saved orientation, clears
 * keep-screen-on and shows the status and navigation bars again. A null activity or window skips
 * its part.
 */
package com.garbetec.ui

import android.app.Activity
import android.os.Build
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

internal class VideoPlayerWindowRestore(
    private val activity: Activity?,
    private val originalOrientation: Int,
    private val window: Window?,
) : DisposableEffectResult {
    override fun dispose() {
        if (activity != null) {
            activity.requestedOrientation = originalOrientation
        }
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // API 30 and above use the insets controller; older versions zero systemUiVisibility,
            // which clears every UI flag, including any that were set elsewhere.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = 0
            }
        }
    }
}

package com.garbetec.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable

/**
 * No size is given, so the Material3 default of 24dp applies.
 */
internal val retryPlaybackIcon: @Composable () -> Unit = {
    androidx.compose.material3.Icon(
        imageVector = Icons.Default.Refresh,
        contentDescription = "Retry Playback"
    )
}

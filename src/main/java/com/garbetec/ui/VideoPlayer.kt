package com.garbetec.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.annotation.OptIn
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import com.garbetec.data.ChannelEntity
import okhttp3.OkHttpClient
import org.json.JSONObject

/**
 * No size is given, so the Material3 default of 24dp applies.
 */
internal val retryPlaybackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Refresh,
        contentDescription = "Retry Playback"
    )
}

private val httpClient = OkHttpClient()

/**
 * Plays the channel full screen, sending its own User-Agent, cookie and HTTP headers. Centre or
 * Enter pauses and plays, the channel and up/down keys step through the channels, Back closes it.
 */
@OptIn(UnstableApi::class)
@Composable
fun VideoPlayer(
    channel: ChannelEntity,
    onNextChannel: () -> Unit,
    onPrevChannel: () -> Unit,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val isLoading = remember { mutableStateOf(true) }
    val isError = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    val isPlaying = remember { mutableStateOf(false) }
    val exoPlayer = remember { ExoPlayer.Builder(context).build() }
    val focusRequester = remember { FocusRequester() }

    LaunchedEffect(channel) {
        val headers = mutableMapOf<String, String>()
        channel.cookie?.let { headers["Cookie"] = it }
        channel.httpHeaders?.let { json ->
            val extra = JSONObject(json)
            extra.keys().forEach { headers[it] = extra.getString(it) }
        }
        val dataSourceFactory = OkHttpDataSource.Factory(httpClient)
            .setUserAgent(channel.userAgent)
            .setDefaultRequestProperties(headers)
        isError.value = false
        // Stopping first lets prepare() start the new channel even while the old one is failing.
        exoPlayer.stop()
        exoPlayer.setMediaSource(
            DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(MediaItem.fromUri(channel.streamUrl))
        )
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
        focusRequester.requestFocus()
    }

    DisposableEffect(exoPlayer, channel.name) {
        val listener = VideoPlayerListener(isLoading, channel.name, isError, errorMessage, isPlaying)
        exoPlayer.addListener(listener)
        VideoPlayerListenerRemover(exoPlayer, listener)
    }

    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) exoPlayer.pause()
            if (event == Lifecycle.Event.ON_RESUME) exoPlayer.play()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        VideoPlayerObserverRemover(lifecycleOwner, observer)
    }

    DisposableEffect(exoPlayer) { VideoPlayerRelease(exoPlayer) }

    DisposableEffect(context) {
        val activity = context as? Activity
        val window = activity?.window
        val originalOrientation = activity?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            }
        }
        VideoPlayerWindowRestore(activity, originalOrientation, window)
    }

    BackHandler(onBack = onClose)

    val playPause = remember(exoPlayer) { PlayPauseKeyHandler(exoPlayer, isPlaying) }
    Box(
        Modifier.fillMaxSize()
            .background(Color.Black)
            .focusRequester(focusRequester)
            .onKeyEvent { event ->
                when {
                    playPause(event) -> true
                    event.type != KeyEventType.KeyDown -> false
                    event.key == Key.ChannelUp || event.key == Key.DirectionUp -> { onNextChannel(); true }
                    event.key == Key.ChannelDown || event.key == Key.DirectionDown -> { onPrevChannel(); true }
                    else -> false
                }
            }
            .focusable(),
        contentAlignment = Alignment.Center
    ) {
        AndroidView(
            factory = { PlayerView(it).apply { player = exoPlayer; useController = false } },
            modifier = Modifier.fillMaxSize()
        )
        if (isError.value) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(errorMessage.value, color = Color.White)
                Spacer(Modifier.height(16.dp))
                Button(onClick = {
                    isError.value = false
                    exoPlayer.prepare()
                }) {
                    retryPlaybackIcon()
                    Spacer(Modifier.width(8.dp))
                    Text("Retry")
                }
            }
        } else if (isLoading.value) {
            CircularProgressIndicator(color = Color(0xFF3F8CFF))
        }
    }
}

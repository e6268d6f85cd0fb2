/*
 * Packs each app event's fields into a Bundle under fixed keys and passes it to the one
 * FirebaseAnalytics instance that init stores. Every typed log method funnels into logEvent, and
 * its safe call skips sending while that instance is still null.
 */
package com.garbetec

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends the app's events to Firebase Analytics; events before init are dropped.
 */
object AnalyticsHelper {
    /**
     * Holds the instance fetched in init, which MainActivity calls in onCreate before it builds
     * anything else.
     */
    private var analytics: FirebaseAnalytics? = null

    fun init(context: Context) {
        analytics = FirebaseAnalytics.getInstance(context)
    }

    fun logEvent(name: String, params: Bundle? = null) {
        analytics?.logEvent(name, params)
    }

    fun logPlaylistAdded(code: String, playlistName: String) {
        // These key names are what MainActivityTest looks for in the FirebaseAnalytics log, for
        // example playlist_name=Lumen Agun.
        logEvent("playlist_added", Bundle().apply {
            putString("code", code)
            putString("playlist_name", playlistName)
        })
    }

    fun logChannelPlayed(channelName: String, category: String) {
        logEvent("channel_played", Bundle().apply {
            putString("channel_name", channelName)
            putString("category", category)
        })
    }

    fun logSearchPerformed(query: String) {
        logEvent("search_performed", Bundle().apply { putString("query", query) })
    }

    fun logPlaybackError(channelName: String, error: String) {
        logEvent("playback_error", Bundle().apply {
            putString("channel_name", channelName)
            putString("error", error)
        })
    }
}

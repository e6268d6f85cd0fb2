package com.garbetec

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** A playlist of three channels in two groups whose streams lie on [server]. */
fun samplePlaylist(server: MockWebServer) = """
    #EXTM3U
    #EXTINF:-1 tvg-logo="${server.url("/logo.png")}" group-title="News",BD News
    #EXTHTTP:{"cookie":"session=42","X-Token":"abc"}
    ${server.url("/stream/news.m3u8")}|User-Agent=NewsAgent
    #EXTINF:-1 group-title="Sports",Sports One
    ${server.url("/stream/sports.m3u8")}
    #EXTINF:-1 group-title="News",World News
    ${server.url("/stream/world.m3u8")}
""".trimIndent()

/**
 * Makes [server] the playlist site: each path in [pages] answers with its text, a number answers
 * with that HTTP code, and anything else with 404.
 */
fun MockWebServer.servePlaylists(pages: Map<String, Any>) {
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse = when (val page = pages[request.path]) {
            is String -> MockResponse().setBody(page)
            is Int -> MockResponse().setResponseCode(page)
            else -> MockResponse().setResponseCode(404)
        }
    }
    System.setProperty("playlist.base.url", url("").toString().removeSuffix("/"))
}

/** Waits until a node shows [text] (or is described by it), or, with present = false, none does. */
fun ComposeTestRule.waitForText(text: String, present: Boolean = true) {
    waitUntil(10_000) { onAllNodes(hasText(text) or hasContentDescription(text)).fetchSemanticsNodes().isNotEmpty() == present }
}

/** Types [code] into the add-playlist panel and presses Add Playlist. */
fun ComposeTestRule.addPlaylist(code: String) {
    onNode(hasSetTextAction() and hasText("CODE")).performTextInput(code)
    onNodeWithText("Add Playlist").performClick()
}

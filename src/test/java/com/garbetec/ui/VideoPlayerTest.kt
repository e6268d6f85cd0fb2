/*
 * Robolectric tests of the player opened from the channel grid. The mock server answers each
 * stream path with plain text, so playback fails, but the recorded requests still show which URL
 * and headers the player used. awaitPlayer moves the main looper's clock on while it waits, and
 * nextStreamRequest picks out the next /stream/ request. The tests cover headers, channel up and
 * down, retry after a failure, and back restoring orientation and the screen-on flag.
 */
package com.garbetec.ui

import android.content.pm.ActivityInfo
import android.view.WindowManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.test.core.app.ActivityScenario
import com.garbetec.MainActivity
import com.garbetec.addPlaylist
import com.garbetec.samplePlaylist
import com.garbetec.servePlaylists
import com.garbetec.waitForText
import android.os.Looper
import java.time.Duration
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The playlist site also serves the streams, as text that no player can play. */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = MockWebServer()
    /**
     * lateinit because setUp launches the activity and tearDown closes it.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun setUp() {
        // Each of the three stream paths in the sample playlist answers with a body that is not a
        // stream.
        val streams = listOf("news", "sports", "world").associate { "/stream/$it.m3u8" to "not a stream" }
        server.servePlaylists(streams + ("/abc" to samplePlaylist(server)))
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.addPlaylist("abc")
        compose.waitForText("Sports One")
        // Takes the playlist fetch made while adding abc off the request queue.
        server.takeRequest()
    }

    @After
    fun tearDown() {
        scenario.close()
        server.shutdown()
    }

    /** Waits for [condition] while the clock moves on, which the player's own thread needs. */
    private fun awaitPlayer(condition: () -> Boolean) = compose.waitUntil(10_000) {
        // Each check moves Robolectric's clock forward 100 ms, so delayed work posted to the main
        // looper gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        condition()
    }

    private fun nextStreamRequest(): RecordedRequest {
        var request: RecordedRequest? = null
        awaitPlayer {
            // Non-stream requests such as the logo are taken and thrown away; the wait ends at the
            // first /stream/ request.
            request = server.takeRequest(10, TimeUnit.MILLISECONDS)?.takeIf { it.path!!.startsWith("/stream/") }
            request != null
        }
        return request!!
    }

    private fun awaitText(text: String, present: Boolean = true) =
        awaitPlayer { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present }

    @Test
    fun requestsTheStreamWithTheChannelsUserAgentCookieAndHeaders() {
        compose.onNodeWithText("BD News").performClick()
        val request = nextStreamRequest()
        assertEquals("/stream/news.m3u8", request.path)
        // User-Agent comes from the |User-Agent= suffix on the URL, and Cookie and X-Token come
        // from the EXTHTTP line in samplePlaylist.
        assertEquals("NewsAgent", request.getHeader("User-Agent"))
        assertEquals("session=42", request.getHeader("Cookie"))
        assertEquals("abc", request.getHeader("X-Token"))
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun channelKeysStepToTheNextAndPreviousChannel() {
        compose.onNodeWithText("Sports One").performClick()
        assertEquals("/stream/sports.m3u8", nextStreamRequest().path)
        // From Sports One, ChannelUp goes to World News, next in list order, and ChannelDown goes
        // back to Sports One.
        compose.onRoot().performKeyInput { pressKey(Key.ChannelUp) }
        assertEquals("/stream/world.m3u8", nextStreamRequest().path)
        compose.onRoot().performKeyInput { pressKey(Key.ChannelDown) }
        assertEquals("/stream/sports.m3u8", nextStreamRequest().path)
    }

    @Test
    fun failingStreamShowsTheErrorAndRetryRequestsItAgain() {
        compose.onNodeWithText("World News").performClick()
        // Retry appears once the text body has failed to play.
        awaitText("Retry")
        // Drains every request so far, so the next stream request can only come from Retry.
        while (server.takeRequest(10, TimeUnit.MILLISECONDS) != null) continue
        compose.onNodeWithText("Retry").performClick()
        assertEquals("/stream/world.m3u8", nextStreamRequest().path)
    }

    @Test
    fun backClosesThePlayerAndRestoresTheWindow() {
        compose.onNodeWithText("BD News").performClick()
        awaitText("Retry")
        scenario.onActivity {
            // While playing, the activity is held in sensor landscape with FLAG_KEEP_SCREEN_ON
            // set.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, it.requestedOrientation)
            assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, it.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // Back is sent through the activity's back dispatcher.
            it.onBackPressedDispatcher.onBackPressed()
        }
        awaitText("Retry", present = false)
        scenario.onActivity {
            // After the player closes, orientation is unspecified again and the screen-on flag is
            // cleared.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, it.requestedOrientation)
            assertEquals(0, it.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}

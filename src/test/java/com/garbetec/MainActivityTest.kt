/*
 * End-to-end Robolectric tests that launch the real MainActivity with a MockWebServer serving as
 * the playlist site. Each test calls servePlaylists before launching, then drives the Compose UI
 * by text and waits with waitForText, because loading finishes asynchronously. They cover adding a
 * playlist by code, the failure dialog and popup, the refresh at start that drops playlists the
 * server no longer has, and choosing a category by click or D-pad.
 */
package com.garbetec

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.input.key.Key
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.garbetec.data.AppDatabase
import com.garbetec.data.PlaylistEntity
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * createEmptyComposeRule starts no activity itself, so each test launches MainActivity through
     * ActivityScenario and the rule finds its content.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = MockWebServer()

    @After
    fun tearDown() {
        // Each test calls servePlaylists again, which sets the system property to that test's
        // server.
        server.shutdown()
    }

    @Test
    fun addsPlaylistByCodeAndShowsItsCategoriesAndChannels() {
        // Sets the playlist.base.url property before the activity starts.
        server.servePlaylists(mapOf("/agun" to samplePlaylist(server)))
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.addPlaylist("agun")
            // The playlist name, the fixed All and Favorites entries, both groups and all three
            // channels must appear; Lumen Agun is the name the app gives code agun, as
            // IptvRepositoryTest also expects.
            for (text in listOf("Lumen Agun", "All", "Favorites", "News", "Sports", "BD News", "Sports One", "World News")) {
                compose.waitForText(text)
            }
            // Reads the messages logged under the FirebaseAnalytics tag; one must start with the
            // event name and carry the playlist_name parameter.
            val events = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
            assertTrue(events.toString(), events.any { it.startsWith("playlist_added") && "playlist_name=Lumen Agun" in it })
        }
    }

    @Test
    fun badCodeShowsErrorDialogAndPopupWhichBothClose() {
        // An empty map makes every path answer 404, so any code fails.
        server.servePlaylists(emptyMap())
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.addPlaylist("gone")
            compose.waitForText("Connection Failed")
            // The dialog shows the same 404 message that IptvRepositoryTest expects for an unknown
            // code.
            compose.onNodeWithText("Failed to fetch playlist (HTTP 404)").assertExists()
            compose.onNodeWithText("প্লেলিস্ট কোড পাওয়া যায়নি বা মেয়াদোত্তীর্ণ").assertExists()

            // Clicking the address copies it to the clipboard, which is read back through
            // ClipboardManager.
            compose.onNodeWithText("portal.example").performClick()
            val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)!!
            assertEquals("portal.example", clipboard.primaryClip!!.getItemAt(0).text.toString())

            // Dismiss and the Bengali-labelled button are pressed in turn; afterwards neither the
            // dialog title nor the popup's address may remain.
            compose.onNodeWithText("Dismiss").performClick()
            compose.onNodeWithText("ঠিক আছে").performClick()
            compose.waitForText("Connection Failed", present = false)
            compose.waitForText("portal.example", present = false)
        }
    }

    @Test
    fun refreshAtStartDropsPlaylistsThatAreGone() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Seeds the app's own iptv.db before launch and closes it again before the activity opens
        // its own instance on that file.
        val database = Room.databaseBuilder(context, AppDatabase::class.java, "iptv.db").build()
        runBlocking {
            database.iptvDao().insertPlaylist(PlaylistEntity(code = "kept", url = server.url("/kept").toString(), name = "Kept List"))
            database.iptvDao().insertPlaylist(PlaylistEntity(code = "gone", url = server.url("/gone").toString(), name = "Gone List"))
        }
        database.close()
        // Only /kept is served now, so /gone answers 404 and the refresh at start must drop that
        // playlist.
        server.servePlaylists(mapOf("/kept" to samplePlaylist(server)))
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Kept List")
            compose.waitForText("Gone List", present = false)
            // Opening the kept playlist shows its channels, so the refresh stored them.
            compose.onNodeWithText("Kept List").performClick()
            compose.waitForText("Sports One")
        }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun categoryIsChosenByClickAndByDpadEnter() {
        server.servePlaylists(mapOf("/abc" to samplePlaylist(server)))
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.addPlaylist("abc")
            compose.waitForText("Sports One")
            compose.onNodeWithText("Sports").performClick()
            compose.waitForText("BD News", present = false)
            compose.onNodeWithText("Sports One").assertExists()

            // requestFocus then Enter checks the D-pad path; the list must switch to News, showing
            // World News and no longer Sports One.
            compose.onNodeWithText("News").requestFocus().performKeyInput { pressKey(Key.Enter) }
            compose.waitForText("World News")
            compose.onNodeWithText("Sports One").assertDoesNotExist()
        }
    }
}

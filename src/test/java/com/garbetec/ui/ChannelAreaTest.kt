/*
 * UI tests of the channel area in the running app, each starting from playlist abc added through
 * the UI. They cover search and clear, switching between grid and list, favourites that outlast
 * the refresh at the next start, and the confirmation before deleting a playlist. setUp serves the
 * sample playlist, and launchWithPlaylist waits for a channel so that each test begins with data
 * on screen.
 */
package com.garbetec.ui

import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.garbetec.MainActivity
import com.garbetec.addPlaylist
import com.garbetec.data.AppDatabase
import com.garbetec.samplePlaylist
import com.garbetec.servePlaylists
import com.garbetec.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChannelAreaTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.servePlaylists(mapOf("/abc" to samplePlaylist(server)))
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * Returns the scenario so the caller's use block closes the activity.
     */
    private fun launchWithPlaylist(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also {
            compose.addPlaylist("abc")
            compose.waitForText("Sports One")
        }

    @Test
    fun searchNarrowsTheChannelsAndClearRestoresThem() {
        launchWithPlaylist().use {
            // Typing news hides Sports One and keeps World News; the clear icon then brings back
            // the full list.
            compose.onNodeWithText("Search Live TV Channels...").performTextInput("news")
            compose.waitForText("Sports One", present = false)
            compose.onNodeWithText("World News").assertExists()
            compose.onNodeWithContentDescription("Clear search").performClick()
            compose.waitForText("Sports One")
        }
    }

    @Test
    fun switchesBetweenGridAndList() {
        launchWithPlaylist().use {
            val top = { name: String -> compose.onNodeWithText(name).getUnclippedBoundsInRoot().top }
            // In the grid the first two channels share a row, so their tops match; in the list
            // Sports One lies below BD News.
            assertEquals(top("BD News"), top("Sports One"))
            compose.onNodeWithContentDescription("List view").performClick()
            // Each layout has its own search hint, so the hint shows which layout is active.
            compose.waitForText("Search TV channel...")
            assertTrue(top("Sports One") > top("BD News"))
            compose.onNodeWithContentDescription("Grid view").performClick()
            compose.waitForText("Search Live TV Channels...")
        }
    }

    @Test
    fun favoriteShowsUnderFavoritesAndSurvivesTheRefreshAtNextStart() {
        launchWithPlaylist().use {
            // The content description names the action and the channel, and reads Remove … once
            // the channel is a favourite.
            compose.onNodeWithContentDescription("Add Sports One to favorites").performClick()
            compose.onNodeWithText("Favorites").performClick()
            compose.waitForText("BD News", present = false)
            compose.waitForText("Sports One")
        }
        // Opens the same iptv.db as the app to watch the refresh; the test assumes the playlist
        // added above has id 1.
        val dao = Room.databaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java, "iptv.db").build().iptvDao()
        ActivityScenario.launch(MainActivity::class.java).use {
            // The refresh at start stores the channels anew, under new ids.
            compose.waitUntil(10_000) { runBlocking { dao.getChannelsForPlaylist(1).first() }.none { it.id <= 3 } }
            compose.onNodeWithText("Playlist abc").performClick()
            compose.onNodeWithText("Favorites").performClick()
            compose.waitForText("BD News", present = false)
            // The Remove description shows the favourite mark survived the refresh.
            compose.waitForText("Remove Sports One from favorites")
        }
    }

    @Test
    fun deleteAsksFirstAndRemovingTheLastPlaylistShowsThePopup() {
        launchWithPlaylist().use {
            // The first deletion is cancelled, which must close the confirmation and keep the
            // playlist.
            compose.onNodeWithContentDescription("Delete Playlist").performClick()
            compose.onNodeWithText("Cancel").performClick()
            compose.waitForText("Delete playlist?", present = false)
            compose.waitForText("Playlist abc")

            compose.onNodeWithContentDescription("Delete Playlist").performClick()
            compose.onNodeWithText("Delete").performClick()
            compose.waitForText("Playlist abc", present = false)
            // With no playlist left, the Bengali popup text appears, the same text
            // MainActivityTest sees after a bad code.
            compose.waitForText("প্লেলিস্ট কোড পাওয়া যায়নি বা মেয়াদোত্তীর্ণ")
        }
    }
}

/*
 * Tests IptvViewModel directly on an in-memory database seeded with five channels in three groups.
 * The channels and categories flows are collected in viewModelScope so they keep updating, and
 * await runs Robolectric's main looper until a flow shows the expected value. The tests cover
 * filtering by category, favourites and search, and how next and previous behave at the ends of
 * the list.
 */
package com.garbetec.ui

import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.garbetec.data.AppDatabase
import com.garbetec.data.IptvRepository
import com.garbetec.data.M3uParser
import com.garbetec.data.PlaylistEntity
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IptvViewModelTest {
    private val database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
    private lateinit var viewModel: IptvViewModel

    @Before
    fun setUp() = runBlocking {
        val dao = database.iptvDao()
        // Nothing is expected to listen on port 1, so the refresh at start keeps this playlist, as
        // IptvRepositoryTest expects for an unreachable host.
        val id = dao.insertPlaylist(PlaylistEntity(code = "vm", url = "http://127.0.0.1:1/vm", name = "VM")).toInt()
        // Builds one EXTINF and URL pair per entry, without an #EXTM3U line, and passes it
        // straight to the parser.
        val m3u = listOf("Sports" to "Goal TV", "Uncategorized" to "Plain", "News" to "BD News", "Sports" to "Match Live", "News" to "World News")
            .joinToString("\n") { (group, name) -> "#EXTINF:-1 group-title=\"$group\",$name\nhttp://s/$name" }
        dao.replacePlaylistChannels(id, M3uParser.parse(m3u, id))
        // Built after the data, so that its refresh at start finds the playlist.
        viewModel = IptvViewModel(IptvRepository(dao))
        // These empty collectors subscribe to channels and categories so both flows update during
        // the test.
        viewModel.viewModelScope.launch { viewModel.channels.collect {} }
        viewModel.viewModelScope.launch { viewModel.categories.collect {} }
        viewModel.selectPlaylist(dao.getAllPlaylistsSync().single())
    }

    @After
    fun tearDown() = database.close()

    /** Runs the main looper until [view] of the flow shows [expected], as the screen would see it. */
    private fun <T, R> await(flow: StateFlow<T>, expected: R, view: (T) -> R) {
        val until = System.currentTimeMillis() + 5_000
        // Loops until the view matches or five seconds pass, then asserts once, so a timeout
        // reports the last value seen.
        while (view(flow.value) != expected && System.currentTimeMillis() < until) {
            // Work posted to the main thread runs only when the Robolectric looper is idled.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(expected, view(flow.value))
    }

    private fun awaitChannels(vararg names: String) = await(viewModel.channels, names.toList()) { list -> list.map { it.name } }

    private val allChannels = arrayOf("Goal TV", "Plain", "BD News", "Match Live", "World News")

    @Test
    fun listsCategoriesAndFiltersByCategoryFavoritesAndSearch() {
        // All and Favorites come first, then the groups in order of first channel; Uncategorized
        // is left out even though Plain has it.
        await(viewModel.categories, listOf("All", "Favorites", "Sports", "News")) { it }
        awaitChannels(*allChannels)
        viewModel.selectCategory("Sports")
        awaitChannels("Goal TV", "Match Live")
        // Index 1 of the Sports list is Match Live, the channel later expected under Favorites.
        viewModel.toggleFavorite(viewModel.channels.value[1])
        viewModel.selectCategory("Favorites")
        awaitChannels("Match Live")
        viewModel.selectCategory("All")
        // NEWS in capitals still matches, and the blank query below shows every channel again.
        viewModel.setSearchQuery("NEWS")
        awaitChannels("BD News", "World News")
        viewModel.setSearchQuery("  ")
        awaitChannels(*allChannels)
    }

    @Test
    fun nextAndPreviousStopAtBothEnds() {
        awaitChannels(*allChannels)
        val channels = viewModel.channels.value
        val selected = { viewModel.selectedChannel.value?.name }
        viewModel.selectChannel(channels.first())
        // At the first channel previous stays put, and at the last channel next stays put, so
        // neither wraps around.
        viewModel.playPrevChannel()
        assertEquals("Goal TV", selected())
        viewModel.playNextChannel()
        assertEquals("Plain", selected())
        viewModel.selectChannel(channels.last())
        viewModel.playNextChannel()
        assertEquals("World News", selected())
        viewModel.playPrevChannel()
        assertEquals("Match Live", selected())
    }
}

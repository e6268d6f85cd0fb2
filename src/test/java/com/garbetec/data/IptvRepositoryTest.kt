/*
 * Tests IptvRepository against an in-memory Room database and a MockWebServer. It covers fetching
 * a playlist by code, the message for each kind of bad code, and which stored playlists
 * updatePlaylist keeps or deletes. Results are read back through the DAO, so the tests check what
 * was really stored.
 */
package com.garbetec.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.garbetec.data.IptvRepository.FetchResult
import com.garbetec.samplePlaylist
import com.garbetec.servePlaylists
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IptvRepositoryTest {
    private val server = MockWebServer()
    /**
     * JUnit makes a new instance per test method, so each test gets its own empty in-memory
     * database.
     */
    private val database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
    private val dao = database.iptvDao()
    private val repository = IptvRepository(dao)

    @After
    fun tearDown() {
        database.close()
        server.shutdown()
    }

    private suspend fun fetch(code: String) = repository.fetchAndSavePlaylistByCode(code)

    @Test
    fun fetchStoresTheNamedPlaylistAndItsChannels() = runBlocking {
        server.servePlaylists(mapOf("/agun" to samplePlaylist(server), "/xyz" to samplePlaylist(server)))
        // The code is trimmed first, so " agun " fetches /agun.
        val result = fetch(" agun ") as FetchResult.Success
        assertEquals(3, result.channelCount)
        val names = dao.getChannelsForPlaylist(result.playlistId).first().map { it.name }
        assertEquals(listOf("BD News", "Sports One", "World News"), names)
        fetch("xyz")
        // Names come from the repository, not the M3U text: agun gets Lumen Agun and xyz gets
        // Playlist xyz, listed in the order they were added.
        assertEquals(listOf("Lumen Agun" to "agun", "Playlist xyz" to "xyz"), dao.getAllPlaylistsSync().map { it.name to it.code })
    }

    @Test
    fun fetchReportsEachKindOfBadCode() = runBlocking {
        server.servePlaylists(mapOf("/text" to "hello", "/none" to "#EXTM3U\n#EXTINF:-1,Title only\n"))
        // One code for each failure: blank, a URL instead of a code, a 404, a body with no M3U
        // header or EXTINF, and an EXTINF with no stream URL after it.
        val messages = listOf("  ", "http://host/list.m3u", "missing", "text", "none").map { (fetch(it) as FetchResult.Error).message }
        assertEquals(
            listOf(
                "Code cannot be empty",
                "Direct M3U URLs are not allowed. Please enter a valid playlist code.",
                "Failed to fetch playlist (HTTP 404)",
                "Invalid playlist. M3U header or EXTINF not found.",
                "No valid channels found in this playlist."
            ),
            messages
        )
        // No failure may leave a playlist row behind.
        assertEquals(emptyList<PlaylistEntity>(), dao.getAllPlaylistsSync())
    }

    @Test
    fun updateDeletesGoneOrEmptyPlaylistsAndKeepsTheOthersWithTheirFavorites() = runBlocking {
        server.servePlaylists(mapOf("/kept" to samplePlaylist(server), "/gone" to samplePlaylist(server)))
        val kept = (fetch("kept") as FetchResult.Success).playlistId
        val gone = (fetch("gone") as FetchResult.Success).playlistId
        val sports = dao.getChannelsForPlaylist(kept).first().first { it.name == "Sports One" }
        repository.toggleFavorite(sports.id, true)
        // /empty and /error go straight into the DAO with their path as code and name, so they
        // have no channels yet.
        for (path in listOf("/empty", "/error")) {
            dao.insertPlaylist(PlaylistEntity(code = path, url = server.url(path).toString(), name = path))
        }
        // Nothing is expected to listen on port 1 of localhost, so this fetch fails at the network
        // rather than with an HTTP status.
        dao.insertPlaylist(PlaylistEntity(code = "off", url = "http://127.0.0.1:1/off", name = "off"))
        // Serving again without /gone makes it a 404; /empty returns a header with no channels,
        // and /error returns an HTTP 500.
        server.servePlaylists(mapOf("/kept" to samplePlaylist(server), "/empty" to "#EXTM3U\n", "/error" to 500))

        val updated = dao.getAllPlaylistsSync().associate { it.code to repository.updatePlaylist(it) }

        // true keeps a playlist and false deletes it: a 404 or an empty list deletes, while a 500
        // or an unreachable host keeps the playlist.
        assertEquals(mapOf("kept" to true, "gone" to false, "/empty" to false, "/error" to true, "off" to true), updated)
        assertEquals(listOf("kept", "/error", "off"), dao.getAllPlaylistsSync().map { it.code })
        // Deleting gone also removed its channels.
        assertEquals(emptyList<ChannelEntity>(), dao.getChannelsForPlaylist(gone).first())
        // kept's channels were replaced, yet Sports One is still a favourite through its
        // streamUrl.
        assertEquals(listOf("Sports One"), dao.getFavoriteChannels(kept).first().map { it.name })
    }
}

/*
 * Downloads M3U playlists over HTTP and stores each playlist and its channels through the DAO,
 * passing DAO queries through as flows. A new playlist comes from a short code appended to a base
 * URL, and a refresh downloads again from the stored url. Both network methods run on the IO
 * dispatcher, use one shared client, check the HTTP status and the M3U markers, parse with
 * M3uParser, and then replace that playlist's channel rows. On a refresh, network failures and
 * most HTTP errors leave the playlist alone, but some outcomes delete it together with its
 * channels.
 */
package com.garbetec.data

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

class IptvRepository(private val dao: IptvDao) {

    /**
     * One client serves every request, with a 15 s connect timeout and a 20 s read timeout. Either
     * timeout is raised as SocketTimeoutException, which updatePlaylist treats as transient.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /**
     * Built once when the repository is created and handed out as it is, without copying or
     * mapping.
     */
    val allPlaylists: Flow<List<PlaylistEntity>> = dao.getAllPlaylists()

    /**
     * One-shot read, for callers that need the list now instead of collecting allPlaylists.
     */
    suspend fun getAllPlaylistsSync(): List<PlaylistEntity> {
        return dao.getAllPlaylistsSync()
    }

    suspend fun getLatestPlaylist(): PlaylistEntity? {
        return dao.getLatestPlaylist()
    }

    /**
     * Updates an existing playlist from its stored URL.
     * Returns false if the playlist was deleted from the DB because the server
     * rejected it, its content was empty or invalid, it had no channels, or an
     * unexpected error occurred; returns true otherwise.
     */
    suspend fun updatePlaylist(playlist: PlaylistEntity): Boolean = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(playlist.url)
            .header("User-Agent", "Televizo/1.0.0 (Android; IPTV Player)")
            .build()

        try {
            val response = client.newCall(request).execute()
            // Only 404, 403 and 410 delete the playlist. For example, a 500 returns true and
            // leaves the stored channels as they were.
            if (!response.isSuccessful) {
                response.close()
                // If 404/403/410, deleting the playlist
                if (response.code == 404 || response.code == 403 || response.code == 410) {
                    dao.deletePlaylistAndChannels(playlist.id)
                    return@withContext false
                }
                // Any other HTTP error keeps the playlist alive
                return@withContext true
            }

            // A missing body becomes an empty string and takes the delete branch. The marker check
            // looks for a substring anywhere in the text, so either marker is enough.
            val content = response.body?.string() ?: ""
            if (content.isEmpty() || (!content.contains("#EXTM3U") && !content.contains("#EXTINF"))) {
                // Empty or invalid content -> delete
                dao.deletePlaylistAndChannels(playlist.id)
                return@withContext false
            }

            // The parser gets the existing id, so the new channel rows belong to this playlist.
            val channels = M3uParser.parse(content, playlist.id)
            if (channels.isEmpty()) {
                // Delete if empty
                dao.deletePlaylistAndChannels(playlist.id)
                return@withContext false
            }

            // Old channels are replaced only after a non-empty parse, so a refresh that fails in a
            // way that keeps the playlist never clears its channels.
            dao.replacePlaylistChannels(playlist.id, channels)
            return@withContext true
        } catch (e: UnknownHostException) {
            // No internet, keep playlist alive
            return@withContext true
        } catch (e: SocketTimeoutException) {
            // Timeout, keep playlist alive
            return@withContext true
        } catch (e: IOException) {
            // Network errors, keep alive
            return@withContext true
        } catch (e: Exception) {
            // Other fatal errors -> delete
            dao.deletePlaylistAndChannels(playlist.id)
            return@withContext false
        }
    }

    fun getChannelsForPlaylist(playlistId: Int): Flow<List<ChannelEntity>> = dao.getChannelsForPlaylist(playlistId)

    fun getFavoriteChannels(playlistId: Int): Flow<List<ChannelEntity>> = dao.getFavoriteChannels(playlistId)

    fun getCategoriesForPlaylist(playlistId: Int): Flow<List<String>> = dao.getCategoriesForPlaylist(playlistId)

    fun getChannelsByCategory(playlistId: Int, category: String): Flow<List<ChannelEntity>> = dao.getChannelsByCategory(playlistId, category)

    fun searchChannels(playlistId: Int, query: String): Flow<List<ChannelEntity>> = dao.searchChannels(playlistId, query)

    /**
     * Writes the given isFavorite value rather than flipping the current one.
     */
    suspend fun toggleFavorite(channelId: Int, isFavorite: Boolean) {
        dao.updateFavoriteStatus(channelId, isFavorite)
    }

    suspend fun deletePlaylist(playlistId: Int) {
        dao.deletePlaylistAndChannels(playlistId)
    }

    /**
     * Fetches playlist by short code, parses it, and saves it to the DB.
     * Returns Success with the playlist id and channel count, or Error with a message.
     */
    suspend fun fetchAndSavePlaylistByCode(code: String): FetchResult = withContext(Dispatchers.IO) {
        // Trimming means " abc " fetches "abc", and input made only of spaces counts as empty.
        val cleanCode = code.trim()
        if (cleanCode.isEmpty()) {
            return@withContext FetchResult.Error("Code cannot be empty")
        }

        // Block direct URLs
        if (cleanCode.startsWith("http://") || cleanCode.startsWith("https://") || cleanCode.contains("/") || cleanCode.contains(":") || cleanCode.endsWith(".m3u") || cleanCode.endsWith(".m3u8")) {
            return@withContext FetchResult.Error("Direct M3U URLs are not allowed. Please enter a valid playlist code.")
        }

        // Base site URL; the system property playlist.base.url points it at another server
        val baseUrl = System.getProperty("playlist.base.url", "https://tv.playlist-host.example")
        val fetchUrl = "$baseUrl/$cleanCode"

        val request = Request.Builder()
            .url(fetchUrl)
            .header("User-Agent", "Televizo/1.0.0 (Android; IPTV Player)")
            .build()

        try {
            val response = client.newCall(request).execute()
            if (!response.isSuccessful) {
                response.close()
                return@withContext FetchResult.Error("Failed to fetch playlist (HTTP ${response.code})")
            }

            val content = response.body?.string() ?: ""
            if (content.isEmpty()) {
                return@withContext FetchResult.Error("Playlist content is empty")
            }

            if (!content.contains("#EXTM3U") && !content.contains("#EXTINF")) {
                return@withContext FetchResult.Error("Invalid playlist. M3U header or EXTINF not found.")
            }

            // Derive name
            val playlistName = when {
                cleanCode == "agun" || cleanCode == "super" -> "Lumen ${cleanCode.replaceFirstChar { it.uppercase() }}"
                cleanCode.startsWith("http") -> "Custom Playlist"
                else -> "Playlist $cleanCode"
            }

            val playlistEntity = PlaylistEntity(
                code = cleanCode,
                url = fetchUrl,
                name = playlistName
            )

            // The row is inserted before parsing because the parser needs the generated id. The
            // row is removed again if no channels come out.
            val playlistId = dao.insertPlaylist(playlistEntity).toInt()
            val parsedChannels = M3uParser.parse(content, playlistId)

            if (parsedChannels.isEmpty()) {
                dao.deletePlaylistAndChannels(playlistId)
                return@withContext FetchResult.Error("No valid channels found in this playlist.")
            }

            dao.replacePlaylistChannels(playlistId, parsedChannels)
            return@withContext FetchResult.Success(playlistId, parsedChannels.size)

        } catch (e: IOException) {
            return@withContext FetchResult.Error("Network error: Please check your connection. Details: ${e.localizedMessage}")
        } catch (e: Exception) {
            return@withContext FetchResult.Error("Error: ${e.localizedMessage}")
        }
    }

    /**
     * A sealed result lets callers handle Success and Error in an exhaustive when without an else
     * branch.
     */
    sealed class FetchResult {
        data class Success(val playlistId: Int, val channelCount: Int) : FetchResult()
        data class Error(val message: String) : FetchResult()
    }
}

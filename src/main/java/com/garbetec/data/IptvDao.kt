/*
 * Room DAO for playlists and the channels that belong to them. Reads return Flows that emit again
 * when the tables change, or suspend for one-off reads. Every channel query orders by orderIndex,
 * so callers get playlist order. The protected queries serve the two @Transaction methods, which
 * delete or replace a playlist's channels as one unit.
 */
package com.garbetec.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
abstract class IptvDao {

    /**
     * Ties on createdAt are broken by id.
     */
    @Query("SELECT * FROM playlists ORDER BY createdAt, id")
    abstract fun getAllPlaylists(): Flow<List<PlaylistEntity>>

    @Query("SELECT * FROM playlists ORDER BY createdAt, id")
    abstract suspend fun getAllPlaylistsSync(): List<PlaylistEntity>

    /**
     * Both keys sort in reverse, so a tie on createdAt goes to the highest id; the result is null
     * when no playlist exists.
     */
    @Query("SELECT * FROM playlists ORDER BY createdAt DESC, id DESC LIMIT 1")
    abstract suspend fun getLatestPlaylist(): PlaylistEntity?

    /** Returns the new row id. */
    @Insert
    abstract suspend fun insertPlaylist(playlist: PlaylistEntity): Long

    @Query("SELECT * FROM channels WHERE playlistId = :playlistId ORDER BY orderIndex")
    abstract fun getChannelsForPlaylist(playlistId: Int): Flow<List<ChannelEntity>>

    @Query("SELECT * FROM channels WHERE playlistId = :playlistId AND isFavorite = 1 ORDER BY orderIndex")
    abstract fun getFavoriteChannels(playlistId: Int): Flow<List<ChannelEntity>>

    /** Each group once, in the order of its first channel. */
    @Query("SELECT groupTitle FROM channels WHERE playlistId = :playlistId GROUP BY groupTitle ORDER BY MIN(orderIndex)")
    abstract fun getCategoriesForPlaylist(playlistId: Int): Flow<List<String>>

    @Query("SELECT * FROM channels WHERE playlistId = :playlistId AND groupTitle = :category ORDER BY orderIndex")
    abstract fun getChannelsByCategory(playlistId: Int, category: String): Flow<List<ChannelEntity>>

    /**
     * The query is wrapped in % wildcards, so it matches anywhere in the name. SQLite's LIKE
     * ignores case for ASCII letters, which is how NEWS finds BD News in IptvViewModelTest.
     */
    @Query("SELECT * FROM channels WHERE playlistId = :playlistId AND name LIKE '%' || :query || '%' ORDER BY orderIndex")
    abstract fun searchChannels(playlistId: Int, query: String): Flow<List<ChannelEntity>>

    /**
     * Changes only the row with that id; an unknown id changes nothing.
     */
    @Query("UPDATE channels SET isFavorite = :isFavorite WHERE id = :channelId")
    abstract suspend fun updateFavoriteStatus(channelId: Int, isFavorite: Boolean)

    @Query("SELECT streamUrl FROM channels WHERE playlistId = :playlistId AND isFavorite = 1")
    protected abstract suspend fun getFavoriteStreamUrls(playlistId: Int): List<String>

    @Query("DELETE FROM channels WHERE playlistId = :playlistId")
    protected abstract suspend fun deleteChannels(playlistId: Int)

    @Query("DELETE FROM playlists WHERE id = :playlistId")
    protected abstract suspend fun deletePlaylist(playlistId: Int)

    @Insert
    protected abstract suspend fun insertChannels(channels: List<ChannelEntity>)

    @Transaction
    open suspend fun deletePlaylistAndChannels(playlistId: Int) {
        // Both deletes run in one transaction, so a failure leaves neither applied.
        deleteChannels(playlistId)
        deletePlaylist(playlistId)
    }

    /** Swaps in the new channels; one whose streamUrl was a favourite stays a favourite. */
    @Transaction
    open suspend fun replacePlaylistChannels(playlistId: Int, channels: List<ChannelEntity>) {
        // Favourites are matched by streamUrl because the reinserted rows get new ids. For
        // example, Sports One at /stream/sports.m3u8 stays marked after a refresh, while a channel
        // whose URL changed loses the mark.
        val favorites = getFavoriteStreamUrls(playlistId).toSet()
        deleteChannels(playlistId)
        insertChannels(channels.map { it.copy(isFavorite = it.streamUrl in favorites) })
    }
}

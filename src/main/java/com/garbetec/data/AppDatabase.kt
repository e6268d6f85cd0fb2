/*
 * Room database holding the playlists and channels tables, reached through its single DAO.
 */
package com.garbetec.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [PlaylistEntity::class, ChannelEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun iptvDao(): IptvDao
}

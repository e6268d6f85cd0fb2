/*
 * Room row for the playlists table; an id of 0 lets Room generate the key on insert, and createdAt
 * defaults to construction time in milliseconds.
 */
package com.garbetec.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "playlists")
data class PlaylistEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val code: String,
    val url: String,
    val name: String,
    val createdAt: Long = System.currentTimeMillis()
)

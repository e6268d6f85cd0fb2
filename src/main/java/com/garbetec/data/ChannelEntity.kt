package com.garbetec.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One channel of a playlist, as M3uParser builds it; httpHeaders holds a JSON object of extra
 * request headers, and orderIndex the channel's position in its playlist.
 */
@Entity(tableName = "channels")
data class ChannelEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val playlistId: Int,
    val name: String,
    val logoUrl: String?,
    val streamUrl: String,
    val groupTitle: String,
    val userAgent: String?,
    val cookie: String?,
    val httpHeaders: String?,
    val isFavorite: Boolean = false,
    val orderIndex: Int
)

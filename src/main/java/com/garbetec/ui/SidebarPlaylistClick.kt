/*
 * Binds one playlist entity to the selection callback, so it runs as a no-argument click action.
 */
package com.garbetec.ui

import com.garbetec.data.PlaylistEntity

internal class SidebarPlaylistClick(
    private val onSelectPlaylist: (PlaylistEntity) -> Unit,
    private val playlist: PlaylistEntity,
) : () -> Unit {
    override operator fun invoke() {
        onSelectPlaylist(playlist)
    }
}

/*
 * Draws one sidebar playlist row: a TV icon, a 12 dp gap and the playlist's name on one line. The
 * selection state and the entity are captured at construction, so showing a change needs a new
 * instance. Vertical padding is 8 dp here, against 10 dp in category rows.
 */
package com.garbetec.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garbetec.data.PlaylistEntity

internal class SidebarPlaylistItemContent(
    private val isSelected: Boolean,
    private val playlist: PlaylistEntity,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Selected rows tint the icon with the theme's primary color, and others use white at
            // 60% alpha. This is the reverse of category rows, where selection turns the icon
            // white.
            Icon(
                imageVector = Icons.Default.Tv,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = if (isSelected) MaterialTheme.colorScheme.primary else Color.White.copy(alpha = 0.6f),
            )
            Spacer(Modifier.width(12.dp))
            // Long names end in an ellipsis on a single line; bold weight marks the selected
            // playlist.
            Text(
                text = playlist.name,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

/*
 * Draws one sidebar category row: an icon, a 12 dp gap and the category name on a single line. The
 * category text and the selection flag are fixed when the object is built, so showing a change
 * needs a new instance. The name "Favorites" gets its own heart icon and red tint.
 */
package com.garbetec.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Favorite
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

internal class SidebarCategoryItemContent(
    private val category: String,
    private val isSelected: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only the exact, case-sensitive string "Favorites" picks the heart icon; any other
            // name falls back to the generic category icon.
            val iconVector = when (category) {
                "Favorites" -> Icons.Default.Favorite
                else -> Icons.Default.Category
            }
            Icon(
                imageVector = iconVector,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = when {
                    // Selection is checked first, so a selected Favorites row is tinted white, not
                    // red.
                    isSelected -> Color.White
                    category == "Favorites" -> Color.Red.copy(alpha = 0.8f)
                    else -> MaterialTheme.colorScheme.primary
                },
            )
            Spacer(Modifier.width(12.dp))
            // Long names are cut to one line and end in an ellipsis; bold weight marks the
            // selected row.
            Text(
                text = category,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

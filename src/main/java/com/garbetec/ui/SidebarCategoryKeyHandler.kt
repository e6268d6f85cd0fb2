/*
 * Turns a category row's key events into a selection, for D-pad and keyboard input.
 */
package com.garbetec.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class SidebarCategoryKeyHandler(
    private val onSelectCategory: (String) -> Unit,
    private val category: String,
) : (KeyEvent) -> Boolean {
    // Selects the category on D-pad center or Enter key-down and consumes the event.
    override operator fun invoke(keyEvent: KeyEvent): Boolean {
        // Only key-down counts, so one press selects once; the matching key-up and every other key
        // return false and pass on.
        return if (keyEvent.type == KeyEventType.KeyDown && (keyEvent.key == Key.DirectionCenter || keyEvent.key == Key.Enter)) {
            onSelectCategory(category)
            true
        } else {
            false
        }
    }
}

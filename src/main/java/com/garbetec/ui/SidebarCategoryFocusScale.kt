/*
 * Scales a graphics layer from a focus State, which is read again on every invocation, so the
 * result follows the current focus.
 */
package com.garbetec.ui

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class SidebarCategoryFocusScale(
    private val isFocusedState: State<Boolean>,
) : (GraphicsLayerScope) -> Unit {
    // Enlarges the category row slightly while it has focus.
    override operator fun invoke(graphicsLayer: GraphicsLayerScope) {
        // Example: when focused, the scale is 1.05, so a 200 dp row draws at 210 dp; when
        // unfocused, it returns to 1.
        val scale = if (isFocusedState.value) 1.05f else 1f
        graphicsLayer.scaleX = scale
        graphicsLayer.scaleY = scale
    }
}

/*
 * Binds a category name to the selection callback as a no-argument click action.
 */
package com.garbetec.ui

internal class SidebarCategoryClick(
    private val onSelectCategory: (String) -> Unit,
    private val category: String,
) : () -> Unit {
    override operator fun invoke() {
        onSelectCategory(category)
    }
}

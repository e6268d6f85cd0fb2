package com.garbetec.ui

// Maps a list index to the key of the item at that index.
class SidebarItemsKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // An index outside items throws IndexOutOfBoundsException from the list lookup.
        return key(items[index])
    }
}

package com.garbetec.ui

import kotlin.jvm.internal.Lambda

// Maps a list index to the key of the item at that index.
class SidebarItemsKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Lambda<Any>(1), (Int) -> Any {
    override fun invoke(it: Int): Any {
        // An index outside items throws IndexOutOfBoundsException from the list lookup.
        return key(items[it])
    }
}

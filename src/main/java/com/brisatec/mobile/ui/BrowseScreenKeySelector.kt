package com.brisatec.mobile.ui

// Maps a lazy list index to the key of the item at that position.
internal class BrowseScreenKeySelector(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException if index falls outside items, so the list's item count must
     * match items.
     */
    override fun invoke(index: Int) = key(items[index])
}

package com.brisatec.mobile.ui

// Maps a lazy list index to the key of the item at that position.
internal class HomeTabKeySelector(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index falls outside items.
     */
    override fun invoke(index: Int) = key(items[index])
}

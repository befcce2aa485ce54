/*
 * Maps a lazy list index to the content type of its item.
 */
package com.brisatec.mobile.ui

internal class HomeTabContentTypeSelector(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}

/*
 * Turns a per-item key function into an index lookup.
 */
package com.brisatec.mobile.ui

class TitleGridItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}

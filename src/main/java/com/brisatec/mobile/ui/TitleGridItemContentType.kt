/*
 * Turns a per-item content type function into an index lookup.
 */
package com.brisatec.mobile.ui

class TitleGridItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}

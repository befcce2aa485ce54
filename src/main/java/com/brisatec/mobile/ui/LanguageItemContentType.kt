package com.brisatec.mobile.ui

/// Maps a lazy item index to the content type of the item at that index.
class LanguageItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
  /**
   * index must lie within items, or this throws IndexOutOfBoundsException.
   */
  override fun invoke(index: Int) = contentType(items[index])
}
